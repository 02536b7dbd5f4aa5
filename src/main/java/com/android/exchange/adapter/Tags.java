/*
 * Constants only, for the tags this code reads and writes. Each value is a code page times 64 plus
 * a six-bit token. Parser rebuilds a tag as page << 6 | (byte & 0x3F), and Serializer splits it
 * back into tag >> 6 for page switches and tag & 0x3F for the token byte. A token must therefore
 * stay below 0x40, because Parser reads bit 0x40 of the byte as "has content".
 */
package com.android.exchange.adapter;

/**
 * WBXML tags of the EAS code pages this client speaks: a tag is its page shifted left by 6 plus
 * its token (Settings = 18 << 6 | 5 = 0x485).
 */
public class Tags {
    // AirSync, page 0
    public static final int SYNC_SYNC = 0x05;
    /**
     * SyncResponseParser skips the whole Responses block with skipTag.
     */
    public static final int SYNC_RESPONSES = 0x06;
    /**
     * Add, Change, Delete and SoftDelete are the four tags SyncResponseParser hands to command.
     */
    public static final int SYNC_ADD = 0x07;
    public static final int SYNC_CHANGE = 0x08;
    public static final int SYNC_DELETE = 0x09;
    public static final int SYNC_SYNC_KEY = 0x0B;
    public static final int SYNC_SERVER_ID = 0x0D;
    public static final int SYNC_STATUS = 0x0E;
    public static final int SYNC_COLLECTION = 0x0F;
    public static final int SYNC_COLLECTION_ID = 0x12;
    public static final int SYNC_GET_CHANGES = 0x13;
    /**
     * Its presence alone, with any value, makes SyncResponseParser.parse return true.
     */
    public static final int SYNC_MORE_AVAILABLE = 0x14;
    public static final int SYNC_WINDOW_SIZE = 0x15;
    public static final int SYNC_COMMANDS = 0x16;
    public static final int SYNC_OPTIONS = 0x17;
    public static final int SYNC_FILTER_TYPE = 0x18;
    public static final int SYNC_COLLECTIONS = 0x1C;
    public static final int SYNC_APPLICATION_DATA = 0x1D;
    public static final int SYNC_DELETES_AS_MOVES = 0x1E;
    /**
     * Token 0x21 is still page 0; EmailSyncParser deletes the local copy just as for Delete.
     */
    public static final int SYNC_SOFT_DELETE = 0x21;

    // Contacts, page 1
    public static final int CONTACTS_BUSINESS_PHONE = 0x53;
    /**
     * Contacts page 1 starts at 1 << 6 = 0x40, so token 0x19 gives 0x59.
     */
    public static final int CONTACTS_COMPANY_NAME = 0x59;
    public static final int CONTACTS_EMAIL1_ADDRESS = 0x5B;
    public static final int CONTACTS_EMAIL2_ADDRESS = 0x5C;
    public static final int CONTACTS_EMAIL3_ADDRESS = 0x5D;
    public static final int CONTACTS_FILE_AS = 0x5E;
    public static final int CONTACTS_FIRST_NAME = 0x5F;
    public static final int CONTACTS_HOME_PHONE = 0x67;
    public static final int CONTACTS_LAST_NAME = 0x69;
    public static final int CONTACTS_MOBILE_PHONE = 0x6B;

    // Email, page 2
    public static final int EMAIL_DATE_RECEIVED = 0x8F;
    /**
     * Email page 2 starts at 0x80: 0x80 | 0x14 = 0x94.
     */
    public static final int EMAIL_SUBJECT = 0x94;
    public static final int EMAIL_READ = 0x95;
    public static final int EMAIL_TO = 0x96;
    public static final int EMAIL_CC = 0x97;
    public static final int EMAIL_FROM = 0x98;
    public static final int EMAIL_REPLY_TO = 0x99;
    public static final int EMAIL_DTSTAMP = 0x9D;
    public static final int EMAIL_END_TIME = 0x9E;
    public static final int EMAIL_LOCATION = 0xA1;
    /**
     * meetingInfo reads this block, keeping DtStamp, StartTime, EndTime, Location and Organizer.
     */
    public static final int EMAIL_MEETING_REQUEST = 0xA2;
    public static final int EMAIL_ORGANIZER = 0xA3;
    public static final int EMAIL_START_TIME = 0xB1;
    public static final int EMAIL_FLAG = 0xBA;
    /**
     * EmailSyncParser treats only FlagStatus 2 as flagged, while an empty Flag clears the flag.
     */
    public static final int EMAIL_FLAG_STATUS = 0xBB;

    // Calendar, page 4
    public static final int CALENDAR_ALL_DAY_EVENT = 0x106;
    /**
     * Calendar page 4 starts at 4 << 6 = 0x100; token 0x12 gives 0x112.
     */
    public static final int CALENDAR_END_TIME = 0x112;
    public static final int CALENDAR_EXCEPTIONS = 0x114;
    public static final int CALENDAR_LOCATION = 0x117;
    public static final int CALENDAR_ORGANIZER_EMAIL = 0x119;
    public static final int CALENDAR_SUBJECT = 0x126;
    public static final int CALENDAR_START_TIME = 0x127;

