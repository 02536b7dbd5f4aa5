package com.android.emailcommon.mail;

/**
 * The message flags the servers keep. IMAP stores them as system flags; POP3 knows only DELETED.
 */
public enum Flag {
    SEEN("\\Seen"), ANSWERED("\\Answered"), FLAGGED("\\Flagged"), DELETED("\\Deleted"),
    DRAFT("\\Draft");

    /** The IMAP name of the flag. */
    public final String imapName;

    Flag(String imapName) {
        this.imapName = imapName;
    }

    /** The flag with the given IMAP name (any case), or null. */
    public static Flag fromImapName(String name) {
        for (Flag flag : values()) {
            if (flag.imapName.equalsIgnoreCase(name)) {
                return flag;
            }
        }
        return null;
    }
}
