package com.android.email;

import com.android.emailcommon.mail.MessagingException;

import java.util.ArrayList;

/**
 * Receives the results of the mail services, on the main thread. A null exception means success;
 * progress is 0 when work starts and 100 when it ends.
 */
public abstract class Controller$Result {
    /** A mailbox sync (or load of more messages). */
    public void syncMailboxStatus(MessagingException result, long accountId, long mailboxId,
            int progress) {
    }

    /** A sync of an account's mailbox list. */
    public void syncMailboxListStatus(MessagingException result, long accountId, long toFolderType,
            int progress) {
    }

    /** The load of a message's attachment. */
    public void loadAttachmentStatus(MessagingException result, long accountId, long messageId,
            int progress, long attachmentId) {
    }

    /** The move of messages between mailboxes. */
    public void moveMessagesStatus(MessagingException result, long accountId, long fromMailboxId,
            long toMailboxId, int progress) {
    }

    /**
     * A server search: the account's search mailbox, the total found, and whether every mailbox
     * has been searched to its end.
     */
    public void searchMessagesStatus(MessagingException result, long accountId, long searchMailboxId,
            int progress, int totalCount, ArrayList<Long> messageIds, boolean complete) {
    }

    /** The sending of an account's outbox. */
    public void sendMessageStatus(MessagingException result, long accountId, int progress) {
    }
}
