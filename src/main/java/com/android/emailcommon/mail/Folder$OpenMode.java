package com.android.emailcommon.mail;

/**
 * How a folder is opened: READ_ONLY changes nothing on the server (IMAP EXAMINE).
 */
public enum Folder$OpenMode {
    READ_WRITE, READ_ONLY
}
