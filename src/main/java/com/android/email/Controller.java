/*
 * Carries out what the screens ask of the mail. Flag changes, moves and deletions run on
 * EmailAsyncTask through the observing MessageDao, and report then posts the outcome to a
 * LegacyResultCallback, a Runnable, or both, on the main thread. Syncs, searches, sends and
 * attachment loads go to the IEmailService that getServiceForAccount picks, handing it the one
 * shared Controller$ServiceCallback. That callback reads context, handler and resultCallbacks from
 * this class to reach the registered listeners. getInstance keeps a single Controller per process,
 * bound to the application context.
 */
package com.android.email;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.email.activity.LegacyResultCallback;
import com.android.email.repository.AccountDao;
import com.android.email.repository.DeletedMessageDao;
import com.android.email.repository.HostAuthDao;
import com.android.email.repository.MailboxDao;
import com.android.email.repository.MessageDao;
import com.android.email.repository.UpdatedMessageDao;
import com.android.email.service.EmailServiceUtils;
import com.android.emailcommon.provider.AccountBean;
import com.android.emailcommon.provider.MailboxBean;
import com.android.emailcommon.provider.MessageBean;
import com.android.emailcommon.service.IEmailService;
import com.android.emailcommon.service.SearchParams;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.exchange.adapter.AbstractSyncAdapter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * What the screens ask of the mail: message changes, which are written to the database at once
 * (the services carry them to the server), and syncs, searches and sends, which go to the mail
 * service of the account. The services' results reach the registered Controller$Result
 * listeners on the main thread.
 */
public class Controller {
    /**
     * Created lazily by getInstance, under the class lock.
     */
    private static Controller instance;

    /**
     * Always the application context, so the singleton keeps no Activity alive.
     */
    final Context context;
    /**
     * Main-looper handler, shared with Controller$ServiceCallback for listener results and used by
     * report for LegacyResultCallback outcomes.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Guarded by synchronizing on the list itself; Controller$ServiceCallback copies it under that
     * lock before calling the listeners.
     */
    final ArrayList<Controller$Result> resultCallbacks = new ArrayList<Controller$Result>();
    private final Controller$ServiceCallback serviceCallback = new Controller$ServiceCallback(this);

