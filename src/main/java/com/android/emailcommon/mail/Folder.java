package com.android.emailcommon.mail;

/**
 * A folder of a mail store (an IMAP mailbox, or the one POP3 inbox). Messages are numbered from 1
 * (oldest) to getMessageCount() and named by their uid.
 */
public abstract class Folder {

    /** Connects if needed and opens the folder, refreshing its message count. */
    public abstract void open(Folder$OpenMode mode) throws MessagingException;

    /** Closes the folder and its connection, first removing deleted messages when asked. */
    public abstract void close(boolean expunge) throws MessagingException;

    public abstract boolean isOpen();

    /** The folder's name on the server. */
    public abstract String getName();

    public abstract int getMessageCount();

    /** The messages numbered start to end, with their uids (IMAP adds their flags). */
    public abstract Message[] getMessages(int start, int end) throws MessagingException;

    /**
     * Fills in the messages' header, flags, date and size; with wholeMessage, their body and
     * attachments as well.
     */
    public abstract void fetch(Message[] messages, boolean wholeMessage) throws MessagingException;

    /** Sets or clears the flags of the messages on the server. */
    public abstract void setFlags(Message[] messages, Flag[] flags, boolean value)
            throws MessagingException;
}
