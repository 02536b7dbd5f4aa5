/*
 * Holds 459 named int constants, each a fixed integer key chosen by name. There are no methods and
 * nothing changes at run time. The values form one unbroken run from 0x7f0c0000 to 0x7f0c01ca,
 * rising by one with each declaration. As a result, each name maps to its own number, and the
 * upper half, 0x7f0c, is shared by all of them. Code elsewhere reads these fields by name. Because
 * they are static final ints with constant initializers, javac copies each value into the classes
 * that use them instead of reading it from here.
 */
package com.eldaren.email;

/**
 * Declared final and holding only static members, so callers read each key as R$id.name without an
 * instance. The only rule the class keeps is that no two fields hold the same value, which follows
 * from the run rising by one per line.
 */
public final class R$id {
  /**
   * Start of the run: 0x7f0c0000 is 2131492864 in decimal, and it is positive because the int's
   * top bit is clear. Each later field adds one, so the field declared k places below this one
   * holds 0x7f0c0000 + k.
   */
  public static final int disabled = 0x7f0c0000;
  /**
   * Each field here is a constant variable, so it can serve as a case label in a switch, and javac
   * inlines its literal into every class that names it. If a value here changes, classes compiled
   * against the old number keep that number until they are rebuilt.
   */
  public static final int pullFromStart = 0x7f0c0001;
  public static final int pullFromEnd = 0x7f0c0002;
  public static final int both = 0x7f0c0003;
  public static final int manualOnly = 0x7f0c0004;
  public static final int pullDownFromTop = 0x7f0c0005;
  public static final int pullUpFromBottom = 0x7f0c0006;
  public static final int rotate = 0x7f0c0007;
  public static final int flip = 0x7f0c0008;
  public static final int left = 0x7f0c0009;
  /**
   * left and right are adjacent at 0x09 and 0x0a. The hex digit a is decimal 10, so right sits at
   * zero-based position 10, the eleventh declaration.
   */
  public static final int right = 0x7f0c000a;
  public static final int margin = 0x7f0c000b;
  public static final int fullscreen = 0x7f0c000c;
  public static final int top = 0x7f0c000d;
  public static final int bottom = 0x7f0c000e;
  public static final int center_vertical = 0x7f0c000f;
  public static final int fill_vertical = 0x7f0c0010;
  public static final int center_horizontal = 0x7f0c0011;
  public static final int fill_horizontal = 0x7f0c0012;
  public static final int center = 0x7f0c0013;
  public static final int fill = 0x7f0c0014;
  public static final int clip_vertical = 0x7f0c0015;
  public static final int clip_horizontal = 0x7f0c0016;
  /**
   * The low 16 bits are the zero-based position in this list. For example, none is the 24th field,
   * so its position is 23, and 23 is 0x17, which matches the 0x7f0c0017 assigned here.
   */
  public static final int none = 0x7f0c0017;
  public static final int text = 0x7f0c0018;
  public static final int textCapCharacters = 0x7f0c0019;
  public static final int textCapWords = 0x7f0c001a;
  public static final int textCapSentences = 0x7f0c001b;
  public static final int textAutoCorrect = 0x7f0c001c;
  public static final int textAutoComplete = 0x7f0c001d;
  public static final int textMultiLine = 0x7f0c001e;
  public static final int textImeMultiLine = 0x7f0c001f;
  public static final int textNoSuggestions = 0x7f0c0020;
  public static final int textUri = 0x7f0c0021;
  public static final int textEmailAddress = 0x7f0c0022;
  public static final int textEmailSubject = 0x7f0c0023;
  public static final int textShortMessage = 0x7f0c0024;
  public static final int textLongMessage = 0x7f0c0025;
  public static final int textPersonName = 0x7f0c0026;
  public static final int textPostalAddress = 0x7f0c0027;
  /**
   * The names say nothing about the numbers: textPassword gets 0x7f0c0028 only because it is the
   * 41st declaration. Reordering these lines without renumbering would leave the values out of
   * step with their positions, though they would stay unique.
   */
  public static final int textPassword = 0x7f0c0028;
  public static final int textVisiblePassword = 0x7f0c0029;
  public static final int textWebEditText = 0x7f0c002a;
  public static final int textFilter = 0x7f0c002b;
  public static final int textPhonetic = 0x7f0c002c;
  public static final int textWebEmailAddress = 0x7f0c002d;
  public static final int textWebPassword = 0x7f0c002e;
  public static final int number = 0x7f0c002f;
  public static final int numberSigned = 0x7f0c0030;
  public static final int numberDecimal = 0x7f0c0031;
  public static final int numberPassword = 0x7f0c0032;
  public static final int phone = 0x7f0c0033;
  public static final int datetime = 0x7f0c0034;
  public static final int date = 0x7f0c0035;
  public static final int time = 0x7f0c0036;
  public static final int normal = 0x7f0c0037;
  /**
   * Inserting a field in the middle while keeping the run unbroken means raising the value of
   * every field after it by one. Giving a new field a value already in use would make two names
   * equal, and javac reports that as a duplicate case label only when both appear in the same
   * switch.
   */
  public static final int actionUnspecified = 0x7f0c0038;
  public static final int actionNone = 0x7f0c0039;
  public static final int actionGo = 0x7f0c003a;
  public static final int actionSearch = 0x7f0c003b;
  public static final int actionSend = 0x7f0c003c;
  public static final int actionNext = 0x7f0c003d;
  public static final int actionDone = 0x7f0c003e;
  public static final int actionPrevious = 0x7f0c003f;
  public static final int flagNoFullscreen = 0x7f0c0040;
  public static final int flagNavigatePrevious = 0x7f0c0041;
  public static final int flagNavigateNext = 0x7f0c0042;
  public static final int flagNoExtractUi = 0x7f0c0043;
  public static final int flagNoAccessoryAction = 0x7f0c0044;
  public static final int flagNoEnterAction = 0x7f0c0045;
  public static final int flagForceAscii = 0x7f0c0046;
  public static final int bold = 0x7f0c0047;
  public static final int italic = 0x7f0c0048;
  public static final int sans = 0x7f0c0049;
  public static final int serif = 0x7f0c004a;
  public static final int monospace = 0x7f0c004b;
  /**
   * After the 76 values 0x0000 through 0x004b, the run continues at 0x004c with no gap, so the
   * names on either side of this point share one numbering.
   */
  public static final int selected_view = 0x7f0c004c;
  public static final int tv_about_version = 0x7f0c004d;
  public static final int iv_about_check_update = 0x7f0c004e;
  public static final int about_official_website = 0x7f0c004f;
  public static final int about_service_term = 0x7f0c0050;
  public static final int about_weibo = 0x7f0c0051;
  public static final int add_account = 0x7f0c0052;
  public static final int folder_name = 0x7f0c0053;
  public static final int account_setting_signature = 0x7f0c0054;
  public static final int account_sender_name = 0x7f0c0055;
  public static final int account_display_name = 0x7f0c0056;
  public static final int default_account = 0x7f0c0057;
  public static final int account_setting_server = 0x7f0c0058;
  public static final int account_setting_sync = 0x7f0c0059;
  public static final int enable_contact_sync = 0x7f0c005a;
  public static final int enable_contact_sync_line = 0x7f0c005b;
  public static final int enable_calendar_sync = 0x7f0c005c;
  public static final int enable_sync_pop_delete_line = 0x7f0c005d;
  public static final int enable_sync_pop_delete = 0x7f0c005e;
  public static final int account_sync_setting_panel = 0x7f0c005f;
  public static final int account_sync_lookback = 0x7f0c0060;
  public static final int account_sync_lookback_group_line = 0x7f0c0061;
  public static final int account_synced_mail_folders = 0x7f0c0062;
  public static final int delete_account = 0x7f0c0063;
  public static final int account_domain = 0x7f0c0064;
  public static final int account_password = 0x7f0c0065;
  /**
   * Worked check: next is declared 103rd, so its position is 102, and 102 = 6 × 16 + 6 = 0x66,
   * giving the 0x7f0c0066 below. A mismatch between a field's position and its low bits would mean
   * the run has a skip or a repeat.
   */
  public static final int next = 0x7f0c0066;
  public static final int account_password_eye = 0x7f0c0067;
  public static final int account_pwd_hidden = 0x7f0c0068;
  public static final int folder_list_panel = 0x7f0c0069;
  public static final int setting_syncfolder_list = 0x7f0c006a;
  /**
   * pop, imap, group_line and exchange take the four consecutive values 0x6b to 0x6e because they
   * are declared back to back. group_line sits between imap and exchange in value as well as in
   * the text.
   */
  public static final int pop = 0x7f0c006b;
  public static final int imap = 0x7f0c006c;
  public static final int group_line = 0x7f0c006d;
  public static final int exchange = 0x7f0c006e;
  public static final int add_account_scroller = 0x7f0c006f;
  public static final int common = 0x7f0c0070;
  public static final int setup_button_container = 0x7f0c0071;
  public static final int statement = 0x7f0c0072;
  public static final int account_email = 0x7f0c0073;
  public static final int account_password_container = 0x7f0c0074;
  public static final int setup_fragment = 0x7f0c0075;
  public static final int account_username = 0x7f0c0076;
  public static final int account_server = 0x7f0c0077;
  public static final int account_port = 0x7f0c0078;
  public static final int client_certificate_selector_container = 0x7f0c0079;
  public static final int client_certificate_selector = 0x7f0c007a;
  public static final int account_ssl = 0x7f0c007b;
  public static final int account_trust_certificates = 0x7f0c007c;
  public static final int sync_contact = 0x7f0c007d;
  public static final int sync_calendar = 0x7f0c007e;
  public static final int scrollview = 0x7f0c007f;
  public static final int buttons_wrapper = 0x7f0c0080;
  public static final int account_security_type = 0x7f0c0081;
  public static final int account_delete_check_group_line = 0x7f0c0082;
  public static final int account_delete_check = 0x7f0c0083;
  public static final int account_server_smtp = 0x7f0c0084;
  public static final int account_port_smtp = 0x7f0c0085;
  public static final int account_security_type_smtp = 0x7f0c0086;
  public static final int account_require_login = 0x7f0c0087;
  public static final int shortcut_list = 0x7f0c0088;
  /**
   * The name cancel is unique only within this class. Java lets another class declare a field
   * called cancel with a different value, so the class qualifier decides which number a caller
   * gets.
   */
  public static final int cancel = 0x7f0c0089;
  public static final int actionbar_menu_container = 0x7f0c008a;
  public static final int actionbar_menu = 0x7f0c008b;
  public static final int actionbar_back_container = 0x7f0c008c;
  public static final int actionbar_back = 0x7f0c008d;
  public static final int actionbar_selectall = 0x7f0c008e;
  public static final int actionbar_title_container = 0x7f0c008f;
  public static final int actionbar_title = 0x7f0c0090;
  public static final int actionbar_dropdown_expand = 0x7f0c0091;
  public static final int actionbar_dropdown_collapse = 0x7f0c0092;
  public static final int actionbar_multieditor_container = 0x7f0c0093;
  public static final int multieditor = 0x7f0c0094;
  public static final int select_mode_cancel_container = 0x7f0c0095;
  public static final int select_mode_cancel = 0x7f0c0096;
  public static final int actionbar_newer_older_container = 0x7f0c0097;
  public static final int actionbar_newer_container = 0x7f0c0098;
  public static final int newer = 0x7f0c0099;
  public static final int actionbar_older_container = 0x7f0c009a;
  /**
   * newer (0x99) and older (0x9b) are separated by actionbar_older_container at 0x9a. In this run,
   * two fields' values differ by the number of declarations between them plus one: here 1 + 1 = 2.
   */
  public static final int older = 0x7f0c009b;
  public static final int actionbar_sendmail_container = 0x7f0c009c;
  public static final int sendmail = 0x7f0c009d;
  public static final int actionbar_add_contact_container = 0x7f0c009e;
  public static final int add_contact = 0x7f0c009f;
  public static final int feedback_container = 0x7f0c00a0;
  public static final int feedback = 0x7f0c00a1;
  public static final int compose_container = 0x7f0c00a2;
  public static final int compose = 0x7f0c00a3;
  public static final int setting_done = 0x7f0c00a4;
  public static final int search_container = 0x7f0c00a5;
  public static final int search_content = 0x7f0c00a6;
  public static final int clear_icon = 0x7f0c00a7;
  public static final int refresh_bar = 0x7f0c00a8;
  public static final int actionbar_dropdown_iv = 0x7f0c00a9;
  public static final int actionbar_dropdown_tv = 0x7f0c00aa;
  public static final int attachment_layout = 0x7f0c00ab;
  public static final int attachment_thumbnail = 0x7f0c00ac;
  public static final int attachment_progress = 0x7f0c00ad;
  public static final int attachment_name_size = 0x7f0c00ae;
  public static final int attachment_name = 0x7f0c00af;
  public static final int attachment_size = 0x7f0c00b0;
  public static final int attachment_action = 0x7f0c00b1;
  /**
   * title is position 178, which is 0xb2. Any number outside 0x7f0c0000 to 0x7f0c01ca cannot match
   * a field in this class.
   */
  public static final int title = 0x7f0c00b2;
  public static final int certificate_alias = 0x7f0c00b3;
  public static final int compose_recipients_wrapper = 0x7f0c00b4;
  public static final int to_content = 0x7f0c00b5;
  public static final int to_label = 0x7f0c00b6;
  /**
   * to, cc and bcc hold 0xb7, 0xbf and 0xc3, which are eight and then four apart. The gaps come
   * from the fields declared between them, not from any grouping in the numbering.
   */
  public static final int to = 0x7f0c00b7;
  public static final int add_to = 0x7f0c00b8;
  public static final int body_text = 0x7f0c00b9;
  public static final int message_compose_cc_bcc_from_label = 0x7f0c00ba;
  public static final int message_compose_from_contacts = 0x7f0c00bb;
  public static final int transparent = 0x7f0c00bc;
  public static final int cc_content = 0x7f0c00bd;
  public static final int cc_label = 0x7f0c00be;
  public static final int cc = 0x7f0c00bf;
  public static final int add_cc = 0x7f0c00c0;
  public static final int bcc_content = 0x7f0c00c1;
  public static final int bcc_label = 0x7f0c00c2;
  public static final int bcc = 0x7f0c00c3;
  public static final int add_bcc = 0x7f0c00c4;
  public static final int message_compose_from_label = 0x7f0c00c5;
  public static final int from = 0x7f0c00c6;
  public static final int contact_header = 0x7f0c00c7;
  public static final int fragment_placeholder = 0x7f0c00c8;
  public static final int contact_name_label = 0x7f0c00c9;
  public static final int from_name = 0x7f0c00ca;
  public static final int toggle_vip = 0x7f0c00cb;
  public static final int contact_address_label = 0x7f0c00cc;
  public static final int from_address = 0x7f0c00cd;
  public static final int create_email = 0x7f0c00ce;
  public static final int version = 0x7f0c00cf;
  public static final int debug_logging = 0x7f0c00d0;
  public static final int exchange_logging = 0x7f0c00d1;
  public static final int exchange_file_logging = 0x7f0c00d2;
  public static final int clear_webview_cache = 0x7f0c00d3;
  public static final int debug_disable_graphics_acceleration = 0x7f0c00d4;
  public static final int debug_force_one_minute_refresh = 0x7f0c00d5;
  public static final int debug_enable_strict_mode = 0x7f0c00d6;
  public static final int textview = 0x7f0c00d7;
  public static final int dialog_button_container = 0x7f0c00d8;
  /**
   * negtiveButton and positiveButton hold 0x7f0c00d9 and 0x7f0c00da. Renaming either field changes
   * every reference to it but not its value, which is set only by the literal on its line.
   */
  public static final int negtiveButton = 0x7f0c00d9;
  public static final int positiveButton = 0x7f0c00da;
  public static final int textLayout = 0x7f0c00db;
  public static final int message = 0x7f0c00dc;
  public static final int edit = 0x7f0c00dd;
  public static final int editor = 0x7f0c00de;
  public static final int contentLayout = 0x7f0c00df;
  /**
   * Java names are case-sensitive, so listview here (0x7f0c00e0) and listView further down
   * (0x7f0c0120) are two separate constants 64 apart. Using one where the other is meant compiles
   * without complaint and yields a different number.
   */
  public static final int listview = 0x7f0c00e0;
  public static final int muti_selection_list_item = 0x7f0c00e1;
  public static final int content = 0x7f0c00e2;
  public static final int status_icon = 0x7f0c00e3;
  public static final int mark_off = 0x7f0c00e4;
  public static final int mark_on = 0x7f0c00e5;
  public static final int progress = 0x7f0c00e6;
  public static final int progress_message = 0x7f0c00e7;
  public static final int progress_flipper = 0x7f0c00e8;
  public static final int progress_message_back = 0x7f0c00e9;
  public static final int mark = 0x7f0c00ea;
  public static final int picture = 0x7f0c00eb;
  public static final int messageLine1 = 0x7f0c00ec;
  public static final int messageLine2 = 0x7f0c00ed;
  public static final int timePicker = 0x7f0c00ee;
  public static final int error_layout = 0x7f0c00ef;
  public static final int error_message = 0x7f0c00f0;
  public static final int actionbar_dropdown_container = 0x7f0c00f1;
  public static final int actionbar_dropdown_list = 0x7f0c00f2;
  public static final int button_image = 0x7f0c00f3;
  public static final int button_text = 0x7f0c00f4;
  /**
   * Position 245 gives 0xf5 in the low bits. The low byte reaches 0xff ten declarations further
   * on, at jade_setting_about.
   */
  public static final int account_list_panel = 0x7f0c00f5;
  public static final int auto_advance = 0x7f0c00f6;
  public static final int auto_load_network_picture = 0x7f0c00f7;
  public static final int enable_push = 0x7f0c00f8;
  public static final int pull_interval = 0x7f0c00f9;
  public static final int enable_attachment_download = 0x7f0c00fa;
  public static final int enable_nowifi_nosync = 0x7f0c00fb;
  public static final int notification_setting = 0x7f0c00fc;
  public static final int notification_quiet = 0x7f0c00fd;
  public static final int jade_setting_shake = 0x7f0c00fe;
  public static final int jade_setting_about = 0x7f0c00ff;
  /**
   * Here the low bits pass from 0x00ff on the line above to 0x0100. The carry stays inside the low
   * 16 bits, which can count up to 0xffff, so the 0x7f0c prefix holds for 65536 positions before a
   * carry would alter it.
   */
  public static final int account_setting_debug = 0x7f0c0100;
  public static final int key = 0x7f0c0101;
  public static final int autoCompleteTextView = 0x7f0c0102;
  public static final int pwd = 0x7f0c0103;
  public static final int pwd_hidden = 0x7f0c0104;
  public static final int message_fragment_container = 0x7f0c0105;
  public static final int scroll_wrapper = 0x7f0c0106;
  public static final int message_wrapper = 0x7f0c0107;
  public static final int compose_cc_bcc_wrapper = 0x7f0c0108;
  public static final int compose_cc_bcc_from_wrapper = 0x7f0c0109;
  public static final int compose_subject_wrapper = 0x7f0c010a;
  public static final int subject_label = 0x7f0c010b;
  public static final int subject = 0x7f0c010c;
  public static final int body_wrapper = 0x7f0c010d;
  public static final int attachments = 0x7f0c010e;
  public static final int iv_compose_add_attachment = 0x7f0c010f;
  public static final int message_file_view_fragment = 0x7f0c0110;
  public static final int invite_section = 0x7f0c0111;
  public static final int invite_title = 0x7f0c0112;
  public static final int invite_month = 0x7f0c0113;
  public static final int invite_day = 0x7f0c0114;
  public static final int invite_date = 0x7f0c0115;
  public static final int invite_calendar = 0x7f0c0116;
  public static final int invite_location = 0x7f0c0117;
  public static final int invite_participant = 0x7f0c0118;
  public static final int accept = 0x7f0c0119;
  public static final int maybe = 0x7f0c011a;
  public static final int decline = 0x7f0c011b;
  public static final int conversation_subject = 0x7f0c011c;
  public static final int conversation_view_star = 0x7f0c011d;
  public static final int emptyIcon = 0x7f0c011e;
  public static final int emptyText = 0x7f0c011f;
  public static final int listView = 0x7f0c0120;
  public static final int search_view = 0x7f0c0121;
  public static final int search_result_list = 0x7f0c0122;
  public static final int search_result_mask = 0x7f0c0123;
  public static final int list_fadingedge = 0x7f0c0124;
  public static final int list_shake_animation_mask = 0x7f0c0125;
  public static final int search_box = 0x7f0c0126;
  public static final int search_mask = 0x7f0c0127;
  /**
   * The 22 fields from item_action to item_snippet span 0x128 to 0x13d. Since 0x13d − 0x128 = 21,
   * the difference is one less than the count, as in any unbroken run.
   */
  public static final int item_action = 0x7f0c0128;
  public static final int item_action_buttons = 0x7f0c0129;
  public static final int item_action_star = 0x7f0c012a;
  public static final int item_action_read = 0x7f0c012b;
  public static final int item_action_delete = 0x7f0c012c;
  public static final int item_action_archive = 0x7f0c012d;
  public static final int item_message = 0x7f0c012e;
  public static final int item_check = 0x7f0c012f;
  public static final int item_flags = 0x7f0c0130;
  public static final int item_read_reply_forward = 0x7f0c0131;
  public static final int item_star = 0x7f0c0132;
  public static final int item_attachment_invite = 0x7f0c0133;
  public static final int item_transprant = 0x7f0c0134;
  public static final int item_message_info = 0x7f0c0135;
  public static final int item_header = 0x7f0c0136;
  public static final int item_title = 0x7f0c0137;
  public static final int item_senders = 0x7f0c0138;
  public static final int item_vip = 0x7f0c0139;
  public static final int item_time = 0x7f0c013a;
  public static final int item_subject = 0x7f0c013b;
  public static final int item_count = 0x7f0c013c;
  public static final int item_snippet = 0x7f0c013d;
  public static final int message_flipper = 0x7f0c013e;
  public static final int message_back = 0x7f0c013f;
  public static final int main_text = 0x7f0c0140;
  public static final int message_title = 0x7f0c0141;
  public static final int message_warning = 0x7f0c0142;
  public static final int message_thread = 0x7f0c0143;
  public static final int message_view = 0x7f0c0144;
  public static final int to_row = 0x7f0c0145;
  public static final int message_view_to_label = 0x7f0c0146;
  public static final int cc_row = 0x7f0c0147;
  public static final int message_view_cc_label = 0x7f0c0148;
  public static final int bcc_row = 0x7f0c0149;
  public static final int message_view_bcc_label = 0x7f0c014a;
  public static final int message_view_container = 0x7f0c014b;
  public static final int conversation_webview = 0x7f0c014c;
  public static final int message_view_header = 0x7f0c014d;
  public static final int loading_progress = 0x7f0c014e;
  public static final int scroll_indicators = 0x7f0c014f;
  public static final int message_view_subheader = 0x7f0c0150;
  public static final int message_view_subject = 0x7f0c0151;
  public static final int show_attachment_layout = 0x7f0c0152;
  public static final int show_attachment = 0x7f0c0153;
  public static final int attachment_count = 0x7f0c0154;
  public static final int message_view_star = 0x7f0c0155;
  public static final int show_pictures_container = 0x7f0c0156;
  public static final int show_pictures = 0x7f0c0157;
  public static final int from_label = 0x7f0c0158;
  public static final int from_value = 0x7f0c0159;
  public static final int show_details = 0x7f0c015a;
  /**
   * text1 (0x7f0c015b) and text2 (0x7f0c0175) are 26 apart despite their paired names, because
   * values follow declaration order alone.
   */
  public static final int text1 = 0x7f0c015b;
  public static final int notification_message_item = 0x7f0c015c;
  public static final int senderPhoto = 0x7f0c015d;
  public static final int notification_title = 0x7f0c015e;
  public static final int notification_time = 0x7f0c015f;
  public static final int notification_subtitle = 0x7f0c0160;
  public static final int notification_msgs = 0x7f0c0161;
  public static final int notification_mark_read_multiply = 0x7f0c0162;
  public static final int notification_delete_multiply = 0x7f0c0163;
  public static final int notification_senders = 0x7f0c0164;
  public static final int notification_subject = 0x7f0c0165;
  public static final int notification_snippet = 0x7f0c0166;
  public static final int notification_mark_read_single = 0x7f0c0167;
  public static final int notification_reply_all_button = 0x7f0c0168;
  public static final int notification_delete_single = 0x7f0c0169;
  public static final int fl_inner = 0x7f0c016a;
  public static final int pull_to_refresh_image = 0x7f0c016b;
  public static final int pull_to_refresh_progress = 0x7f0c016c;
  public static final int pull_to_refresh_text_layout = 0x7f0c016d;
  public static final int pull_to_refresh_text = 0x7f0c016e;
  public static final int pull_to_refresh_sub_text = 0x7f0c016f;
  public static final int quoted_text_area = 0x7f0c0170;
  public static final int include_quoted_text = 0x7f0c0171;
  public static final int compose_quote_text = 0x7f0c0172;
  public static final int quoted_text_row = 0x7f0c0173;
  public static final int quoted_text = 0x7f0c0174;
  public static final int text2 = 0x7f0c0175;
  public static final int progress_circular = 0x7f0c0176;
  public static final int account_name = 0x7f0c0177;
  public static final int account_sync_item = 0x7f0c0178;
  public static final int fragment_container = 0x7f0c0179;
  public static final int setting_item_layout = 0x7f0c017a;
  /**
   * name, description, value and valueText get the consecutive values 0x17b to 0x17e. Code that
   * reached one of them by adding an offset to another would silently pick a different field if
   * these lines were reordered; naming each field keeps it correct.
   */
  public static final int name = 0x7f0c017b;
  public static final int description = 0x7f0c017c;
  public static final int value = 0x7f0c017d;
  public static final int valueText = 0x7f0c017e;
  public static final int switch_status = 0x7f0c017f;
  public static final int notification_quiet_duration = 0x7f0c0180;
  public static final int notification_quiet_time = 0x7f0c0181;
  public static final int notification_quiet_start = 0x7f0c0182;
  public static final int notification_quiet_end = 0x7f0c0183;
  public static final int notification_quiet_always = 0x7f0c0184;
  public static final int setting = 0x7f0c0185;
  public static final int header = 0x7f0c0186;
  public static final int add = 0x7f0c0187;
  public static final int badge = 0x7f0c0188;
  public static final int display_name = 0x7f0c0189;
  public static final int unread_count = 0x7f0c018a;
  public static final int slidingmenu_frame = 0x7f0c018b;
  public static final int treeview_list_item_image_layout = 0x7f0c018c;
  public static final int treeview_list_item_intent_space = 0x7f0c018d;
  public static final int treeview_list_item_image = 0x7f0c018e;
  public static final int menu_item_description = 0x7f0c018f;
  public static final int menu_item_number = 0x7f0c0190;
  public static final int slidingmenumain = 0x7f0c0191;
  public static final int upper_container = 0x7f0c0192;
  /**
   * The eight fields from hour_plus to min_minus run from 0x7f0c0193 to 0x7f0c019a without a
   * break, matching positions 403 to 410.
   */
  public static final int hour_plus = 0x7f0c0193;
  public static final int min_plus = 0x7f0c0194;
  public static final int time_container = 0x7f0c0195;
  public static final int hour_display = 0x7f0c0196;
  public static final int min_display = 0x7f0c0197;
  public static final int lower_container = 0x7f0c0198;
  public static final int hour_minus = 0x7f0c0199;
  public static final int min_minus = 0x7f0c019a;
  /**
   * The run continues unbroken through this block of names sharing one prefix, from 0x019b to
   * 0x01b6. The shared prefix in the names has no counterpart in the numbers.
   */
  public static final int umeng_common_progress_text = 0x7f0c019b;
  public static final int umeng_common_notification_controller = 0x7f0c019c;
  public static final int umeng_common_rich_notification_continue = 0x7f0c019d;
  public static final int umeng_common_rich_notification_cancel = 0x7f0c019e;
  public static final int umeng_common_notification = 0x7f0c019f;
  public static final int umeng_common_title = 0x7f0c01a0;
  public static final int umeng_common_progress_bar = 0x7f0c01a1;
  public static final int umeng_fb_contact_header = 0x7f0c01a2;
  public static final int umeng_fb_back = 0x7f0c01a3;
  public static final int umeng_fb_save = 0x7f0c01a4;
  public static final int umeng_fb_contact_info = 0x7f0c01a5;
  public static final int umeng_fb_contact_update_at = 0x7f0c01a6;
  public static final int umeng_fb_conversation_header = 0x7f0c01a7;
  public static final int umeng_fb_conversation_contact_entry = 0x7f0c01a8;
  public static final int umeng_fb_conversation_list_wrapper = 0x7f0c01a9;
  public static final int umeng_fb_reply_content_wrapper = 0x7f0c01aa;
  public static final int umeng_fb_reply_list = 0x7f0c01ab;
  public static final int umeng_fb_send = 0x7f0c01ac;
  public static final int umeng_fb_reply_content = 0x7f0c01ad;
  public static final int umeng_fb_conversation_umeng_logo = 0x7f0c01ae;
  public static final int umeng_fb_list_reply_header = 0x7f0c01af;
  public static final int umeng_fb_reply_date = 0x7f0c01b0;
  public static final int umeng_update_wifi_indicator = 0x7f0c01b1;
  public static final int umeng_update_id_close = 0x7f0c01b2;
  public static final int umeng_update_content = 0x7f0c01b3;
  public static final int umeng_update_id_ok = 0x7f0c01b4;
  public static final int umeng_update_id_cancel = 0x7f0c01b5;
  public static final int umeng_update_id_ignore = 0x7f0c01b6;
  /**
   * The fields from option_list_selection to context_menu_cancel_img occupy the last 20 positions,
   * 439 to 458.
   */
  public static final int option_list_selection = 0x7f0c01b7;
  public static final int list_selection_toggle_star = 0x7f0c01b8;
  public static final int list_selection_toggle_read = 0x7f0c01b9;
  public static final int list_selection_delete = 0x7f0c01ba;
  public static final int list_selection_move = 0x7f0c01bb;
  public static final int option_conversation_operation = 0x7f0c01bc;
  public static final int conversation_toggle_read = 0x7f0c01bd;
  public static final int conversation_delete = 0x7f0c01be;
  public static final int conversation_move = 0x7f0c01bf;
  public static final int conversation_message_operation = 0x7f0c01c0;
  public static final int option_message_view = 0x7f0c01c1;
  public static final int mark_as_unread_message = 0x7f0c01c2;
  public static final int delete_message = 0x7f0c01c3;
  public static final int move_message = 0x7f0c01c4;
  public static final int message_view_message_operation = 0x7f0c01c5;
  public static final int context_menu_messageview = 0x7f0c01c6;
  public static final int context_menu_open_img = 0x7f0c01c7;
  public static final int context_menu_copy_img_link = 0x7f0c01c8;
  public static final int context_menu_save_img = 0x7f0c01c9;
  /**
   * Last and largest value, at position 458: 0x7f0c01ca, or 2131492864 + 458 = 2131493322 in
   * decimal. The next free value in the run is 0x7f0c01cb, and appended fields keep the 0x7f0c
   * prefix until the low bits would pass 0xffff.
   */
  public static final int context_menu_cancel_img = 0x7f0c01ca;
}
