/*
 * Maps string resource names to the integer IDs that the Android resource system uses to find
 * localized text in the packaged resource table. Callers pass a field such as app_name to
 * Context.getString or Resources.getString, which look up the entry and return the text for the
 * current configuration. The fields share no mutable state. Each is a public static final int
 * fixed at compile time, so the class needs no instance and no call order. Every value carries the
 * same 0x7f0d prefix, and only the low 16 bits differ from field to field.
 */
package com.eldaren.email;

/**
 * The class is final and holds only static constants. No constructor is declared, so Java supplies
 * a public no-argument one, but an instance would hold nothing, so the fields are read through the
 * class name. The $ is an ordinary identifier character in Java, so source code names the class as
 * R$string.
 */
public final class R$string {
    /**
     * An Android resource ID packs three parts. The top byte 0x7f is the application's own
     * package, the next byte 0x0d is the resource type that all fields of this class share, and
     * the low 16 bits are the entry index within that type. For UMAppUpdate, 0x7f0d01f2 splits
     * into 0x7f, 0x0d and entry 0x01f2, which is 498. Fields are ordered by name, not by value.
     * Names starting with an uppercase letter come first because uppercase ASCII letters sort
     * before lowercase ones. So UMAppUpdate at 0x01f2 precedes UMBreak_Network at 0x01ea.
     */
    public static final int UMAppUpdate = 0x7f0d01f2;
    public static final int UMBreak_Network = 0x7f0d01ea;
    public static final int UMDialog_InstallAPK = 0x7f0d01f6;
    public static final int UMGprsCondition = 0x7f0d01f0;
    public static final int UMIgnore = 0x7f0d01f4;
    public static final int UMNewVersion = 0x7f0d01ec;
    public static final int UMNotNow = 0x7f0d01f3;
    public static final int UMTargetSize = 0x7f0d01ef;
    public static final int UMToast_IsUpdating = 0x7f0d01f5;
    public static final int UMUpdateContent = 0x7f0d01ed;
    public static final int UMUpdateNow = 0x7f0d01f1;
    public static final int UMUpdateSize = 0x7f0d01ee;
    public static final int UMUpdateTitle = 0x7f0d01eb;
    /**
     * The twelve about_ fields use the contiguous entries 0x0189 through 0x0194 with no gaps,
     * though name order scatters them. about_title holds the first entry, 0x0189, and
     * about_check_update_timeout holds the last, 0x0194, even though both sit in the middle of the
     * group by name.
     */
    public static final int about_check_update = 0x7f0d018b;
    public static final int about_check_update_noupdate = 0x7f0d0192;
    public static final int about_check_update_nowifi = 0x7f0d0193;
    public static final int about_check_update_timeout = 0x7f0d0194;
    public static final int about_copyright = 0x7f0d0191;
    public static final int about_official_website = 0x7f0d018c;
    public static final int about_qq_number = 0x7f0d0190;
    public static final int about_qq_title = 0x7f0d018f;
    public static final int about_service_term = 0x7f0d018d;
    public static final int about_title = 0x7f0d0189;
    public static final int about_version = 0x7f0d018a;
    public static final int about_weibo = 0x7f0d018e;
    /**
     * Each field is a static final int set from a literal, so it is a compile-time constant. javac
     * copies the number into every class that reads it instead of reading this field at run time.
     * A class compiled against an older value keeps that value until it is rebuilt, so an ID
     * changed here only takes effect in callers compiled together with it.
     */
    public static final int account_delete_dlg_instructions_fmt = 0x7f0d0118;
    public static final int account_duplicate_dlg_message_fmt = 0x7f0d00ba;
    public static final int account_folder_list_summary_drafts = 0x7f0d0052;
    public static final int account_folder_list_summary_inbox = 0x7f0d0050;
    public static final int account_folder_list_summary_outbox = 0x7f0d0053;
    public static final int account_folder_list_summary_starred = 0x7f0d0051;
    public static final int account_folder_list_summary_unread = 0x7f0d0054;
    public static final int account_password_spaces_error = 0x7f0d00bb;
    public static final int account_security_dialog_content_fmt = 0x7f0d0102;
    public static final int account_security_policy_explanation_fmt = 0x7f0d0106;
    public static final int account_security_title = 0x7f0d0105;
    public static final int account_setting_syncfolder_actionbar_title = 0x7f0d019f;
    public static final int account_settings_account_option_account = 0x7f0d0173;
    public static final int account_settings_account_summary_attachment = 0x7f0d0177;
    public static final int account_settings_account_summary_calender = 0x7f0d0176;
    public static final int account_settings_account_summary_contact = 0x7f0d0175;
    public static final int account_settings_account_summary_email = 0x7f0d0174;
    public static final int account_settings_background_attachments_label = 0x7f0d010e;
    public static final int account_settings_background_nowifi_nosync_label = 0x7f0d010f;
    public static final int account_settings_data_usage = 0x7f0d0115;
    public static final int account_settings_default_label = 0x7f0d010d;
    public static final int account_settings_delete_account_label = 0x7f0d0119;
    public static final int account_settings_display_name_label = 0x7f0d0112;
    public static final int account_settings_name_label = 0x7f0d0111;
    public static final int account_settings_sendername_hint = 0x7f0d0113;
    public static final int account_settings_server_label = 0x7f0d0110;
    public static final int account_settings_signature_label = 0x7f0d0114;
    public static final int account_settings_sync_calendar_enable = 0x7f0d0117;
    public static final int account_settings_sync_contacts_enable = 0x7f0d0116;
    public static final int account_settings_sync_folders_label = 0x7f0d0171;
    public static final int account_settings_sync_option = 0x7f0d0172;
    public static final int account_settings_sync_pop_delete_label = 0x7f0d01a0;
    /**
     * Because these IDs are constant expressions, they can serve as case labels in a switch, which
     * a non-final static int could not. If two labels in one switch held the same value, the
     * compiler would reject that switch. For example, this account-type group uses the adjacent
     * values 0x00bc to 0x00c1, one per field.
     */
    public static final int account_setup_account_type_exchange_action = 0x7f0d00c0;
    public static final int account_setup_account_type_exchange_action_alternate = 0x7f0d00c1;
    public static final int account_setup_account_type_imap_action = 0x7f0d00bf;
    public static final int account_setup_account_type_instructions = 0x7f0d00bd;
    public static final int account_setup_account_type_pop_action = 0x7f0d00be;
    public static final int account_setup_account_type_title = 0x7f0d00bc;
    public static final int account_setup_basics_email_label = 0x7f0d00b6;
    public static final int account_setup_basics_manual_setup_action = 0x7f0d00b8;
    public static final int account_setup_basics_password_label = 0x7f0d00b7;
    public static final int account_setup_basics_title = 0x7f0d00b5;
    public static final int account_setup_check_settings_check_incoming_msg = 0x7f0d01c9;
    public static final int account_setup_check_settings_check_outgoing_msg = 0x7f0d01ca;
    public static final int account_setup_check_settings_retr_info_msg = 0x7f0d01c8;
    public static final int account_setup_exchange_certificate_title = 0x7f0d00d9;
    public static final int account_setup_exchange_device_id_label = 0x7f0d00de;
    public static final int account_setup_exchange_no_certificate = 0x7f0d00dd;
    public static final int account_setup_exchange_remove_certificate = 0x7f0d00dc;
    public static final int account_setup_exchange_select_certificate = 0x7f0d00da;
    public static final int account_setup_exchange_server_label = 0x7f0d00d5;
    public static final int account_setup_exchange_ssl_label = 0x7f0d00d7;
    public static final int account_setup_exchange_title = 0x7f0d00d4;
    public static final int account_setup_exchange_trust_certificates_label = 0x7f0d00d8;
    public static final int account_setup_exchange_use_certificate = 0x7f0d00db;
    public static final int account_setup_exchange_username_label = 0x7f0d00d6;
    /**
     * The sixteen account_setup_failed_ fields take every entry from 0x00ef to 0x00ff except
     * 0x00fe. That entry belongs to account_setup_security_policies_required_fmt further down,
     * which the name sort moves away because "security" sorts after "failed".
     * account_setup_failed_dlg_auth_message holds the lowest value of the group, 0x00ef.
     */
    public static final int account_setup_failed_access_denied = 0x7f0d00fd;
    public static final int account_setup_failed_auth_required = 0x7f0d00f9;
    public static final int account_setup_failed_certificate_inaccessible = 0x7f0d00f4;
    public static final int account_setup_failed_certificate_required = 0x7f0d00f3;
    public static final int account_setup_failed_check_credentials_message = 0x7f0d00f5;
    public static final int account_setup_failed_dlg_auth_message = 0x7f0d00ef;
    /**
     * A name ending in _fmt is not checked by the compiler; the ID is an int like every other
     * field. The platform runs the stored text through String.format with the current locale only
     * when a caller passes arguments through getString(int, Object...). Plain getString(int)
     * returns the text as stored, placeholders included.
     */
    public static final int account_setup_failed_dlg_auth_message_fmt = 0x7f0d00f0;
    public static final int account_setup_failed_dlg_certificate_message = 0x7f0d00f1;
    public static final int account_setup_failed_dlg_certificate_message_fmt = 0x7f0d00f2;
    public static final int account_setup_failed_dlg_server_message = 0x7f0d00f6;
    public static final int account_setup_failed_dlg_server_message_fmt = 0x7f0d00f7;
    public static final int account_setup_failed_ioerror = 0x7f0d00fb;
    public static final int account_setup_failed_protocol_unsupported = 0x7f0d00fc;
    public static final int account_setup_failed_security = 0x7f0d00fa;
    public static final int account_setup_failed_security_policies_unsupported = 0x7f0d00ff;
    public static final int account_setup_failed_tls_required = 0x7f0d00f8;
    public static final int account_setup_incoming_delete_policy_label = 0x7f0d00cf;
    public static final int account_setup_incoming_imap_server_label = 0x7f0d00c7;
    public static final int account_setup_incoming_password_label = 0x7f0d00c4;
    public static final int account_setup_incoming_pop_server_label = 0x7f0d00c6;
    public static final int account_setup_incoming_port_label = 0x7f0d00c8;
    public static final int account_setup_incoming_security_label = 0x7f0d00c9;
    public static final int account_setup_incoming_security_none_label = 0x7f0d00ca;
    public static final int account_setup_incoming_security_ssl_label = 0x7f0d00cc;
    public static final int account_setup_incoming_security_ssl_trust_certificates_label = 0x7f0d00cb;
    public static final int account_setup_incoming_security_tls_label = 0x7f0d00ce;
    public static final int account_setup_incoming_security_tls_trust_certificates_label = 0x7f0d00cd;
    public static final int account_setup_incoming_title = 0x7f0d00c2;
    public static final int account_setup_incoming_username_label = 0x7f0d00c3;
    /**
     * Name order and value order disagree here because names compare character by character: 10min
     * sorts before 5min since '1' precedes '5'. By value the entries run never 0x00df, 5min
     * 0x00e0, 10min 0x00e1, 15min 0x00e2, 30min 0x00e3 and 1hour 0x00e4. Six adjacent entries
     * serve six fields.
     */
    public static final int account_setup_options_mail_check_frequency_10min = 0x7f0d00e1;
    public static final int account_setup_options_mail_check_frequency_15min = 0x7f0d00e2;
    public static final int account_setup_options_mail_check_frequency_1hour = 0x7f0d00e4;
    public static final int account_setup_options_mail_check_frequency_30min = 0x7f0d00e3;
    public static final int account_setup_options_mail_check_frequency_5min = 0x7f0d00e0;
    public static final int account_setup_options_mail_check_frequency_never = 0x7f0d00df;
    /**
     * The same character-by-character sort puts 1day, 1month and 1week ahead of 2weeks and 3days.
     * By value the run is label 0x00e7, auto 0x00e8, 1day 0x00e9, 3days 0x00ea, 1week 0x00eb,
     * 2weeks 0x00ec, 1month 0x00ed and all 0x00ee, eight adjacent entries.
     */
    public static final int account_setup_options_mail_window_1day = 0x7f0d00e9;
    public static final int account_setup_options_mail_window_1month = 0x7f0d00ed;
    public static final int account_setup_options_mail_window_1week = 0x7f0d00eb;
    public static final int account_setup_options_mail_window_2weeks = 0x7f0d00ec;
    public static final int account_setup_options_mail_window_3days = 0x7f0d00ea;
    public static final int account_setup_options_mail_window_all = 0x7f0d00ee;
    public static final int account_setup_options_mail_window_auto = 0x7f0d00e8;
    public static final int account_setup_options_mail_window_label = 0x7f0d00e7;
    public static final int account_setup_options_sync_calendar_label = 0x7f0d00e6;
    public static final int account_setup_options_sync_contacts_label = 0x7f0d00e5;
    public static final int account_setup_outgoing_port_label = 0x7f0d00d1;
    public static final int account_setup_outgoing_require_login_label = 0x7f0d00d3;
    public static final int account_setup_outgoing_security_label = 0x7f0d00d2;
    public static final int account_setup_outgoing_smtp_server_label = 0x7f0d00d0;
    public static final int account_setup_security_policies_required_fmt = 0x7f0d00fe;
    public static final int account_setup_show_password_label = 0x7f0d00c5;
    public static final int account_setup_username_password_toast = 0x7f0d00b9;
    public static final int account_setup_username_uneditable_error = 0x7f0d0100;
    public static final int account_shortcut_picker_title = 0x7f0d011a;
    /**
     * The three dropdown entries hold adjacent values: all 0x01b8, unread 0x01b9 and favorite
     * 0x01ba. By name, favorite comes before unread, so value order and declaration order differ
     * even within this small group.
     */
    public static final int actionbar_dropdown_menu_all = 0x7f0d01b8;
    public static final int actionbar_dropdown_menu_favorite = 0x7f0d01ba;
    public static final int actionbar_dropdown_menu_unread = 0x7f0d01b9;
    public static final int actionbar_multieditor = 0x7f0d01aa;
    public static final int actionbar_multieditor_cancel = 0x7f0d01ab;
    public static final int add_cc_bcc_menu = 0x7f0d0029;
    public static final int add_contact_title = 0x7f0d00ac;
    public static final int add_file_attachment = 0x7f0d002a;
    /**
     * If an ID passed to getString is absent from the resource table packaged with the app, the
     * platform throws Resources.NotFoundException. For the same reason, a value edited here
     * without a matching table would fetch a different entry or fail. app_name sits at 0x000c
     * among the lowest entries of the type.
     */
    public static final int app_name = 0x7f0d000c;
    public static final int attachment_info_apk_install_disabled = 0x7f0d00a8;
    public static final int attachment_info_malware = 0x7f0d00a3;
    public static final int attachment_info_no_intent = 0x7f0d00a6;
    public static final int attachment_info_policy = 0x7f0d00a4;
    public static final int attachment_info_sideload_disabled = 0x7f0d00a7;
    public static final int attachment_info_wifi_only = 0x7f0d00a5;
    public static final int attachment_not_found = 0x7f0d00a9;
    public static final int bcc = 0x7f0d0071;
    public static final int body_hint = 0x7f0d0073;
    /**
     * build_number holds entry 0x0000, the lowest in the class, so its full ID is 0x7f0d0000,
     * which is 2131558400 in decimal. The top byte is 0x7f, so the sign bit of every value is
     * clear, and all IDs here are positive Java ints. None can be 0, the value
     * Resources.getIdentifier returns when a lookup fails.
     */
    public static final int build_number = 0x7f0d0000;
    public static final int cancel_action = 0x7f0d0012;
    public static final int category_general_preferences = 0x7f0d0125;
    public static final int cc = 0x7f0d0070;
    public static final int change_certificates_label = 0x7f0d01cc;
    public static final int choose_attachment_dialog_title = 0x7f0d002b;
    public static final int compose_action = 0x7f0d0020;
    public static final int compose_title = 0x7f0d000f;
    /**
     * The three const_ fields take entries 0x0001, 0x0002 and 0x0003. With build_number at 0x0000,
     * the first four indices of the type are used, each by one field. Their order by value matches
     * their order by name.
     */
    public static final int const_official_website = 0x7f0d0001;
    public static final int const_service_of_terms = 0x7f0d0002;
    public static final int const_weibo = 0x7f0d0003;
    public static final int contact_address_label = 0x7f0d0197;
    public static final int contact_header_spammer = 0x7f0d0198;
    public static final int contact_info_activity_actionbar_title = 0x7f0d0195;
    public static final int contact_name_label = 0x7f0d0196;
    public static final int context_menu_begin_save = 0x7f0d01c1;
    public static final int context_menu_cancel_title = 0x7f0d01c0;
    public static final int context_menu_copy_link_title = 0x7f0d01bf;
    public static final int context_menu_finish_save = 0x7f0d01c2;
    public static final int context_menu_img_saved = 0x7f0d01c4;
    public static final int context_menu_open_img_title = 0x7f0d01bd;
    public static final int context_menu_save_img_title = 0x7f0d01be;
    public static final int conversation = 0x7f0d01c7;
    public static final int conversation_header_fmt = 0x7f0d016d;
    public static final int copy_email = 0x7f0d0139;
    public static final int copy_image_link = 0x7f0d01c3;
    /**
     * The eight debug_ fields fill 0x0048 through 0x004f without a gap. debug_version_fmt has the
     * lowest value, 0x0048, although it sorts last by name, and debug_enable_strict_mode_label
     * holds the highest, 0x004f.
     */
    public static final int debug_clear_webview_cache = 0x7f0d004c;
    public static final int debug_disable_graphics_acceleration_label = 0x7f0d004d;
    public static final int debug_enable_debug_logging_label = 0x7f0d0049;
    public static final int debug_enable_exchange_file_logging_label = 0x7f0d004b;
    public static final int debug_enable_exchange_logging_label = 0x7f0d004a;
    public static final int debug_enable_strict_mode_label = 0x7f0d004f;
    public static final int debug_force_one_minute_refresh_label = 0x7f0d004e;
    public static final int debug_version_fmt = 0x7f0d0048;
    public static final int delete_action = 0x7f0d0017;
    public static final int delete_certificates_label = 0x7f0d01cd;
    public static final int device_admin_description = 0x7f0d0122;
    public static final int device_admin_label = 0x7f0d0121;
    public static final int dialog_attachment_negative_label = 0x7f0d01b6;
    public static final int dialog_attachment_positive_label = 0x7f0d01b7;
    public static final int dialog_negtive_label = 0x7f0d01b4;
    public static final int dialog_positive_label = 0x7f0d01b5;
    public static final int disable_admin_warning = 0x7f0d0101;
    public static final int discard_action = 0x7f0d001a;
    public static final int done = 0x7f0d013a;
    public static final int done_action = 0x7f0d0019;
    public static final int eml_view_title = 0x7f0d00ab;
    /**
     * The ten empty_list_ fields fill 0x0063 through 0x006c. empty_list_loading holds the lowest,
     * 0x0063, then unread 0x0064 and star 0x0065. empty_list_other ends the run at 0x006c, one
     * below the compose labels that begin at 0x006d.
     */
    public static final int empty_list_attachment = 0x7f0d0066;
    public static final int empty_list_deleted = 0x7f0d006b;
    public static final int empty_list_draft = 0x7f0d0069;
    public static final int empty_list_inbox = 0x7f0d0067;
    public static final int empty_list_junk = 0x7f0d006a;
    public static final int empty_list_loading = 0x7f0d0063;
    public static final int empty_list_other = 0x7f0d006c;
    public static final int empty_list_outbox = 0x7f0d0068;
    public static final int empty_list_star = 0x7f0d0065;
    public static final int empty_list_unread = 0x7f0d0064;
    public static final int error_loading_message_body = 0x7f0d0033;
    public static final int exception_cancel = 0x7f0d0153;
    public static final int exception_updated = 0x7f0d0154;
    public static final int exchange_name = 0x7f0d011f;
    public static final int exchange_name_alternate = 0x7f0d0120;
    public static final int forward_action = 0x7f0d0018;
    public static final int forward_download_failed_ticker = 0x7f0d00b3;
    public static final int forward_download_failed_title = 0x7f0d00b4;
    public static final int gal_searching_fmt = 0x7f0d0123;
    /**
     * A shared prefix does not mean a shared range. The general_preference_ fields fall into
     * separate runs: auto-advance and display-pictures entries in 0x0126 to 0x012d, network-image
     * entries in 0x016a to 0x016c, and data and sync entries in 0x0179 to 0x0180.
     * add_account_title sits alone at 0x01a1. Code that walks a numeric range would therefore pick
     * up strings from other prefixes.
     */
    public static final int general_preference_about_eldaren = 0x7f0d0188;
    public static final int general_preference_add_account_title = 0x7f0d01a1;
    public static final int general_preference_auto_advance_dialog_title = 0x7f0d0127;
    public static final int general_preference_auto_advance_label = 0x7f0d0126;
    public static final int general_preference_auto_advance_message_list = 0x7f0d012b;
    public static final int general_preference_auto_advance_newer = 0x7f0d0129;
    public static final int general_preference_auto_advance_none = 0x7f0d0128;
    public static final int general_preference_auto_advance_older = 0x7f0d012a;
    public static final int general_preference_auto_advance_summary = 0x7f0d0178;
    public static final int general_preference_data_notification_quiet = 0x7f0d0180;
    public static final int general_preference_data_sync_method_category = 0x7f0d017a;
    public static final int general_preference_data_sync_method_notification_category_title = 0x7f0d017e;
    public static final int general_preference_data_sync_method_notification_enable_title = 0x7f0d017f;
    public static final int general_preference_data_sync_method_sync_pull_message = 0x7f0d017d;
    public static final int general_preference_data_sync_method_sync_pull_title = 0x7f0d017c;
    public static final int general_preference_data_sync_method_sync_push_summary = 0x7f0d0179;
    public static final int general_preference_data_sync_method_sync_push_title = 0x7f0d017b;
    public static final int general_preference_enable_network_image_always = 0x7f0d016a;
    public static final int general_preference_enable_network_image_never = 0x7f0d016c;
    public static final int general_preference_enable_network_image_wifi_only = 0x7f0d016b;
    public static final int general_preference_shake = 0x7f0d0187;
    public static final int general_preferences_display_internet_pictures_summary = 0x7f0d012d;
    public static final int general_preferences_display_internet_pictures_title = 0x7f0d012c;
    public static final int hide_elided = 0x7f0d01bc;
    public static final int eldaren_link = 0x7f0d0081;
    public static final int eldaren_privacy_link = 0x7f0d000e;
    public static final int long_string = 0x7f0d0136;
    public static final int mailbox_list_account_selector_combined_view = 0x7f0d0055;
    /**
     * The six mailbox_name_display_ fields fill 0x003f to 0x0044, directly after the seven
     * mailbox_name_server_ fields at 0x0038 to 0x003e. The server group has one more entry,
     * mailbox_name_server_sent_qq at 0x003d, which has no display field with the same suffix.
     */
    public static final int mailbox_name_display_drafts = 0x7f0d0041;
    public static final int mailbox_name_display_inbox = 0x7f0d003f;
    public static final int mailbox_name_display_junk = 0x7f0d0044;
    public static final int mailbox_name_display_outbox = 0x7f0d0040;
    public static final int mailbox_name_display_sent = 0x7f0d0043;
    public static final int mailbox_name_display_trash = 0x7f0d0042;
    public static final int mailbox_name_server_drafts = 0x7f0d003a;
    public static final int mailbox_name_server_inbox = 0x7f0d0038;
    public static final int mailbox_name_server_junk = 0x7f0d003e;
    public static final int mailbox_name_server_outbox = 0x7f0d0039;
    public static final int mailbox_name_server_sent = 0x7f0d003c;
    public static final int mailbox_name_server_sent_qq = 0x7f0d003d;
    public static final int mailbox_name_server_trash = 0x7f0d003b;
    public static final int mailbox_shortcut_picker_title = 0x7f0d011b;
    public static final int mark_as_unread_action = 0x7f0d0025;
    /**
     * The meeting_ entries span 0x0141 to 0x0151, but not as one block. 0x014b and 0x014c belong
     * to message_view_date_format and message_view_end_date_format, so those two sit between
     * meeting_orgnizer at 0x014a and meeting_when at 0x014d.
     */
    public static final int meeting_accepted = 0x7f0d0141;
    public static final int meeting_allday = 0x7f0d0150;
    public static final int meeting_allday_recurring = 0x7f0d0151;
    public static final int meeting_attender_label = 0x7f0d0148;
    public static final int meeting_canceled = 0x7f0d0144;
    public static final int meeting_declined = 0x7f0d0142;
    public static final int meeting_orgnizer = 0x7f0d014a;
    public static final int meeting_recurring = 0x7f0d014f;
    public static final int meeting_tentative = 0x7f0d0143;
    public static final int meeting_updated = 0x7f0d0145;
    public static final int meeting_when = 0x7f0d014d;
    public static final int meeting_when_label = 0x7f0d0146;
    public static final int meeting_when_month = 0x7f0d0149;
    public static final int meeting_where = 0x7f0d014e;
    public static final int meeting_where_label = 0x7f0d0147;
    /**
     * message_cc_unfold has the lower value, 0x0087, and message_cc_fold the next, 0x0088, the
     * reverse of their name order. The message_view_ header labels continue from 0x008a.
     */
    public static final int message_cc_fold = 0x7f0d0088;
    public static final int message_cc_unfold = 0x7f0d0087;
    /**
     * Every message_compose_ field falls within 0x006d to 0x0086 except message_compose_intro_date
     * at 0x01c5, far from the rest. Lookups go by exact ID only, so this distance has no effect on
     * how the strings are found at run time.
     */
    public static final int message_compose_attachment_size = 0x7f0d007a;
    public static final int message_compose_cc_bcc_from_label = 0x7f0d006d;
    public static final int message_compose_display_name = 0x7f0d007b;
    public static final int message_compose_display_name_one = 0x7f0d007c;
    public static final int message_compose_error_invalid_email = 0x7f0d0079;
    public static final int message_compose_error_no_recipients = 0x7f0d0078;
    public static final int message_compose_failure = 0x7f0d0084;
    public static final int message_compose_feedback_address = 0x7f0d0080;
    public static final int message_compose_feedback_signature = 0x7f0d007e;
    public static final int message_compose_feedback_subject = 0x7f0d007f;
    public static final int message_compose_from_label = 0x7f0d006e;
    public static final int message_compose_fwd_header_Cc = 0x7f0d0075;
    public static final int message_compose_fwd_header_fmt = 0x7f0d0074;
    public static final int message_compose_image_size_exceed = 0x7f0d0082;
    public static final int message_compose_intro_date = 0x7f0d01c5;
    public static final int message_compose_quoted_text_label = 0x7f0d0077;
    public static final int message_compose_reply_header_fmt = 0x7f0d0076;
    public static final int message_compose_sending = 0x7f0d0085;
    public static final int message_compose_sent = 0x7f0d0086;
    public static final int message_compose_signature = 0x7f0d007d;
    public static final int message_compose_zip_size_exceed = 0x7f0d0083;
    public static final int message_decode_error = 0x7f0d00aa;
    public static final int message_discarded_toast = 0x7f0d00ae;
    public static final int message_is_empty_description = 0x7f0d0057;
    public static final int message_list_actionbar_conversation_title = 0x7f0d01b1;
    public static final int message_list_actionbar_title = 0x7f0d01b0;
    public static final int message_list_actionbar_title_conversation_messages = 0x7f0d01b2;
    public static final int message_list_actionbar_title_dot = 0x7f0d01af;
    public static final int message_list_actionbar_title_selection = 0x7f0d01b3;
    public static final int message_list_item_label_item_label_text_other = 0x7f0d01ad;
    public static final int message_list_item_label_item_label_text_server = 0x7f0d01ae;
    public static final int message_list_item_slide_delete_cancel = 0x7f0d0170;
    public static final int message_list_item_slide_delete_confirm = 0x7f0d016f;
    public static final int message_list_item_slide_delete_hint = 0x7f0d016e;
    /**
     * By value, the load-more group runs messages_action 0x0058, 3days 0x0059, 1week 0x005a,
     * 2weeks 0x005b, 1month 0x005c and all 0x005d. By name, 1month and 1week sort ahead of 2weeks
     * and 3days.
     */
    public static final int message_list_load_more_1month = 0x7f0d005c;
    public static final int message_list_load_more_1week = 0x7f0d005a;
    public static final int message_list_load_more_2weeks = 0x7f0d005b;
    public static final int message_list_load_more_3days = 0x7f0d0059;
    public static final int message_list_load_more_all = 0x7f0d005d;
    public static final int message_list_load_more_messages_action = 0x7f0d0058;
    public static final int message_list_quit_app = 0x7f0d0089;
    /**
     * The five shake fields fill 0x005e to 0x0062: tip1 0x005e, tip2 0x005f, mark 0x0060, cancel
     * 0x0061 and message_list_shake_all_are_read 0x0062. Their value order is almost the reverse
     * of their name order.
     */
    public static final int message_list_shake_action_confirm_cancel = 0x7f0d0061;
    public static final int message_list_shake_action_confirm_mark = 0x7f0d0060;
    public static final int message_list_shake_action_confirm_tip1 = 0x7f0d005e;
    public static final int message_list_shake_action_confirm_tip2 = 0x7f0d005f;
    public static final int message_list_shake_all_are_read = 0x7f0d0062;
    public static final int message_save_draft_confirm = 0x7f0d00ad;
    public static final int message_saved_toast = 0x7f0d00af;
    public static final int message_subject_description = 0x7f0d0056;
    /**
     * The message_view_attachment_ fields use 0x008e through 0x0095, with view_action lowest at
     * 0x008e, plus background_load alone at 0x0098. The two message_view_status_attachment_ fields
     * below sit at 0x0096 and 0x0097, between those runs.
     */
    public static final int message_view_attachment_background_load = 0x7f0d0098;
    public static final int message_view_attachment_cancel_action = 0x7f0d0095;
    public static final int message_view_attachment_info_action = 0x7f0d0092;
    public static final int message_view_attachment_install_action = 0x7f0d008f;
    public static final int message_view_attachment_load_action = 0x7f0d0091;
    public static final int message_view_attachment_play_action = 0x7f0d0090;
    public static final int message_view_attachment_save_action = 0x7f0d0093;
    public static final int message_view_attachment_saved = 0x7f0d0094;
    public static final int message_view_attachment_view_action = 0x7f0d008e;
    public static final int message_view_bcc_label = 0x7f0d008d;
    public static final int message_view_cc_label = 0x7f0d008c;
    public static final int message_view_date_format = 0x7f0d014b;
    public static final int message_view_display_attachment_toast = 0x7f0d00b0;
    public static final int message_view_end_date_format = 0x7f0d014c;
    public static final int message_view_from_label = 0x7f0d008a;
    /**
     * The nine message_view_invite_ fields fill 0x009a to 0x00a2. view is lowest at 0x009a, then
     * title 0x009b and text 0x009c. The three toast fields close the run with yes 0x00a0, maybe
     * 0x00a1 and no 0x00a2.
     */
    public static final int message_view_invite_accept = 0x7f0d009d;
    public static final int message_view_invite_decline = 0x7f0d009f;
    public static final int message_view_invite_maybe = 0x7f0d009e;
    public static final int message_view_invite_text = 0x7f0d009c;
    public static final int message_view_invite_title = 0x7f0d009b;
    public static final int message_view_invite_toast_maybe = 0x7f0d00a1;
    public static final int message_view_invite_toast_no = 0x7f0d00a2;
    public static final int message_view_invite_toast_yes = 0x7f0d00a0;
    public static final int message_view_invite_view = 0x7f0d009a;
    public static final int message_view_load_attachment_failed_toast = 0x7f0d00b1;
    public static final int message_view_parse_message_toast = 0x7f0d00b2;
    public static final int message_view_show_pictures_action = 0x7f0d0099;
    public static final int message_view_status_attachment_cannot_save = 0x7f0d0096;
    public static final int message_view_status_attachment_not_saved = 0x7f0d0097;
    public static final int message_view_to_label = 0x7f0d008b;
    public static final int more_string = 0x7f0d0138;
    public static final int more_than_999 = 0x7f0d0133;
    public static final int move_action = 0x7f0d0026;
    public static final int move_mail_dialog_title = 0x7f0d019e;
    public static final int move_message_between_multiple_account_hint = 0x7f0d01a5;
    public static final int multiple_new_message_notification_item = 0x7f0d013b;
    public static final int next_action = 0x7f0d0010;
    /**
     * The single and multiple pairs are numbered in opposite orders. notification_delete_single at
     * 0x013d comes before notification_delete_multiply at 0x013e.
     * notification_mark_as_read_multiple at 0x013f comes before notification_mark_as_read_single
     * at 0x0140.
     */
    public static final int notification_delete_multiply = 0x7f0d013e;
    public static final int notification_delete_single = 0x7f0d013d;
    public static final int notification_exchange_calendar_added = 0x7f0d0152;
    public static final int notification_mark_as_read_multiple = 0x7f0d013f;
    public static final int notification_mark_as_read_single = 0x7f0d0140;
    public static final int notification_multiple_new_messages_fmt = 0x7f0d0034;
    /**
     * By value the quiet-time fields run duration 0x0181, start 0x0182, end 0x0183, always 0x0184,
     * disable 0x0185 and hint 0x0186, six adjacent entries. They follow
     * general_preference_data_notification_quiet at 0x0180.
     */
    public static final int notification_quiet_always = 0x7f0d0184;
    public static final int notification_quiet_disable = 0x7f0d0185;
    public static final int notification_quiet_duration = 0x7f0d0181;
    public static final int notification_quiet_end = 0x7f0d0183;
    public static final int notification_quiet_hint = 0x7f0d0186;
    public static final int notification_quiet_start = 0x7f0d0182;
    public static final int notification_setting_entry_enable_all = 0x7f0d01a3;
    public static final int notification_setting_entry_enable_vip_only = 0x7f0d01a4;
    public static final int notification_setting_entry_never = 0x7f0d01a2;
    public static final int notification_to_much_unread = 0x7f0d01ac;
    /**
     * The six password-expiry fields fill 0x0107 through 0x010c.
     * password_expire_warning_ticker_fmt is lowest at 0x0107 and
     * password_expired_dialog_content_fmt is highest at 0x010c.
     */
    public static final int password_expire_warning_content_title = 0x7f0d0108;
    public static final int password_expire_warning_dialog_content_fmt = 0x7f0d010b;
    public static final int password_expire_warning_ticker_fmt = 0x7f0d0107;
    public static final int password_expired_content_title = 0x7f0d010a;
    public static final int password_expired_dialog_content_fmt = 0x7f0d010c;
    public static final int password_expired_ticker = 0x7f0d0109;
    /**
     * The permission fields occupy 0x0008 to 0x000b, each label directly before its description:
     * read_attachment_label 0x0008 and desc 0x0009, access_provider_label 0x000a and desc 0x000b.
     * Declaration order lists the access_provider pair first because of the name sort.
     */
    public static final int permission_access_provider_desc = 0x7f0d000b;
    public static final int permission_access_provider_label = 0x7f0d000a;
    public static final int permission_read_attachment_desc = 0x7f0d0009;
    public static final int permission_read_attachment_label = 0x7f0d0008;
    public static final int picker_combined_view_fmt = 0x7f0d0047;
    public static final int picker_mailbox_name_all_inbox = 0x7f0d0046;
    public static final int picker_mailbox_name_all_unread = 0x7f0d0045;
    /**
     * The twenty-one policy_ fields fill 0x0155 through 0x0169 with no gap and no other field in
     * between. policy_dont_allow_storage_cards is lowest at 0x0155 and policy_require_encryption
     * is highest at 0x0169.
     */
    public static final int policy_app_blacklist = 0x7f0d0162;
    public static final int policy_app_whitelist = 0x7f0d0163;
    public static final int policy_bluetooth_restricted = 0x7f0d0161;
    public static final int policy_dont_allow_attachments = 0x7f0d0167;
    public static final int policy_dont_allow_browser = 0x7f0d015d;
    public static final int policy_dont_allow_consumer_email = 0x7f0d015e;
    public static final int policy_dont_allow_html = 0x7f0d015c;
    public static final int policy_dont_allow_internet_sharing = 0x7f0d015f;
    public static final int policy_dont_allow_irda = 0x7f0d015b;
    public static final int policy_dont_allow_pop_imap = 0x7f0d015a;
    public static final int policy_dont_allow_storage_cards = 0x7f0d0155;
    public static final int policy_dont_allow_text_messaging = 0x7f0d0159;
    public static final int policy_dont_allow_unsigned_apps = 0x7f0d0156;
    public static final int policy_dont_allow_unsigned_installers = 0x7f0d0157;
    public static final int policy_dont_allow_wifi = 0x7f0d0158;
    public static final int policy_html_truncation = 0x7f0d0165;
    public static final int policy_require_encryption = 0x7f0d0169;
    public static final int policy_require_manual_sync_roaming = 0x7f0d0168;
    public static final int policy_require_sd_encryption = 0x7f0d0166;
    public static final int policy_require_smime = 0x7f0d0160;
    public static final int policy_text_truncation = 0x7f0d0164;
    public static final int privacy_statement = 0x7f0d000d;
    public static final int provider_note_live = 0x7f0d011e;
    /**
     * The four pull_to_refresh_ fields take entries 0x0004 to 0x0007 in the order pull, release,
     * refreshing, finish. In name order they appear as finish, pull, refreshing, release.
     */
    public static final int pull_to_refresh_finish_label = 0x7f0d0007;
    public static final int pull_to_refresh_pull_label = 0x7f0d0004;
    public static final int pull_to_refresh_refreshing_label = 0x7f0d0006;
    public static final int pull_to_refresh_release_label = 0x7f0d0005;
    public static final int read_action = 0x7f0d001c;
    public static final int remove_star_action = 0x7f0d001f;
    public static final int reply_action = 0x7f0d0014;
    public static final int reply_action_toast = 0x7f0d0015;
    public static final int reply_all_action = 0x7f0d0016;
    public static final int require_manual_sync_message = 0x7f0d0137;
    public static final int save_draft_action = 0x7f0d001b;
    public static final int search_header_text_fmt = 0x7f0d01cb;
    public static final int search_slow_warning_message = 0x7f0d0135;
    public static final int search_slow_warning_title = 0x7f0d0134;
    public static final int security_notification_content_title = 0x7f0d0104;
    public static final int security_notification_ticker_fmt = 0x7f0d0103;
    public static final int select_all = 0x7f0d0028;
    public static final int select_all_checkmark = 0x7f0d0027;
    public static final int send_action = 0x7f0d0013;
    public static final int set_star_action = 0x7f0d001e;
    /**
     * The four setting_ fields fill 0x019a to 0x019d in reverse of their name order:
     * right_arrow_content_description 0x019a, multiselection_item_no_selection 0x019b,
     * accout_category_label 0x019c and actionbar_title 0x019d.
     */
    public static final int setting_accout_category_label = 0x7f0d019c;
    public static final int setting_actionbar_title = 0x7f0d019d;
    public static final int setting_multiselection_item_no_selection = 0x7f0d019b;
    public static final int setting_right_arrow_content_description = 0x7f0d019a;
    public static final int settings_action = 0x7f0d0021;
    public static final int settings_activity_title = 0x7f0d0124;
    public static final int setup_adding_account = 0x7f0d01a7;
    public static final int setup_get_provider = 0x7f0d01a6;
    public static final int setup_loading_mailbox = 0x7f0d01a9;
    public static final int setup_save_account = 0x7f0d01a8;
    public static final int show_all_favorites_action = 0x7f0d0022;
    public static final int show_all_unread_action = 0x7f0d0023;
    public static final int show_elided = 0x7f0d01bb;
    public static final int show_home_action = 0x7f0d0024;
    public static final int single_new_message_notification_big_text = 0x7f0d013c;
    public static final int sliding_menu_header = 0x7f0d0035;
    public static final int slidingmenu_account_header = 0x7f0d0036;
    public static final int slidingmenu_mailbox_header = 0x7f0d0037;
    public static final int start = 0x7f0d0011;
    /**
     * The seven status_ fields fill 0x002c through 0x0032. loading_messages is lowest at 0x002c,
     * followed by loading_error 0x002d and loading_nomore 0x002e. database_error ends the run at
     * 0x0032, just below error_loading_message_body at 0x0033.
     */
    public static final int status_database_error = 0x7f0d0032;
    public static final int status_loading_error = 0x7f0d002d;
    public static final int status_loading_messages = 0x7f0d002c;
    public static final int status_loading_nomore = 0x7f0d002e;
    public static final int status_network_error = 0x7f0d0031;
    public static final int status_search_virgin = 0x7f0d002f;
    public static final int status_searching = 0x7f0d0030;
    public static final int string_item_combine_seperator = 0x7f0d0199;
    public static final int subject_hint = 0x7f0d0072;
    /**
     * switch_on has the lower value, 0x01ce, and switch_off the next, 0x01cf, although switch_off
     * is declared first. The next entry, 0x01d0, starts the umeng_common_ run.
     */
    public static final int switch_off = 0x7f0d01cf;
    public static final int switch_on = 0x7f0d01ce;
    public static final int to = 0x7f0d006f;
    public static final int toast_account_not_found = 0x7f0d011c;
    public static final int toast_mailbox_not_found = 0x7f0d011d;
    public static final int toggle_favorite_action = 0x7f0d01c6;
    /**
     * The twelve umeng_common_ fields fill 0x01d0 through 0x01db. Together with the fourteen
     * umeng_fb_ fields after them and the thirteen UM fields at the top, they form one unbroken
     * run of 39 entries, 0x01d0 to 0x01f6. That is 464 to 502 in decimal, the top of the type's
     * indices here.
     */
    public static final int umeng_common_action_cancel = 0x7f0d01d4;
    public static final int umeng_common_action_continue = 0x7f0d01d3;
    public static final int umeng_common_action_info_exist = 0x7f0d01d0;
    public static final int umeng_common_action_pause = 0x7f0d01d2;
    public static final int umeng_common_download_failed = 0x7f0d01d9;
    public static final int umeng_common_download_finish = 0x7f0d01da;
    public static final int umeng_common_download_notification_prefix = 0x7f0d01d5;
    public static final int umeng_common_info_interrupt = 0x7f0d01d1;
    public static final int umeng_common_network_break_alert = 0x7f0d01d8;
    public static final int umeng_common_patch_finish = 0x7f0d01db;
    public static final int umeng_common_start_download_notification = 0x7f0d01d6;
    public static final int umeng_common_start_patch_notification = 0x7f0d01d7;
    /**
     * The fourteen umeng_fb_ fields fill 0x01dc through 0x01e9: contact_info_hint is lowest at
     * 0x01dc and notification_content_formatter_multiple_msg is highest at 0x01e9. The UM fields
     * continue directly at 0x01ea.
     */
    public static final int umeng_fb_back = 0x7f0d01de;
    public static final int umeng_fb_contact_info = 0x7f0d01e1;
    public static final int umeng_fb_contact_info_hint = 0x7f0d01dc;
    public static final int umeng_fb_contact_title = 0x7f0d01e0;
    public static final int umeng_fb_contact_update_at = 0x7f0d01dd;
    public static final int umeng_fb_notification_content_formatter_multiple_msg = 0x7f0d01e9;
    public static final int umeng_fb_notification_content_formatter_single_msg = 0x7f0d01e8;
    public static final int umeng_fb_notification_ticker_text = 0x7f0d01e7;
    public static final int umeng_fb_powered_by = 0x7f0d01e6;
    public static final int umeng_fb_reply_content_default = 0x7f0d01e4;
    public static final int umeng_fb_reply_content_hint = 0x7f0d01e2;
    public static final int umeng_fb_reply_date_default = 0x7f0d01e5;
    public static final int umeng_fb_send = 0x7f0d01e3;
    public static final int umeng_fb_title = 0x7f0d01df;
    public static final int unread_action = 0x7f0d001d;
    /**
     * The two waiting_for_sync_message_ fields take 0x012e and 0x012f, numbered in the same order
     * as their suffixes. The widget_ fields follow directly at 0x0130.
     */
    public static final int waiting_for_sync_message_1 = 0x7f0d012e;
    public static final int waiting_for_sync_message_2 = 0x7f0d012f;
    /**
     * The widget fields run widget_unread 0x0130, widget_starred 0x0131 and widget_no_accounts
     * 0x0132, the reverse of their name order. more_than_999 follows at 0x0133.
     */
    public static final int widget_no_accounts = 0x7f0d0132;
    public static final int widget_starred = 0x7f0d0131;
    public static final int widget_unread = 0x7f0d0130;
}
