/*
 * Adapts the mail services' IEmailServiceCallback reports into Controller$Result calls. Each
 * report handler first resolves what the listeners need: an account id from a mailbox or message
 * row, or the search mailbox id. Then deliver posts a closure to the Controller's main-thread
 * handler, which runs it on a snapshot of the Controller's registered listeners. toException and
 * toProgress turn a service status into the exception and progress that Controller$Result expects.
 * The only state is the owning Controller, whose context, handler and listener list this class
 * reads.
 */
package com.android.email;

import com.android.email.repository.MailboxDao;
import com.android.email.repository.MessageDao;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.AccountBean;
import com.android.emailcommon.provider.MailboxBean;
import com.android.emailcommon.provider.MessageBean;
import com.android.emailcommon.service.IEmailServiceCallback;

import java.util.ArrayList;

/**
 * Turns the services' status reports into Controller$Result calls on the main thread. Status 1
 * (started) is progress 0, status 0 (done) progress 100; any other status is a failure: 2 a login
 * refused, 32 a connection error.
 */
class Controller$ServiceCallback implements IEmailServiceCallback {
    /**
     * The owner: its context serves the database lookups, and its handler and resultCallbacks
     * serve delivery.
     */
    final Controller controller;

    Controller$ServiceCallback(Controller controller) {
        this.controller = controller;
    }

    /**
     * Statuses 0 and 1 give null, which listeners read as success or still running. Status 32
     * gives an IOERROR exception and 2 gives AUTHENTICATION_FAILED. Any other status, such as 16,
     * gives UNSPECIFIED_EXCEPTION, with the message "status 16".
     */
    static MessagingException toException(int status) {
        if (status == 0 || status == 1) {
            return null;
        }
        return new MessagingException(status == 32 ? MessagingException.IOERROR
                : status == 2 ? MessagingException.AUTHENTICATION_FAILED
                : MessagingException.UNSPECIFIED_EXCEPTION, "status " + status);
    }

    /**
     * Status 0 forces 100 and status 1 forces 0, whatever progress the service sent. For a failure
     * such as status 32 with progress 0, the service's own value passes through, so 0.
     */
    static int toProgress(int status, int progress) {
        return status == 0 ? 100 : status == 1 ? 0 : progress;
    }

    /**
     * Returns -1 when no mailbox row has that id, so listeners are still called, with an account
     * id of -1.
     */
    private long accountOfMailbox(long mailboxId) {
        MailboxBean mailbox = (MailboxBean) MailboxDao.getInstance(controller.context).queryById(mailboxId);
        return mailbox == null ? -1 : mailbox.getAccountId();
    }

    /**
     * As accountOfMailbox, for a message row; a missing row gives -1.
     */
    private long accountOfMessage(long messageId) {
        MessageBean message = (MessageBean) MessageDao.getInstance(controller.context, false)
                .queryById(messageId);
        return message == null ? -1 : message.getAccountId();
    }

    /**
     * One listener call with its arguments already captured, so deliver can repeat it for each
     * listener.
     */
    private interface Call {
        void on(Controller$Result result);
    }

    /**
     * Posting makes every listener run on the main looper, whatever thread the service reports
     * from.
     */
    private void deliver(final Call call) {
        controller.handler.post(new Runnable() {
            @Override
            public void run() {
                ArrayList<Controller$Result> results;
                // The copy is taken under the same lock that addResultCallback and
                // removeResultCallback use. A listener that adds or removes a listener during its
                // call therefore changes the list, not the loop over the copy.
                synchronized (controller.resultCallbacks) {
                    results = new ArrayList<Controller$Result>(controller.resultCallbacks);
                }
                for (Controller$Result result : results) {
                    call.on(result);
                }
            }
        });
    }

    /**
     * The account lookup runs here, on the reporting thread, before posting, so the main thread
     * does no database read.
     */
    @Override
    public void loadAttachmentStatus(final long messageId, final long attachmentId,
            final int status, final int progress) {
        final long accountId = accountOfMessage(messageId);
        deliver(new Call() {
            public void on(Controller$Result r) {
                r.loadAttachmentStatus(toException(status), accountId, messageId,
                        toProgress(status, progress), attachmentId);
            }
        });
    }

    @Override
    public void sendMessageStatus(final long messageId, String subject, final int status,
            final int progress) {
        final long accountId = accountOfMessage(messageId);
        deliver(new Call() {
            public void on(Controller$Result r) {
                r.sendMessageStatus(toException(status), accountId, toProgress(status, progress));
            }
        });
    }

    /**
     * The account id comes with the report, so no lookup is needed; toFolderType is always passed
     * as -1.
     */
    @Override
    public void syncMailboxListStatus(final long accountId, final int status, final int progress) {
        deliver(new Call() {
            public void on(Controller$Result r) {
                r.syncMailboxListStatus(toException(status), accountId, -1, toProgress(status, progress));
            }
        });
    }

    @Override
    public void syncMailboxStatus(final long mailboxId, final int status, final int progress) {
        final long accountId = accountOfMailbox(mailboxId);
        deliver(new Call() {
            public void on(Controller$Result r) {
                r.syncMailboxStatus(toException(status), accountId, mailboxId,
                        toProgress(status, progress));
            }
        });
    }

    /**
     * A whole-message load is reported as an attachment load with attachment id -1, so listeners
     * tell the two apart by that id.
     */
    @Override
    public void loadMessageStatus(final long messageId, final int status, final int progress) {
        final long accountId = accountOfMessage(messageId);
        deliver(new Call() {
            public void on(Controller$Result r) {
                r.loadAttachmentStatus(toException(status), accountId, messageId,
                        toProgress(status, progress), -1);
            }
        });
    }

    /**
     * An account sync reaches listeners as a mailbox-list sync of that account.
     */
    @Override
    public void syncAccountStatus(long accountId, int status, int progress) {
        syncMailboxListStatus(accountId, status, progress);
    }

    /**
     * The count is dropped; listeners see an ordinary sync of that mailbox.
     */
    @Override
    public void loadMoreStatus(long mailboxId, int status, int progress, int count) {
        syncMailboxStatus(mailboxId, status, progress);
    }

    @Override
    public void searchMessagesStatus(final long accountId, final int status, final int progress,
            final int resultCount) {
        AccountBean account = new AccountBean();
        account.mId = accountId;
        // A bare AccountBean holding only the id is enough for the type 8 lookup. If the account
        // has no such mailbox, -1 is sent.
        MailboxBean search = MailboxDao.getInstance(controller.context).findByAccountAndType(account, 8);
        final long searchMailboxId = search == null ? -1 : search.mId;
        deliver(new Call() {
            public void on(Controller$Result r) {
                // Progress here is 0 only for status 1 and 100 for everything else, failures
                // included. The service's progress value only decides completeness: complete is
                // true just when it equals 101. No message ids are passed.
                r.searchMessagesStatus(toException(status), accountId, searchMailboxId,
                        status == 1 ? 0 : 100, resultCount, null, progress == 101);
            }
        });
    }
}