    // Move, page 5
    public static final int MOVE_MOVE_ITEMS = 0x145;
    /**
     * Move page 5 starts at 0x140, so MoveItems is token 5 at 0x145.
     */
    public static final int MOVE_MOVE = 0x146;
    public static final int MOVE_SRCMSGID = 0x147;
    public static final int MOVE_SRCFLDID = 0x148;
    public static final int MOVE_DSTFLDID = 0x149;
    public static final int MOVE_RESPONSE = 0x14A;
    /**
     * MoveItemsParser records a move only when this is 3.
     */
    public static final int MOVE_STATUS = 0x14B;
    public static final int MOVE_DSTMSGID = 0x14C;

    // FolderHierarchy, page 7
    public static final int FOLDER_DISPLAY_NAME = 0x1C7;
    /**
     * FolderHierarchy page 7 starts at 7 × 64 = 0x1C0; ServerId is token 8.
     */
    public static final int FOLDER_SERVER_ID = 0x1C8;
    public static final int FOLDER_PARENT_ID = 0x1C9;
    public static final int FOLDER_TYPE = 0x1CA;
    public static final int FOLDER_STATUS = 0x1CC;
    public static final int FOLDER_ADD = 0x1CF;
    public static final int FOLDER_DELETE = 0x1D0;
    public static final int FOLDER_UPDATE = 0x1D1;
    public static final int FOLDER_SYNC_KEY = 0x1D2;
    /**
     * Token 0x16; FolderSyncParser requires it as the first tag.
     */
    public static final int FOLDER_FOLDER_SYNC = 0x1D6;

    // Ping, page 13
    public static final int PING_PING = 0x345;
    /**
     * Ping page 13 starts at 13 × 64 = 832 = 0x340, so Status is token 7.
     */
    public static final int PING_STATUS = 0x347;
    public static final int PING_HEARTBEAT_INTERVAL = 0x348;
    public static final int PING_FOLDERS = 0x349;
    public static final int PING_FOLDER = 0x34A;
    public static final int PING_ID = 0x34B;
    public static final int PING_CLASS = 0x34C;

    // Provision, page 14
    public static final int PROVISION_PROVISION = 0x385;
    /**
     * Provision page 14 starts at 14 × 64 = 896 = 0x380.
     */
    public static final int PROVISION_POLICIES = 0x386;
    public static final int PROVISION_POLICY = 0x387;
    public static final int PROVISION_POLICY_TYPE = 0x388;
    public static final int PROVISION_POLICY_KEY = 0x389;
    public static final int PROVISION_STATUS = 0x38B;
    /**
     * ProvisionParser creates a PolicyBean here, and later tags may go into it.
     */
    public static final int PROVISION_DOC = 0x38D;
    public static final int PROVISION_PASSWORD_ENABLED = 0x38E;
    public static final int PROVISION_ALPHANUMERIC_PASSWORD = 0x38F;
    public static final int PROVISION_MIN_PASSWORD_LENGTH = 0x394;
    public static final int PROVISION_MAX_INACTIVITY_LOCK = 0x395;
    public static final int PROVISION_MAX_PASSWORD_FAILS = 0x396;
    public static final int PROVISION_PASSWORD_EXPIRATION = 0x399;
    public static final int PROVISION_PASSWORD_HISTORY = 0x39A;
    public static final int PROVISION_ALLOW_CAMERA = 0x39C;
    public static final int PROVISION_REQUIRE_ENCRYPTION = 0x39D;
    public static final int PROVISION_MIN_COMPLEX_CHARS = 0x3A0;

    // AirSyncBase, page 17
    public static final int BASE_BODY_PREFERENCE = 0x445;
    /**
     * AirSyncBase page 17 starts at 17 × 64 = 1088 = 0x440.
     */
    public static final int BASE_TYPE = 0x446;
    public static final int BASE_TRUNCATION_SIZE = 0x447;
    public static final int BASE_DATA = 0x44B;
    public static final int BASE_ESTIMATED_DATA_SIZE = 0x44C;
    public static final int BASE_ATTACHMENT = 0x44F;
    public static final int BASE_DISPLAY_NAME = 0x450;
    public static final int BASE_FILE_REFERENCE = 0x451;

    // Settings, page 18
    public static final int SETTINGS_SETTINGS = 0x485;
    public static final int SETTINGS_SET = 0x488;
    public static final int SETTINGS_DEVICE_INFORMATION = 0x496;
    public static final int SETTINGS_MODEL = 0x497;
    public static final int SETTINGS_OS = 0x49A;
    public static final int SETTINGS_USER_AGENT = 0x4A0;

    // ItemOperations, page 20
    public static final int ITEMS_ITEMS = 0x505;
    /**
     * ItemOperations page 20 starts at 20 × 64 = 1280 = 0x500; Fetch is token 6.
     */
    public static final int ITEMS_FETCH = 0x506;
    public static final int ITEMS_STORE = 0x507;
    public static final int ITEMS_DATA = 0x50C;
    /**
     * ItemOperationsParser succeeds only when this is 1 and Data was read.
     */
    public static final int ITEMS_STATUS = 0x50D;
}