    private Controller(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so that two first callers cannot make two instances; contexts passed in later
     * calls are ignored.
     */
    public static synchronized Controller getInstance(Context context) {
        if (instance == null) {
            instance = new Controller(context);
        }
        return instance;
    }

    /**
     * Registering the same listener twice has no effect, so it is called once per report.
     */
    public void addResultCallback(Controller$Result callback) {
        synchronized (resultCallbacks) {
            if (!resultCallbacks.contains(callback)) {
                resultCallbacks.add(callback);
            }
        }
    }

    /**
     * Removing a listener that is not registered does nothing.
     */
    public void removeResultCallback(Controller$Result callback) {
        synchronized (resultCallbacks) {
            resultCallbacks.remove(callback);
        }
    }

    /** The mail service of the account: Exchange for EAS accounts, else IMAP/POP. */
    IEmailService getServiceForAccount(long accountId) {
        // An id with no account row falls through to the IMAP/POP service, as every non-EAS
        // account does.
        AccountBean account = AccountDao.getInstance(context).getById(accountId);
        if (account != null && account.isEasAccount()) {
            return EmailServiceUtils.getExchangeService(context, serviceCallback);
        }
        return EmailServiceUtils.getImapPopService(context, serviceCallback);
    }

    /** Syncs the account's list of mailboxes (and its inbox). */
    public void updateMailboxList(long accountId) {
        getServiceForAccount(accountId).syncAccount(accountId);
    }

    public void updateMailbox(long accountId, long mailboxId, boolean userRequest) {
        getServiceForAccount(accountId).startSync(mailboxId, userRequest);
    }

    /** Shows more of the mailbox's older messages. */
    public void loadMoreMessages(long accountId, long mailboxId) {
        getServiceForAccount(accountId).loadMore(mailboxId);
    }

    /** Searches the server; the results land in the account's search mailbox. */
    public void searchMessages(long accountId, SearchParams params) {
        // The callback handle is taken from the params themselves.
        getServiceForAccount(accountId).searchMessages(accountId, params, params.mCallbackHandle);
    }

    /** Sends what waits in the account's outbox, failed messages included. */
    public void sendPendingMessages(long accountId) {
        getServiceForAccount(accountId).sendOutbox(accountId);
    }

    public void loadAttachment(long accountId, long attachmentId, boolean background) {
        getServiceForAccount(accountId).loadAttachment(attachmentId, background);
    }

    MessageDao getMessageDao() {
        // The observing instance records each change for the services to send to the server.
        return MessageDao.getInstance(context, true);
    }

    /**
     * The update runs off the main thread; callback gets RESULT_SUCCESS only if at least one row
     * changed.
     */
    public void setMessagesRead(List<Long> ids, boolean isRead, LegacyResultCallback callback) {
        updateColumn(ids, "flagRead", isRead, callback, null);
    }

    /**
     * The flag write runs on EmailAsyncTask, while the message lookup and the sync request run on
     * the calling thread. A message not found means no sync.
     */
    public void setMessageRead(long messageId, boolean isRead, boolean syncNow) {
        List<Long> ids = new ArrayList<Long>();
        ids.add(messageId);
        updateColumn(ids, "flagRead", isRead, null, null);
        if (syncNow) {
            MessageBean message = (MessageBean) getMessageDao().queryById(messageId);
            if (message != null) {
                // false marks this as a sync not asked for by the user.
                updateMailbox(message.getAccountId(), message.getMailboxId(), false);
            }
        }
    }

    public void setMessagesFavorite(List<Long> ids, boolean isFavorite,
            LegacyResultCallback callback) {
        updateColumn(ids, "flagFavorite", isFavorite, callback, null);
    }

    /**
     * The Runnable runs on the main thread after the write, on success and failure alike.
     */
    public void setMessagesFavorite(List<Long> ids, boolean isFavorite, Runnable done) {
        updateColumn(ids, "flagFavorite", isFavorite, null, done);
    }

    /** Records the meeting reply chosen: 1 accept, 2 tentative, 3 decline. */
    public void setMessageReplyFlag(final long messageId, final int flag) {
        EmailAsyncTask.runAsync(new Runnable() {
            @Override
            public void run() {
                // A message that no longer exists leaves nothing to change.
                MessageBean message = (MessageBean) getMessageDao().queryById(messageId);
                if (message == null) {
                    return;
                }
                // All three outgoing meeting bits are cleared first, so at most one stays set. For
                // example, flags with ACCEPT set and flag 3 end with only DECLINE set. A flag
                // outside 1 to 3 just clears them.
                int flags = message.mFlags & ~(MessageBean.FLAG_OUTGOING_MEETING_ACCEPT
                        | MessageBean.FLAG_OUTGOING_MEETING_TENTATIVE
                        | MessageBean.FLAG_OUTGOING_MEETING_DECLINE);
                if (flag == 1) {
                    flags |= MessageBean.FLAG_OUTGOING_MEETING_ACCEPT;
                } else if (flag == 2) {
                    flags |= MessageBean.FLAG_OUTGOING_MEETING_TENTATIVE;
                } else if (flag == 3) {
                    flags |= MessageBean.FLAG_OUTGOING_MEETING_DECLINE;
                }
                // Written through the observing DAO, so the new flags are recorded for the
                // service.
                getMessageDao().updateColumn(messageId, "flags", flags);
            }
        });
    }

    private void updateColumn(final List<Long> ids, final String column, final boolean value,
            final LegacyResultCallback callback, final Runnable done) {
        // Shared by the read and favorite setters. Success means the count is above 0, so a list
        // whose ids all no longer exist reports failure.
        EmailAsyncTask.runAsync(new Runnable() {
            @Override
            public void run() {
                // The DAO takes an empty list for every row; no message is named, none changes.
                int count = ids.isEmpty() ? 0
                        : getMessageDao().updateColumnByIds(ids, column, value);
                report(callback, done, count > 0);
            }
        });
    }

    public void moveMessages(List<Long> ids, long mailboxId, LegacyResultCallback callback) {
        move(ids, mailboxId, callback, null);
    }

    public void moveMessages(List<Long> ids, long mailboxId, Runnable done) {
        move(ids, mailboxId, null, done);
    }

    private void move(final List<Long> ids, final long mailboxId,
            final LegacyResultCallback callback, final Runnable done) {
        EmailAsyncTask.runAsync(new Runnable() {
            @Override
            public void run() {
                // The && chain stops at the first false test. An empty list or a missing target
                // mailbox therefore reports failure without touching any message. Otherwise
                // success needs at least one mailboxKey to change.
                boolean ok = !ids.isEmpty()
                        && MailboxDao.getInstance(context).queryById(mailboxId) != null
                        && getMessageDao().updateColumnByIds(ids, "mailboxKey", mailboxId) > 0;
                report(callback, done, ok);
            }
        });
    }

    public void deleteMessage(long messageId, Runnable done) {
        List<Long> ids = new ArrayList<Long>();
        ids.add(messageId);
        delete(ids, null, done);
    }

    public void deleteMessages(List<Long> ids, LegacyResultCallback callback) {
        delete(ids, callback, null);
    }

    /**
     * Moves the messages to their account's trash; those already in the trash, or of an account
     * without one, are deleted.
     */
    private void delete(final List<Long> ids, final LegacyResultCallback callback,
            final Runnable done) {
        EmailAsyncTask.runAsync(new Runnable() {
            @Override
            public void run() {
                // Starts true and is ANDed for each message, so one failed row makes the whole
                // report a failure while the remaining messages are still handled.
                boolean ok = true;
                MessageDao dao = getMessageDao();
                List<MessageBean> messages = dao.queryByIds(ids);
                // A null result from queryByIds loops over nothing but is reported as failure at
                // the end. An empty result, by contrast, reports success.
                for (MessageBean message : messages == null ? new ArrayList<MessageBean>() : messages) {
                    MailboxBean mailbox = (MailboxBean) MailboxDao.getInstance(context)
                            .queryById(message.getMailboxId());
                    MailboxBean trash = MailboxDao.getInstance(context)
                            .findByAccountAndType(message.mAccount, 6);
                    try {
                        // A message whose mailbox row is missing, whose account has no type 6
                        // mailbox, or that already sits in one is deleted outright. Every other
                        // message only has its mailboxKey pointed at the trash.
                        if (trash == null || mailbox == null || mailbox.mType == 6) {
                            ok &= dao.deleteRecordById(message.mId) > 0;
                        } else {
                            ok &= dao.updateColumn(message.mId, "mailboxKey", trash.mId) > 0;
                        }
                    } catch (SQLException e) {
                        // The failure is recorded and the loop goes on with the next message.
                        ok = false;
                    }
                }
                report(callback, done, ok && messages != null);
            }
        });
    }

    /**
     * Posts to the main thread. callback and done may each be null; done runs after callback,
     * whatever the outcome.
     */
    void report(final LegacyResultCallback callback, final Runnable done, final boolean ok) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResult(ok ? LegacyResultCallback.RESULT_SUCCESS
                            : LegacyResultCallback.RESULT_FAILURE);
                }
                if (done != null) {
                    done.run();
                }
            }
        });
    }

    /** Drops the server search results the account's message list loaded. */
    public void releaseAccount(final long accountId) {
        // Finds the account's type 8 mailbox using a bare AccountBean that holds only the id, and
        // deletes its messages. The mailbox row itself stays.
        EmailAsyncTask.runAsync(new Runnable() {
            @Override
            public void run() {
                AccountBean account = new AccountBean();
                account.mId = accountId;
                MailboxBean search = MailboxDao.getInstance(context).findByAccountAndType(account, 8);
                if (search != null) {
                    // Uses the non-observing DAO, so dropping these local copies is not recorded
                    // as a change to send to the server.
                    MessageDao.getInstance(context, false).deleteByMailbox(search.mId);
                }
            }
        });
    }

    public void deleteAccount(long accountId, Context context) {
        deleteAccount(accountId);
    }

    /**
     * Deletes the account with its messages, mailboxes and server settings, at once; the services
     * stop its syncs when they see it gone. An Exchange account's Android account goes too, and
     * the device's providers drop its calendar and contacts with it.
     */
    public void deleteAccount(long accountId) {
        // Runs on the caller's thread, unlike the message operations above.
        AccountDao accountDao = AccountDao.getInstance(context);
        AccountBean account = accountDao.getById(accountId);
        if (account == null) {
            // An unknown account id does nothing.
            return;
        }
        MessageDao.getInstance(context, false).deleteByAccount(accountId);
        // The mailbox list must be read before MailboxDao.deleteByAccount below, since it supplies
        // the ids whose pending updated and deleted records are removed.
        for (Object mailbox : MailboxDao.getInstance(context).listByAccount(accountId)) {
            UpdatedMessageDao.getInstance(context).deleteByMailboxId(((MailboxBean) mailbox).mId);
            DeletedMessageDao.getInstance(context).deleteByMailboxId(((MailboxBean) mailbox).mId);
        }
        MailboxDao.getInstance(context).deleteByAccount(accountId);
        // Only these deletes declare SQLException. A failure is printed, and the Android account
        // removal below still runs.
        try {
            accountDao.deleteRecordById(accountId);
            if (account.mHostAuthRecv != null) {
                HostAuthDao.getInstance(context).deleteRecordById(account.mHostAuthRecv.mId);
            }
            if (account.mHostAuthSend != null) {
                HostAuthDao.getInstance(context).deleteRecordById(account.mHostAuthSend.mId);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The account loaded before deletion still supplies the address; the Android account is
        // matched by that address and the Exchange account type.
        if (account.isEasAccount()) {
            AccountManager.get(context).removeAccountExplicitly(
                    new Account(account.mEmailAddress, AbstractSyncAdapter.ACCOUNT_TYPE));
        }
    }
}
