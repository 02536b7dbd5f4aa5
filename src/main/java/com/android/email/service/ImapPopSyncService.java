package com.android.email.service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;

import com.android.email.MessagingController;
import com.android.email.mail.Store;
import com.android.email.repository.AccountDao;
import com.android.email.repository.MailboxDao;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.AccountBean;
import com.android.emailcommon.provider.HostAuthBean;
import com.android.emailcommon.provider.MailboxBean;
import com.android.emailcommon.service.Request;
import com.android.emailcommon.service.abstractservice.AbstractSyncService;

public class ImapPopSyncService extends AbstractSyncService {
    /**
     * Starts true and is cleared only when the constructor finds no account or no receive host
     * auth.
     */
    public boolean hasHostAuth = true;
    public ContentResolver contentResolver;

    /**
     * Creates a sync service for the given mailbox
     *
     * @param _context passed to the superclass
     * @param _mailbox passed to the superclass
     */

    protected ImapPopSyncService(Context _context, MailboxBean _mailbox) {
        super(_context, _mailbox);

        contentResolver = _context.getContentResolver();
        // With no account there is nothing to check, so the host auth check is skipped.
        if (account == null) {
            hasHostAuth = false;
            return;
        }

        HostAuthBean recvAuth = account.mHostAuthRecv;
        if (recvAuth == null) {
            hasHostAuth = false;
        }

    }

    /**
     * @param prefix passed to the superclass
     */
    private ImapPopSyncService(String prefix) {
        super(prefix);
    }

    /**
     * Constructor used for validation
     */
    public ImapPopSyncService() {
        // Validation-only instance. This path sets no context, mailbox or content resolver.
        this("ControllerSyncService Validation");
    }

    /**
     * Create an ImapPopSyncService
     *
     * @param _context passed to the constructor
     * @param _mailbox passed to the constructor
     * @return the new service
     */
    public static ImapPopSyncService create(Context _context, MailboxBean _mailbox) {
        return new ImapPopSyncService(_context, _mailbox);
    }

    @Override
    public boolean canSync() {
        return false;
    }

    @Override
    public void performSync() {
    }

    /**
     * Stop this sync service.
     */
    @Override
    public void stop() {
        stopped = true;
    }

    @Override
    public void addRequest(Request req) {
        // Drops a request that equals one already queued, so duplicates do not pile up.
        if (requestQueue.contains(req)) return;
        super.addRequest(req);
    }

    @Override
    public Bundle validate(HostAuthBean hostAuth, Context context) {
        Bundle bundle = new Bundle();
        AccountBean account = new AccountBean();
        account.mHostAuthRecv = hostAuth;
        int code = MessagingException.NO_ERROR;
        try {
            Store.getStore(account, context).checkSettings();
        } catch (MessagingException e) {
            code = e.getExceptionType();
        }
        bundle.putInt("validate_result_code", code);
        return bundle;
    }

    public void runSyncLoop() {
        boolean first = true;
        // Runs at least once even with an empty queue. Later passes happen only while requests are
        // pending and the service is not stopped.
        while (!stopped && (first || hasPendingRequests())) {
            first = false;
            // We loop here until stopped or until we've processed all of our requests
            if (!waitForNetwork()) {
                logDebug("No connectivity in sync; finishing sync");
                // Zero is what lets run() write the sync status. A lost network therefore still
                // ends as a clean finish.
                syncResult = 0;
                return;
            }

            while (!requestQueue.isEmpty()) requestQueue.remove();
            // All queued requests were discarded just above; this one full mailbox sync serves
            // them all.
            int result = MessagingController.getInstance(context).synchronizeMailbox(account, mailbox);
            if (result != 0) {
                // The sync's result (1 unreachable, 2 login refused, 3 other) is the code
                // onSyncFinished acts on.
                syncResult = result;
                return;
            }
        }
        syncResult = 0;
    }

    /**
     * Prepares the sync thread and reloads the account and mailbox.
     *
     * @return false if the account, mailbox or receive host auth is missing
     */
    protected boolean initSync() {
        // Thread and tag are set together under the lock.
        synchronized (getLock()) {
            syncThread = Thread.currentThread();
            // Background priority, so sync work yields to foreground work.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            this.tag = syncThread.getName();
        }

        // Reloads by id, so account and mailbox must be non-null on entry. An account or mailbox
        // deleted since creation ends the sync here.
        account = AccountDao.getInstance(context).getById(account.mId);
        //检查账户，文件夹，用户名和密码在发起同步前
        if (account == null) {
            return false;
        } else if ((mailbox = ((MailboxBean) MailboxDao.getInstance(context).queryById(mailbox.mId))) == null) {
            return false;
        } else {
            if (account.mHostAuthRecv == null) {
                return false;
            } else
                return true;
        }
    }

    @Override
    public void run() {
        //设置同步线程
        if (!initSync()) {
            return;
        } else if (stopped) {
            return;
        }
        //同步主循环
        try {
            // Repeats only if lastSyncTime is nonzero after a pass, so something else must set it
            // while the loop runs. Any exception ends the loop.
            while (true) {
                try {
                    if (this.mailbox == null || this.account == null) break;
                    if (this.lastSyncTime != 0) {
                        logDebug("Looping for user request...");
                        this.lastSyncTime = 0;
                    }
                    runSyncLoop();
                    if (this.lastSyncTime == 0) break;
                } catch (Exception e) {
                    logError("Uncaught exception in ImapPopSyncService", e);
                    break;
                }
            }
        } finally {
            // Runs even when the loop broke on an error, so the service always hears that this
            // sync ended.
            ImapPopService.onSyncFinished(this);
            if (!stopped) {
                logDebug("Sync finished");

                // Status is written only when the sync was not stopped and syncResult is still
                // zero.
                if (syncResult == 0) {
                    ContentValues values = new ContentValues();
                    values.put("syncTime", System.currentTimeMillis());
                    // With syncStatus 2 and errorCount 1 this stores "S2:0:1".
                    values.put("syncStatus", "S" + this.syncStatus + ":0:" + this.errorCount);
                    MailboxDao.getInstance(this.context).updateValues(this.mailboxId, values);
                }
            }

            ImapPopService.kick("sync finished");
        }
    }


}
