package com.android.emailcommon.service;

/**
 * Status reports of a mail service. Status 1 is started, 0 done, 32 failed, 16 message gone;
 * progress runs to 100.
 */
public interface IEmailServiceCallback {
    void loadAttachmentStatus(long messageId, long attachmentId, int status, int progress);

    void sendMessageStatus(long messageId, String subject, int status, int progress);

    void syncMailboxListStatus(long accountId, int status, int progress);

    void syncMailboxStatus(long mailboxId, int status, int progress);

    void loadMessageStatus(long messageId, int status, int progress);

    void syncAccountStatus(long accountId, int status, int progress);

    void loadMoreStatus(long mailboxId, int status, int progress, int count);

    /** Status 1 when a server search starts; at its end 0 with 101 (complete) or 100 (more). */
    void searchMessagesStatus(long accountId, int status, int progress, int resultCount);
}
