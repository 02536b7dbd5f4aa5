package com.android.exchange;

/**
 * Exchange ActiveSync constants: log switches and the protocol versions this client speaks.
 */
public class Eas {
    public static boolean DEBUG_LOG = false;
    public static boolean FILE_LOG = false;

    /** Protocol versions this client speaks, best first; every one sends mail as raw MIME. */
    public static final String[] SUPPORTED_PROTOCOLS = {"12.1", "12.0"};

    /** FolderHierarchy folder types, as a FolderSync response gives them. */
    public static final int FOLDER_TYPE_USER_GENERIC = 1;
    public static final int FOLDER_TYPE_INBOX = 2;
    public static final int FOLDER_TYPE_DRAFTS = 3;
    public static final int FOLDER_TYPE_DELETED = 4;
    public static final int FOLDER_TYPE_SENT = 5;
    public static final int FOLDER_TYPE_OUTBOX = 6;
    public static final int FOLDER_TYPE_USER_MAIL = 12;

    /** Sync and FolderSync statuses that ask for Provision first. */
    public static boolean isProvisionError(int status) {
        return status == 142 || status == 143 || status == 144;
    }
}
