/*
 * Holds the integer IDs of the app's drawable resources, one compile-time constant per drawable
 * name. The values follow Android's standard resource ID layout: the top byte is the package
 * (0x7f), the second byte is the resource type (0x02 here), and the low 16 bits are the entry
 * index. Each entry here is one above the previous, from 0x7f020000 up to 0x7f0201b2. Other code
 * passes these ints to Android APIs that take a drawable resource ID. Because the fields are
 * static final ints with constant initialisers, the Java compiler copies their values into every
 * class that uses them.
 */
package com.eldaren.email;

/**
 * The class has only constants and no behaviour of its own. Renaming or renumbering a field only
 * reaches callers once they are recompiled, because each caller already holds the old number
 * inlined. A caller built against an older copy of this class therefore keeps using its stale IDs.
 */
public final class R$drawable {
    /**
     * This is entry index 0 for this type. The low 16 bits of 0x7f020000 are 0x0000. No ID in this
     * class is 0, and Android reads 0 as "no resource", so every field here is a real, non-null
     * reference.
     */
    public static final int about_check_update = 0x7f020000;
    public static final int about_hyperlink_background = 0x7f020001;
    public static final int account_pwd_eye = 0x7f020002;
    public static final int account_setting_checkbox = 0x7f020003;
    public static final int account_setup_button = 0x7f020004;
    public static final int account_setup_button_group = 0x7f020005;
    public static final int action_overflow_image = 0x7f020006;
    /**
     * The actionbar_ entries run from 0x7f020007 to 0x7f020016, sixteen consecutive IDs. Several
     * of them, such as actionbar_back and actionbar_compose, share a base name with the
     * ic_actionbar_*_dark and *_light pairs further down. Those pairs have their own IDs, so
     * swapping one name for the other changes which resource is loaded.
     */
    public static final int actionbar_back = 0x7f020007;
    public static final int actionbar_background = 0x7f020008;
    public static final int actionbar_compose = 0x7f020009;
    public static final int actionbar_divider = 0x7f02000a;
    public static final int actionbar_dot = 0x7f02000b;
    public static final int actionbar_dropdown_all = 0x7f02000c;
    public static final int actionbar_dropdown_favorite = 0x7f02000d;
    public static final int actionbar_dropdown_unread = 0x7f02000e;
    public static final int actionbar_item_background = 0x7f02000f;
    public static final int actionbar_logo_background = 0x7f020010;
    public static final int actionbar_menu = 0x7f020011;
    public static final int actionbar_newer = 0x7f020012;
    public static final int actionbar_older = 0x7f020013;
    public static final int actionbar_selectall = 0x7f020014;
    public static final int actionbar_sendmail = 0x7f020015;
    public static final int actionbar_split_background = 0x7f020016;
    public static final int add_account = 0x7f020017;
    public static final int add_contact = 0x7f020018;
    public static final int arrow_right_selector = 0x7f020019;
    public static final int attachment_divider_h = 0x7f02001a;
    public static final int attachment_divider_v = 0x7f02001b;
    public static final int attachment_state = 0x7f02001c;
    /**
     * The backgroud_ and background_ entries are separate names with separate IDs (0x1d–0x1f and
     * 0x20–0x23). Code has to use each name exactly as spelled here. A lookup under the other
     * spelling gets no match rather than a related resource.
     */
    public static final int backgroud_group = 0x7f02001d;
    public static final int backgroud_item_bottom = 0x7f02001e;
    public static final int backgroud_item_top = 0x7f02001f;
    public static final int background_delete_account = 0x7f020020;
    public static final int background_group_item_bottom = 0x7f020021;
    public static final int background_group_item_top = 0x7f020022;
    public static final int background_item_edit = 0x7f020023;
    public static final int bg_attachment = 0x7f020024;
    public static final int bg_bluebtn = 0x7f020025;
    /**
     * bg_delete_account (0x26) and bg_delete_account_pressed (0x27) are a normal/pressed pair with
     * adjacent IDs. Both remain plain independent resources: nothing in this class links them. Any
     * pairing exists only in whatever selector or layout references both.
     */
    public static final int bg_delete_account = 0x7f020026;
    public static final int bg_delete_account_pressed = 0x7f020027;
    public static final int bg_graybtn = 0x7f020028;
    public static final int bg_graycell = 0x7f020029;
    public static final int bg_inputfield = 0x7f02002a;
    public static final int bg_invite_date = 0x7f02002b;
    public static final int bg_left_half_round_corner_rectangle = 0x7f02002c;
    public static final int bg_list_searchbar = 0x7f02002d;
    /**
     * The login-cell backgrounds come as four IDs, 0x2e to 0x31: bottom, bottom_hignlight, top,
     * top_hignlight. Each position has its own highlighted variant, so code choosing between them
     * has to choose by both position and state.
     */
    public static final int bg_logincell_bottom = 0x7f02002e;
    public static final int bg_logincell_bottom_hignlight = 0x7f02002f;
    public static final int bg_logincell_top = 0x7f020030;
    public static final int bg_logincell_top_hignlight = 0x7f020031;
    public static final int bg_number = 0x7f020032;
    public static final int bg_recipient_selected = 0x7f020033;
    public static final int bg_recipient_selected_invalid = 0x7f020034;
    public static final int bg_right_half_round_corner_rectangle = 0x7f020035;
    public static final int bg_search_searchbar = 0x7f020036;
    public static final int bg_shadow = 0x7f020037;
    public static final int bg_slidingmenu_item = 0x7f020038;
    public static final int bg_slidingmenu_tree_item = 0x7f020039;
    public static final int btn_feedback = 0x7f02003a;
    public static final int button_decrease = 0x7f02003b;
    public static final int button_increase = 0x7f02003c;
    public static final int compose_add_attachment = 0x7f02003d;
    /**
     * default_ptr_flip and default_ptr_flip_white are adjacent variants (0x3e, 0x3f). Selecting
     * one or the other by name is how a caller picks between them, since the two IDs carry no link
     * to each other.
     */
    public static final int default_ptr_flip = 0x7f02003e;
    public static final int default_ptr_flip_white = 0x7f02003f;
    public static final int dialog_button_background = 0x7f020040;
    public static final int dialog_edit_border = 0x7f020041;
    public static final int dialog_edittext_background = 0x7f020042;
    /**
     * dialog_edittext_background (0x42) sits directly before its _focused (0x43) and _unfocused
     * (0x44) variants. That gives three IDs where a caller could reference either the base entry
     * or a single state directly.
     */
    public static final int dialog_edittext_background_focused = 0x7f020043;
    public static final int dialog_edittext_background_unfocused = 0x7f020044;
    public static final int dialog_list_selector = 0x7f020045;
    public static final int dialog_list_selector_normal = 0x7f020046;
    public static final int dialog_list_selector_pressed = 0x7f020047;
    public static final int divider = 0x7f020048;
    /**
     * The empty_list_ entries take eleven consecutive IDs, 0x7f020049 through 0x7f020053. A caller
     * mapping a list kind to one of them has to name each field explicitly. Arithmetic from
     * empty_list_attachment would only hold while this exact order and count stay as they are.
     */
    public static final int empty_list_attachment = 0x7f020049;
    public static final int empty_list_deleted = 0x7f02004a;
    public static final int empty_list_draft = 0x7f02004b;
    public static final int empty_list_icon = 0x7f02004c;
    public static final int empty_list_inbox = 0x7f02004d;
    public static final int empty_list_junk = 0x7f02004e;
    public static final int empty_list_loading = 0x7f02004f;
    public static final int empty_list_other = 0x7f020050;
    public static final int empty_list_outbox = 0x7f020051;
    public static final int empty_list_star = 0x7f020052;
    public static final int empty_list_unread = 0x7f020053;
    /**
     * The ic_ prefix keeps names such as ic_126 and ic_2980 legal Java identifiers, since a Java
     * identifier cannot start with a digit. These short-token icons are spread through the ic_
     * block, between 0x7f020054 and 0x7f020114, rather than kept in one run.
     */
    public static final int ic_126 = 0x7f020054;
    public static final int ic_139 = 0x7f020055;
    public static final int ic_163 = 0x7f020056;
    public static final int ic_17work = 0x7f020057;
    public static final int ic_188 = 0x7f020058;
    public static final int ic_189 = 0x7f020059;
    public static final int ic_21cn = 0x7f02005a;
    public static final int ic_21gmail = 0x7f02005b;
    public static final int ic_263 = 0x7f02005c;
    public static final int ic_2980 = 0x7f02005d;
    public static final int ic_35 = 0x7f02005e;
    public static final int ic_abinbev = 0x7f02005f;
    public static final int ic_account_combined = 0x7f020060;
    /**
     * Most action-bar icons come as _dark and _light siblings on adjacent IDs, for example back at
     * 0x61 and 0x62. A caller that toggles between the two variants must refer to each field by
     * name: the dark one is not guaranteed to sit one below the light one for every icon.
     */
    public static final int ic_actionbar_back_dark = 0x7f020061;
    public static final int ic_actionbar_back_light = 0x7f020062;
    public static final int ic_actionbar_compose_dark = 0x7f020063;
    public static final int ic_actionbar_compose_light = 0x7f020064;
    public static final int ic_actionbar_dropdown_all_dark = 0x7f020065;
    public static final int ic_actionbar_dropdown_all_light = 0x7f020066;
    public static final int ic_actionbar_dropdown_collapse = 0x7f020067;
    public static final int ic_actionbar_dropdown_expand = 0x7f020068;
    public static final int ic_actionbar_dropdown_favorite_dark = 0x7f020069;
    public static final int ic_actionbar_dropdown_favorite_light = 0x7f02006a;
    public static final int ic_actionbar_dropdown_unread_dark = 0x7f02006b;
    public static final int ic_actionbar_dropdown_unread_light = 0x7f02006c;
    public static final int ic_actionbar_menu_off = 0x7f02006d;
    public static final int ic_actionbar_menu_on = 0x7f02006e;
    /**
     * Three state variants follow one base name here: ic_actionbar_newer (0x6f), _disable (0x70)
     * and _pressed (0x71). Each variant is its own drawable; nothing here derives one from
     * another.
     */
    public static final int ic_actionbar_newer = 0x7f02006f;
    public static final int ic_actionbar_newer_disable = 0x7f020070;
    public static final int ic_actionbar_newer_pressed = 0x7f020071;
    public static final int ic_actionbar_older_dark = 0x7f020072;
    public static final int ic_actionbar_older_dark_alpha40 = 0x7f020073;
    public static final int ic_actionbar_older_light = 0x7f020074;
    public static final int ic_actionbar_send_dark = 0x7f020075;
    public static final int ic_actionbar_send_light = 0x7f020076;
    public static final int ic_actionbar_unread_dot = 0x7f020077;
    public static final int ic_add = 0x7f020078;
    public static final int ic_add_contact = 0x7f020079;
    public static final int ic_add_pressed = 0x7f02007a;
    public static final int ic_addcontact = 0x7f02007b;
    public static final int ic_addcontact_pressed = 0x7f02007c;
    public static final int ic_aliyun = 0x7f02007d;
    public static final int ic_aol = 0x7f02007e;
    public static final int ic_arrow_right = 0x7f02007f;
    public static final int ic_arrow_right_pressed = 0x7f020080;
    public static final int ic_attachment = 0x7f020081;
    public static final int ic_attachment_cancel = 0x7f020082;
    public static final int ic_attachment_download = 0x7f020083;
    public static final int ic_attachment_eml = 0x7f020084;
    public static final int ic_attachment_epg = 0x7f020085;
    public static final int ic_attachment_excel = 0x7f020086;
    public static final int ic_attachment_flash = 0x7f020087;
    public static final int ic_attachment_holo_light = 0x7f020088;
    public static final int ic_attachment_html = 0x7f020089;
    public static final int ic_attachment_ics = 0x7f02008a;
    public static final int ic_attachment_pdf = 0x7f02008b;
    public static final int ic_attachment_photo = 0x7f02008c;
    public static final int ic_attachment_ppt = 0x7f02008d;
    public static final int ic_attachment_psd = 0x7f02008e;
    public static final int ic_attachment_save = 0x7f02008f;
    public static final int ic_attachment_saved = 0x7f020090;
    public static final int ic_attachment_saved_pressed = 0x7f020091;
    public static final int ic_attachment_txt = 0x7f020092;
    public static final int ic_attachment_word = 0x7f020093;
    public static final int ic_attachment_zip = 0x7f020094;
    public static final int ic_badge_invite_holo_light = 0x7f020095;
    public static final int ic_bestv = 0x7f020096;
    public static final int ic_bupt = 0x7f020097;
    public static final int ic_cancel_holo_light = 0x7f020098;
    public static final int ic_china = 0x7f020099;
    public static final int ic_chinaemail = 0x7f02009a;
    public static final int ic_citiz = 0x7f02009b;
    public static final int ic_cntv = 0x7f02009c;
    public static final int ic_compose_add_attachment_dark = 0x7f02009d;
    public static final int ic_compose_add_attachment_light = 0x7f02009e;
    public static final int ic_compose_fold = 0x7f02009f;
    public static final int ic_compose_fold_pressed = 0x7f0200a0;
    public static final int ic_compose_unfold = 0x7f0200a1;
    public static final int ic_compose_unfold_pressed = 0x7f0200a2;
    public static final int ic_contact_picture = 0x7f0200a3;
    public static final int ic_conversation_staroff = 0x7f0200a4;
    public static final int ic_conversation_staron = 0x7f0200a5;
    public static final int ic_conversation_view_star = 0x7f0200a6;
    public static final int ic_corpchina = 0x7f0200a7;
    public static final int ic_corpease = 0x7f0200a8;
    public static final int ic_cstnet = 0x7f0200a9;
    public static final int ic_detail_arrow = 0x7f0200aa;
    public static final int ic_dialog_item_checked = 0x7f0200ab;
    public static final int ic_dialog_item_unchecked = 0x7f0200ac;
    public static final int ic_dns = 0x7f0200ad;
    public static final int ic_entmail = 0x7f0200ae;
    public static final int ic_excalmatory = 0x7f0200af;
    public static final int ic_eyou = 0x7f0200b0;
    /**
     * The fold arrows take six IDs, 0xb1 to 0xb6: collapsed and expanded, each in a normal,
     * _pressed and _selected form. The collapsed set comes first, so collapsed_selected (0xb3)
     * lies directly before expanded (0xb4).
     */
    public static final int ic_fold_arrow_collapsed = 0x7f0200b1;
    public static final int ic_fold_arrow_collapsed_pressed = 0x7f0200b2;
    public static final int ic_fold_arrow_collapsed_selected = 0x7f0200b3;
    public static final int ic_fold_arrow_expanded = 0x7f0200b4;
    public static final int ic_fold_arrow_expanded_pressed = 0x7f0200b5;
    public static final int ic_fold_arrow_expanded_selected = 0x7f0200b6;
    public static final int ic_folder_drafts_holo_light = 0x7f0200b7;
    public static final int ic_folder_inbox_holo_light = 0x7f0200b8;
    public static final int ic_folder_outbox_holo_light = 0x7f0200b9;
    public static final int ic_folder_sent_holo_light = 0x7f0200ba;
    public static final int ic_forward_holo_dark = 0x7f0200bb;
    public static final int ic_foxmail = 0x7f0200bc;
    public static final int ic_gmail = 0x7f0200bd;
    public static final int ic_hainan = 0x7f0200be;
    public static final int ic_hexun = 0x7f0200bf;
    public static final int ic_hidepassword = 0x7f0200c0;
    public static final int ic_hotmail = 0x7f0200c1;
    public static final int ic_idccenter = 0x7f0200c2;
    public static final int ic_idg = 0x7f0200c3;
    /**
     * The entry at 0x7f0200c4 comes between ic_idg and ic_list_combined_inbox, out of name order,
     * yet its ID is still exactly one above the previous field's. Value order in this class
     * therefore follows field position, not alphabetical order of names.
     */
    public static final int ic_eldaren = 0x7f0200c4;
    public static final int ic_list_combined_inbox = 0x7f0200c5;
    public static final int ic_matrixpartners = 0x7f0200c6;
    /**
     * The ic_menu_ actions mostly come in dark/light pairs, and some also have a _disabled form.
     * Delete, for example, has _dark 0xc7, _disabled 0xc8 and _light 0xc9. Not every action has a
     * disabled form (reply and setunread do not), so code cannot assume the third variant exists.
     */
    public static final int ic_menu_delete_dark = 0x7f0200c7;
    public static final int ic_menu_delete_disabled = 0x7f0200c8;
    public static final int ic_menu_delete_light = 0x7f0200c9;
    public static final int ic_menu_move_dark = 0x7f0200ca;
    public static final int ic_menu_move_disabled = 0x7f0200cb;
    public static final int ic_menu_move_light = 0x7f0200cc;
    public static final int ic_menu_msglist_delete_dark = 0x7f0200cd;
    public static final int ic_menu_msglist_delete_light = 0x7f0200ce;
    public static final int ic_menu_msglist_move_dark = 0x7f0200cf;
    public static final int ic_menu_msglist_move_light = 0x7f0200d0;
    public static final int ic_menu_reply_dark = 0x7f0200d1;
    public static final int ic_menu_reply_light = 0x7f0200d2;
    public static final int ic_menu_setread_dark = 0x7f0200d3;
    public static final int ic_menu_setread_disabled = 0x7f0200d4;
    public static final int ic_menu_setread_light = 0x7f0200d5;
    public static final int ic_menu_setunread_dark = 0x7f0200d6;
    public static final int ic_menu_setunread_light = 0x7f0200d7;
    public static final int ic_menu_star_holo_light = 0x7f0200d8;
    public static final int ic_menu_staroff_dark = 0x7f0200d9;
    public static final int ic_menu_staroff_disabled = 0x7f0200da;
    public static final int ic_menu_staroff_light = 0x7f0200db;
    public static final int ic_menu_staron_dark = 0x7f0200dc;
    public static final int ic_menu_staron_light = 0x7f0200dd;
    public static final int ic_menu_trash_holo_light = 0x7f0200de;
    public static final int ic_morningside = 0x7f0200df;
    public static final int ic_mxhichina = 0x7f0200e0;
    public static final int ic_netease = 0x7f0200e1;
    public static final int ic_notification = 0x7f0200e2;
    public static final int ic_notification_delete = 0x7f0200e3;
    public static final int ic_notification_mark_as_read = 0x7f0200e4;
    public static final int ic_notification_reply_all = 0x7f0200e5;
    public static final int ic_notification_unread = 0x7f0200e6;
    public static final int ic_outlook = 0x7f0200e7;
    public static final int ic_pku = 0x7f0200e8;
    public static final int ic_qq = 0x7f0200e9;
    public static final int ic_recipient_delete = 0x7f0200ea;
    public static final int ic_recipient_delete_invalid = 0x7f0200eb;
    public static final int ic_reply_all_holo_dark = 0x7f0200ec;
    public static final int ic_reply_holo_dark = 0x7f0200ed;
    public static final int ic_ruc = 0x7f0200ee;
    public static final int ic_search_clear = 0x7f0200ef;
    public static final int ic_search_clear_pressed = 0x7f0200f0;
    public static final int ic_send_blue = 0x7f0200f1;
    public static final int ic_send_gray = 0x7f0200f2;
    public static final int ic_setting = 0x7f0200f3;
    public static final int ic_setting_pressed = 0x7f0200f4;
    public static final int ic_showpassword = 0x7f0200f5;
    public static final int ic_shunwei = 0x7f0200f6;
    public static final int ic_shyndec = 0x7f0200f7;
    public static final int ic_sina = 0x7f0200f8;
    public static final int ic_sogou = 0x7f0200f9;
    public static final int ic_sohu = 0x7f0200fa;
    public static final int ic_spam_normal_holo_light = 0x7f0200fb;
    public static final int ic_star_off = 0x7f0200fc;
    public static final int ic_star_on = 0x7f0200fd;
    public static final int ic_sunmail = 0x7f0200fe;
    public static final int ic_sync_checkbox_activated = 0x7f0200ff;
    public static final int ic_sync_checkbox_unactivated = 0x7f020100;
    public static final int ic_tcl = 0x7f020101;
    public static final int ic_tianya = 0x7f020102;
    public static final int ic_tom = 0x7f020103;
    public static final int ic_tsinghua = 0x7f020104;
    public static final int ic_ufhost = 0x7f020105;
    public static final int ic_unknown = 0x7f020106;
    public static final int ic_ustc = 0x7f020107;
    public static final int ic_vip_add = 0x7f020108;
    public static final int ic_vip_delete = 0x7f020109;
    public static final int ic_vip_megacreep = 0x7f02010a;
    public static final int ic_vip_off = 0x7f02010b;
    public static final int ic_vip_on = 0x7f02010c;
    public static final int ic_vip_uncheck = 0x7f02010d;
    public static final int ic_welcome_logo = 0x7f02010e;
    public static final int ic_wo = 0x7f02010f;
    public static final int ic_x263 = 0x7f020110;
    public static final int ic_xiaomi = 0x7f020111;
    public static final int ic_xinnetdns = 0x7f020112;
    public static final int ic_yahoo = 0x7f020113;
    public static final int ic_yeah = 0x7f020114;
    public static final int indicator_arrow = 0x7f020115;
    public static final int indicator_bg_bottom = 0x7f020116;
    public static final int indicator_bg_top = 0x7f020117;
    /**
     * list_focused_holo, list_pressed_holo, list_read_holo, list_selected_holo and
     * list_unread_holo (0x118–0x120) are interleaved with list_item_font_* and list_selector*. The
     * IDs follow name order in this stretch rather than grouping the state images together.
     */
    public static final int list_focused_holo = 0x7f020118;
    public static final int list_item_font_primary = 0x7f020119;
    public static final int list_item_font_secondary = 0x7f02011a;
    public static final int list_pressed_holo = 0x7f02011b;
    public static final int list_read_holo = 0x7f02011c;
    public static final int list_selected_holo = 0x7f02011d;
    public static final int list_selector = 0x7f02011e;
    public static final int list_selector_background = 0x7f02011f;
    public static final int list_unread_holo = 0x7f020120;
    public static final int listitem_attachment_invite = 0x7f020121;
    public static final int listitem_background_drawable = 0x7f020122;
    public static final int listitem_read_action = 0x7f020123;
    public static final int listitem_read_reply_forward = 0x7f020124;
    public static final int listitem_star_action = 0x7f020125;
    public static final int listitem_subject_text_color = 0x7f020126;
    /**
     * The gray loading frames are twelve consecutive IDs, 0x7f020127 through 0x7f020132. Frame n
     * is therefore loading_roll_gray_01 + (n − 1); for example, frame 5 is 0x127 + 4 = 0x12b,
     * which matches loading_roll_gray_05. Code that steps frames this way depends on the twelve
     * entries staying adjacent and in this order.
     */
    public static final int loading_roll_gray_01 = 0x7f020127;
    public static final int loading_roll_gray_02 = 0x7f020128;
    public static final int loading_roll_gray_03 = 0x7f020129;
    public static final int loading_roll_gray_04 = 0x7f02012a;
    public static final int loading_roll_gray_05 = 0x7f02012b;
    public static final int loading_roll_gray_06 = 0x7f02012c;
    public static final int loading_roll_gray_07 = 0x7f02012d;
    public static final int loading_roll_gray_08 = 0x7f02012e;
    public static final int loading_roll_gray_09 = 0x7f02012f;
    public static final int loading_roll_gray_10 = 0x7f020130;
    public static final int loading_roll_gray_11 = 0x7f020131;
    public static final int loading_roll_gray_12 = 0x7f020132;
    /**
     * The white frames follow directly as another twelve, 0x133 through 0x13e. The two sets line
     * up one-for-one at a fixed distance of 12: loading_roll_white_01 is loading_roll_gray_01 + 12
     * (0x127 + 0xc = 0x133). The same holds for each later frame.
     */
    public static final int loading_roll_white_01 = 0x7f020133;
    public static final int loading_roll_white_02 = 0x7f020134;
    public static final int loading_roll_white_03 = 0x7f020135;
    public static final int loading_roll_white_04 = 0x7f020136;
    public static final int loading_roll_white_05 = 0x7f020137;
    public static final int loading_roll_white_06 = 0x7f020138;
    public static final int loading_roll_white_07 = 0x7f020139;
    public static final int loading_roll_white_08 = 0x7f02013a;
    public static final int loading_roll_white_09 = 0x7f02013b;
    public static final int loading_roll_white_10 = 0x7f02013c;
    public static final int loading_roll_white_11 = 0x7f02013d;
    public static final int loading_roll_white_12 = 0x7f02013e;
    /**
     * menu_delete, menu_move and the other menu_ entries (0x13f–0x145) are distinct from the
     * ic_menu_* icons above. Referencing menu_delete and ic_menu_delete_dark yields two different
     * resources.
     */
    public static final int menu_delete = 0x7f02013f;
    public static final int menu_move = 0x7f020140;
    public static final int menu_reply = 0x7f020141;
    public static final int menu_setread = 0x7f020142;
    public static final int menu_setunread = 0x7f020143;
    public static final int menu_star_off = 0x7f020144;
    public static final int menu_star_on = 0x7f020145;
    public static final int message_compose_show_cc = 0x7f020146;
    public static final int message_list_divider = 0x7f020147;
    public static final int message_list_item_archive = 0x7f020148;
    public static final int message_list_item_background = 0x7f020149;
    /**
     * The message-list item background has a base entry (0x149) and two explicit states,
     * _state_normal (0x14a) and _state_pressed (0x14b). All three are individually addressable.
     */
    public static final int message_list_item_background_state_normal = 0x7f02014a;
    public static final int message_list_item_background_state_pressed = 0x7f02014b;
    public static final int message_list_item_calendar = 0x7f02014c;
    public static final int message_list_item_caret_double = 0x7f02014d;
    public static final int message_list_item_caret_single = 0x7f02014e;
    public static final int message_list_item_caret_state = 0x7f02014f;
    public static final int message_list_item_checkbox = 0x7f020150;
    public static final int message_list_item_checked = 0x7f020151;
    public static final int message_list_item_clip = 0x7f020152;
    public static final int message_list_item_count_background = 0x7f020153;
    public static final int message_list_item_delete = 0x7f020154;
    public static final int message_list_item_favorite = 0x7f020155;
    public static final int message_list_item_forward = 0x7f020156;
    public static final int message_list_item_read_button = 0x7f020157;
    public static final int message_list_item_reply = 0x7f020158;
    public static final int message_list_item_reply_forward = 0x7f020159;
    public static final int message_list_item_replyforward = 0x7f02015a;
    public static final int message_list_item_rightarrow = 0x7f02015b;
    public static final int message_list_item_staroff = 0x7f02015c;
    public static final int message_list_item_staron = 0x7f02015d;
    public static final int message_list_item_transprant = 0x7f02015e;
    public static final int message_list_item_unchecked = 0x7f02015f;
    public static final int message_list_item_unread = 0x7f020160;
    public static final int message_list_item_unread_button = 0x7f020161;
    public static final int message_list_item_vip = 0x7f020162;
    public static final int message_list_shake_confirm = 0x7f020163;
    public static final int message_view_attachment_divider_h = 0x7f020164;
    public static final int message_view_attachment_divider_v = 0x7f020165;
    public static final int message_view_star = 0x7f020166;
    public static final int msglist_shadow = 0x7f020167;
    public static final int rectangle = 0x7f020168;
    public static final int round_corner_rectangle = 0x7f020169;
    public static final int search_cancel = 0x7f02016a;
    public static final int second_list_background = 0x7f02016b;
    public static final int setting = 0x7f02016c;
    /**
     * The four setting_item_ selectors (0x16d–0x170) split by position: bottom, middle (no
     * suffix), single and top. Callers choose by an item's place in a group, and each choice is a
     * separate ID.
     */
    public static final int setting_item_bottom_selector = 0x7f02016d;
    public static final int setting_item_selector = 0x7f02016e;
    public static final int setting_item_single_selector = 0x7f02016f;
    public static final int setting_item_top_selector = 0x7f020170;
    public static final int settings_next_button = 0x7f020171;
    public static final int settings_round_corner_rectangle = 0x7f020172;
    public static final int shadow = 0x7f020173;
    public static final int slidingmenu_fold_arrow = 0x7f020174;
    public static final int stat_notify_calendar = 0x7f020175;
    /**
     * switch_thumb (0x176) and switch_track (0x177) are two separate IDs. A switch styled from
     * this class needs both fields set.
     */
    public static final int switch_thumb = 0x7f020176;
    public static final int switch_track = 0x7f020177;
    public static final int sync_checkbox_selector = 0x7f020178;
    public static final int text_cursor = 0x7f020179;
    public static final int timepicker_text_left_background = 0x7f02017a;
    public static final int timepicker_text_right_background = 0x7f02017b;
    /**
     * From 0x7f02017c to the end of the class, every name shares one prefix: 55 entries, from
     * index 380 (0x17c) to 434 (0x1b2). Inside this block, the many _normal/_pressed/_selector and
     * _focused/_tap triples are all separate constants like any others here.
     */
    public static final int umeng_common_gradient_green = 0x7f02017c;
    public static final int umeng_common_gradient_orange = 0x7f02017d;
    public static final int umeng_common_gradient_red = 0x7f02017e;
    public static final int umeng_fb_arrow_right = 0x7f02017f;
    public static final int umeng_fb_back_normal = 0x7f020180;
    public static final int umeng_fb_back_selected = 0x7f020181;
    /**
     * The back button images come as _normal (0x180), _selected (0x181) and _selector (0x182). The
     * same three-name pattern recurs in this block for see_list, tick and write. In each case all
     * three names hold independent IDs.
     */
    public static final int umeng_fb_back_selector = 0x7f020182;
    public static final int umeng_fb_bar_bg = 0x7f020183;
    public static final int umeng_fb_btn_bg_selector = 0x7f020184;
    public static final int umeng_fb_conversation_bg = 0x7f020185;
    public static final int umeng_fb_gradient_green = 0x7f020186;
    public static final int umeng_fb_gradient_orange = 0x7f020187;
    public static final int umeng_fb_gray_frame = 0x7f020188;
    public static final int umeng_fb_list_item = 0x7f020189;
    public static final int umeng_fb_list_item_pressed = 0x7f02018a;
    public static final int umeng_fb_list_item_selector = 0x7f02018b;
    public static final int umeng_fb_logo = 0x7f02018c;
    public static final int umeng_fb_point_new = 0x7f02018d;
    public static final int umeng_fb_point_normal = 0x7f02018e;
    public static final int umeng_fb_reply_left_bg = 0x7f02018f;
    public static final int umeng_fb_reply_right_bg = 0x7f020190;
    public static final int umeng_fb_see_list_normal = 0x7f020191;
    public static final int umeng_fb_see_list_pressed = 0x7f020192;
    public static final int umeng_fb_see_list_selector = 0x7f020193;
    public static final int umeng_fb_statusbar_icon = 0x7f020194;
    public static final int umeng_fb_submit_selector = 0x7f020195;
    public static final int umeng_fb_tick_normal = 0x7f020196;
    public static final int umeng_fb_tick_selected = 0x7f020197;
    public static final int umeng_fb_tick_selector = 0x7f020198;
    public static final int umeng_fb_top_banner = 0x7f020199;
    public static final int umeng_fb_user_bubble = 0x7f02019a;
    public static final int umeng_fb_write_normal = 0x7f02019b;
    public static final int umeng_fb_write_pressed = 0x7f02019c;
    public static final int umeng_fb_write_selector = 0x7f02019d;
    public static final int umeng_feedback_list = 0x7f02019e;
    /**
     * The cancel and ok buttons each have seven entries: bg_focused, bg_normal, bg_selector,
     * bg_tap, normal, selector and tap. Cancel fills 0x19f–0x1a5 and ok fills 0x1a7–0x1ad, with
     * close_bg_selector at 0x1a6 between the two sets.
     */
    public static final int umeng_update_button_cancel_bg_focused = 0x7f02019f;
    public static final int umeng_update_button_cancel_bg_normal = 0x7f0201a0;
    public static final int umeng_update_button_cancel_bg_selector = 0x7f0201a1;
    public static final int umeng_update_button_cancel_bg_tap = 0x7f0201a2;
    public static final int umeng_update_button_cancel_normal = 0x7f0201a3;
    public static final int umeng_update_button_cancel_selector = 0x7f0201a4;
    public static final int umeng_update_button_cancel_tap = 0x7f0201a5;
    public static final int umeng_update_button_close_bg_selector = 0x7f0201a6;
    public static final int umeng_update_button_ok_bg_focused = 0x7f0201a7;
    public static final int umeng_update_button_ok_bg_normal = 0x7f0201a8;
    public static final int umeng_update_button_ok_bg_selector = 0x7f0201a9;
    public static final int umeng_update_button_ok_bg_tap = 0x7f0201aa;
    public static final int umeng_update_button_ok_normal = 0x7f0201ab;
    public static final int umeng_update_button_ok_selector = 0x7f0201ac;
    public static final int umeng_update_button_ok_tap = 0x7f0201ad;
    public static final int umeng_update_close_bg_normal = 0x7f0201ae;
    public static final int umeng_update_close_bg_tap = 0x7f0201af;
    public static final int umeng_update_dialog_bg = 0x7f0201b0;
    public static final int umeng_update_title_bg = 0x7f0201b1;
    /**
     * This is the highest ID in the class. Its low 16 bits are 0x01b2 = 434, so the class holds
     * 435 drawable entries, indices 0 through 434. Any further entry would take the next index,
     * 0x7f0201b3.
     */
    public static final int umeng_update_wifi_disable = 0x7f0201b2;
}
