/*
 * Runs a background loop that decides which mailboxes of the EAS accounts need a sync and starts
 * an EasSyncService thread for each. Running syncs are tracked in syncServices and failures in
 * syncErrors, with the static lock guarding the map. onStartCommand starts the loop thread, which
 * registers database, connectivity and calendar observers, then alternates waitForConnectivity
 * with checkMailboxes and sleeps until the next due time or a kick. requestSync either starts a
 * sync or marks a running one for another pass; onSyncFinished removes it, records its error hold,
 * updates the UI status and callbacks, and kicks the loop. onDestroy sets stopRequested and
 * interrupts the thread, whose tearDown stops the syncs and unregisters the observers.
 */
package com.android.exchange;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.util.Log;

import com.android.email.database.DatabaseObserver;
import com.android.email.repository.AccountDao;
import com.android.email.repository.AttachmentDao;
import com.android.email.repository.DeletedMessageDao;
import com.android.email.repository.MailboxDao;
import com.android.email.repository.MessageDao;
import com.android.email.repository.UpdatedMessageDao;
import com.android.emailcommon.provider.AccountBean;
import com.android.emailcommon.provider.AttachmentBean;
import com.android.emailcommon.provider.HostAuthBean;
import com.android.emailcommon.provider.MailboxBean;
import com.android.emailcommon.provider.MessageBean;
import com.android.emailcommon.service.EmailServiceCallbackGroupHandler;
import com.android.emailcommon.service.IEmailServiceCallback;
import com.android.emailcommon.service.Request;
import com.android.emailcommon.service.SearchParams;
import com.android.emailcommon.service.abstractservice.AbstractEmailService;
import com.android.emailcommon.service.abstractservice.AbstractEmailService$ConnectivityReceiver;
import com.android.emailcommon.service.abstractservice.AbstractSyncService;
import com.android.exchange.observer.EasAccountDaoObserver;
import com.android.exchange.observer.EasCalendarObserver;
import com.android.exchange.observer.EasMailboxDaoObserver;
import com.android.exchange.observer.EasSynedMessageDaoObserver;
import com.android.exchange.utility.FileLogger;
import com.android.exchange.utility.SyncError;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The Exchange service: keeps the EAS accounts' mailboxes in sync. Its loop starts an
 * EasSyncService thread for each account mailbox (FolderSync and Ping), for push folders not yet
 * synced, for folders whose interval is due and for outboxes with mail to send; Ping results,
 * local changes (EasSyncAlarmReceiver) and the UI request further syncs. The callbacks the
 * proxies hand it are told when each mailbox sync starts and ends.
 */
public class ExchangeService extends AbstractEmailService implements Runnable {
    private static final String TAG = "ExchangeService";
    /**
     * Set while the loop thread runs and cleared in tearDown; the static entry points do nothing
     * while it is null.
     */
    static ExchangeService instance = null;
    static Thread serviceThread = null;
    /**
     * Volatile so the loop and requestSync see onDestroy's request without holding lock.
     */
    static volatile boolean stopRequested = false;
    /**
     * Guards syncServices and the thread fields; sync threads take it too, in onSyncFinished.
     */
    public static final Object lock = new Object();
    /** The UI's last-sync result for each EasSyncService exit status (as ImapPopService gives). */
    private static final int[] UI_RESULTS = {0, 1, 2, 5, 3};
    /**
     * Static, so callbacks added through setCallback outlive a service instance; setCallback
     * rejects duplicates.
     */
    private static final ArrayList callbacks = new ArrayList();
    private static final EmailServiceCallbackGroupHandler callbackHandler =
            new EmailServiceCallbackGroupHandler(callbacks);

    private final Handler handler = new Handler();
    private DatabaseObserver accountObserver;
    private DatabaseObserver mailboxObserver;
    private DatabaseObserver syncedMessageObserver;
    /**
     * One observer per account id; registerCalendarObserver swaps out the previous one.
     */
    private final HashMap<Long, EasCalendarObserver> calendarObservers =
            new HashMap<Long, EasCalendarObserver>();

    public static ExchangeService getInstance() {
        return instance;
    }

    public static void log(String str) {
        if (Eas.DEBUG_LOG) {
            Log.d(TAG, str);
        }
        if (Eas.FILE_LOG) {
            FileLogger.log(TAG, str);
        }
    }

    public static void alwaysLog(String str) {
        Log.i(TAG, str);
        if (Eas.FILE_LOG) {
            FileLogger.log(TAG, str);
        }
    }

    /** Wakes the service loop to look at the mailboxes again. */
    public static void kick(String reason) {
        // instance is read once, so a concurrent tearDown clearing it cannot cause a call on null.
        ExchangeService service = instance;
        if (service != null) {
            log("Kick: " + reason);
            service.signalWork(reason);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        synchronized (lock) {
            // Only one loop thread: while one is alive, repeated start commands do nothing, and
            // with no EAS accounts the service stops itself.
            if (serviceThread == null || !serviceThread.isAlive()) {
                if (AccountDao.getInstance(this).getEasAccounts().isEmpty()) {
                    stopSelf();
                } else {
                    instance = this;
                    stopRequested = false;
                    serviceThread = new Thread(this, TAG);
                    serviceThread.start();
                }
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        synchronized (lock) {
            if (serviceThread != null) {
                // The flag stops the loop at its next check, and the interrupt breaks a wait so
                // run ends through tearDown.
                stopRequested = true;
                serviceThread.interrupt();
            }
        }
    }

    @Override
    public void run() {
        synchronized (lock) {
            contentResolver = getContentResolver();
            accountObserver = new EasAccountDaoObserver(this, handler);
            AccountDao.getInstance(this).registerObserver(accountObserver);
            mailboxObserver = new EasMailboxDaoObserver();
            MailboxDao.getInstance(this).registerObserver(mailboxObserver);
            syncedMessageObserver = new EasSynedMessageDaoObserver(this, handler);
            UpdatedMessageDao.getInstance(this).registerObserver(syncedMessageObserver);
            DeletedMessageDao.getInstance(this).registerObserver(syncedMessageObserver);
            connectivityReceiver = new AbstractEmailService$ConnectivityReceiver(this);
            registerReceiver(connectivityReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            // registerCalendarObserver needs instance, which onStartCommand set before starting
            // this thread.
            for (AccountBean account : accounts) {
                registerCalendarObserver(account);
            }
        }
        try {
            while (!stopRequested) {
                // Blocks while there is no network, so mailbox checks only run when online.
                waitForConnectivity();
                long nextWait = checkMailboxes();
                synchronized (this) {
                    // When wakeRequested is already set the loop goes round without sleeping; it
                    // is cleared after every round.
                    if (!wakeRequested && !stopRequested) {
                        wait(nextWait);
                    }
                    wakeRequested = false;
                }
            }
        } catch (InterruptedException e) {
            log("ExchangeService interrupted");
        } finally {
            tearDown();
        }
    }

    private void waitForConnectivity() throws InterruptedException {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // While offline, running syncs are stopped and the check repeats after up to 10 minutes
        // (600000 ms), or sooner when syncLock is notified.
        while (!stopRequested && cm.getActiveNetworkInfo() == null) {
            stopAllSyncs();
            synchronized (syncLock) {
                syncLock.wait(600000L);
            }
        }
    }

    /** Starts the syncs that are due; returns how long the loop may sleep. */
    private long checkMailboxes() {
        // Default sleep of 30 minutes, shortened by the earliest due interval or error hold.
        long nextWait = 30 * 60000L;
        long now = System.currentTimeMillis();
        List<MailboxBean> boxes = new ArrayList<MailboxBean>();
        // Mailboxes are collected under the accounts lock and handled outside it; accounts on
        // security hold get no syncs.
        synchronized (accounts) {
            for (AccountBean account : accounts) {
                if (!account.isSecurityHold()) {
                    boxes.addAll(MailboxDao.getInstance(this).listByAccount(account.mId));
                }
            }
        }
        for (MailboxBean box : boxes) {
            synchronized (lock) {
                // A mailbox that already has a running sync is skipped.
                if (syncServices.containsKey(box.mId)) {
                    continue;
                }
            }
            SyncError error = syncErrors.get(box.mId);
            // A fatal error blocks the mailbox until it is cleared, any other error until
            // holdEndTime; e.g. a hold ending in 90 seconds caps nextWait at 90000 ms.
            if (error != null && (error.fatal || now < error.holdEndTime)) {
                if (!error.fatal) {
                    nextWait = Math.min(nextWait, error.holdEndTime - now);
                }
                continue;
            }
            // Started at once: each account mailbox (type 68), an outbox with pending mail, and a
            // push folder with no key yet, which pingLoop cannot ping.
            if (box.mType == 68
                    || box.mType == 4 && !MessageDao.getInstance(this, false).getPendingMessages(box.mId).isEmpty()
                    || box.mSyncInterval == AccountBean.CHECK_INTERVAL_PUSH && (box.mSyncKey == null || box.mSyncKey.equals("0"))) {
                requestSync(box, 1, null);
            } else if (box.mSyncInterval > 0 && box.mType < 64) {
                // E.g. a 15-minute interval last synced 10 minutes ago gives 900000 - 600000 =
                // 300000 ms to wait.
                long toNextSync = box.mSyncInterval * 60000L - (now - box.mSyncTime);
                if (toNextSync <= 0) {
                    requestSync(box, 1, null);
                } else {
                    nextWait = Math.min(nextWait, toNextSync);
                }
            }
        }
        // At least one second, so a hold ending right now cannot spin the loop.
        return Math.max(nextWait, 1000L);
    }

    /** Starts a sync of the mailbox, or has a running one go over it again. */
    public static void requestSync(MailboxBean mailbox, int reason, Request req) {
        ExchangeService service = instance;
        if (service == null || mailbox == null || stopRequested) {
            return;
        }
        synchronized (lock) {
            AbstractSyncService running = service.syncServices.get(mailbox.mId);
            if (running != null) {
                // A running sync is not restarted; lastSyncTime makes its run loop go another
                // pass.
                running.lastSyncTime = System.currentTimeMillis();
                return;
            }
            EasSyncService sync = new EasSyncService(service, mailbox);
            // Mailboxes whose account is missing or not EAS get no thread.
            if (!sync.canSync()) {
                return;
            }
            if (req != null) {
                sync.addRequest(req);
            }
            // Starting a sync clears the mailbox's error hold; onSyncFinished records a new one if
            // it fails.
            service.syncErrors.remove(mailbox.mId);
            service.syncServices.put(mailbox.mId, sync);
            // Reasons 6 and 7 (startSync, syncAccount, loadMore) give UI status 1, and lower
            // reasons (the loop, Ping) give 8.
            service.setUiSyncStatus(mailbox.mId, reason >= 6 ? 1 : 8);
            callbackHandler.syncMailboxStatus(mailbox.mId, 1, 0);
            // The thread name becomes the sync's log tag in EasSyncService.run.
            new Thread(sync, mailbox.mDisplayName + "[" + sync.account.mDisplayName + "]").start();
        }
    }

    /** Watches the account's calendar row (its sync switch) in place of an older watcher. */
    public static void registerCalendarObserver(AccountBean account) {
        ExchangeService service = instance;
        if (service == null) {
            return;
        }
        synchronized (service.calendarObservers) {
            EasCalendarObserver observer = new EasCalendarObserver(service, service.handler, account);
            // The new observer is put into the map before the old one is unregistered and the new
            // one registered.
            EasCalendarObserver old = service.calendarObservers.put(account.mId, observer);
            if (old != null) {
                service.getContentResolver().unregisterContentObserver(old);
            }
            // Registered on the calendars URI with notifyForDescendants false.
            service.getContentResolver().registerContentObserver(CalendarContract.Calendars.CONTENT_URI,
                    false, observer);
        }
    }

    /** Records how a mailbox sync ended: errors hold the mailbox, an I/O error only for a while. */
    static void onSyncFinished(EasSyncService sync) {
        ExchangeService service = instance;
        if (service == null) {
            return;
        }
        synchronized (lock) {
            long mailboxId = sync.mailboxId;
            // A sync no longer in the map, e.g. one removed by restartAccountSync, returns without
            // any update.
            if (service.syncServices.get(mailboxId) != sync) {
                return;
            }
            service.syncServices.remove(mailboxId);
            SyncError error = service.syncErrors.get(mailboxId);
            // Success clears the hold, and a repeated I/O error escalates the existing one; a
            // first I/O error or any other status records a new SyncError, whose boolean is true
            // for every status but EXIT_IO_ERROR.
            if (sync.exitStatus == EasSyncService.EXIT_DONE) {
                service.syncErrors.remove(mailboxId);
            } else if (sync.exitStatus == EasSyncService.EXIT_IO_ERROR && error != null) {
                error.escalate();
            } else {
                service.syncErrors.put(mailboxId, new SyncError(sync.exitStatus,
                        sync.exitStatus != EasSyncService.EXIT_IO_ERROR));
            }
            service.setUiSyncStatus(mailboxId, 0);
            // UI_RESULTS has an entry for each of the five exit statuses.
            service.setUiLastSyncResult(mailboxId, UI_RESULTS[sync.exitStatus]);
            boolean done = sync.exitStatus == EasSyncService.EXIT_DONE;
            callbackHandler.syncMailboxStatus(mailboxId, done ? 0 : 32, done ? 100 : 0);
        }
        // Kicked outside the lock so the loop looks again for due work, such as a request that
        // arrived during the sync.
        kick("sync finished");
    }

    public static void stopMailboxSync(long mailboxId) {
        ExchangeService service = instance;
        if (service != null) {
            synchronized (lock) {
                AbstractSyncService sync = service.syncServices.get(mailboxId);
                if (sync != null) {
                    // For an EasSyncService, stop disconnects the pending request; the interrupt
                    // also breaks sleeps such as pingLoop's 5-second wait.
                    sync.stop();
                    if (sync.syncThread != null) {
                        sync.syncThread.interrupt();
                    }
                }
            }
        }
    }

    private void stopAllSyncs() {
        synchronized (lock) {
            // Iterates over a copy of the keys; stopMailboxSync takes lock again, which Java
            // allows on the same thread.
            for (Long mailboxId : new ArrayList<Long>(syncServices.keySet())) {
                stopMailboxSync(mailboxId);
            }
        }
    }

    @Override
    public void restartAccountSync(long accountId, boolean force) {
        synchronized (lock) {
            for (Long id : new ArrayList<Long>(syncServices.keySet())) {
                AbstractSyncService sync = syncServices.get(id);
                // Without force, the account mailbox (type 68) keeps running; the others are
                // removed at once, so onSyncFinished ignores their end and the loop can start them
                // again.
                if (sync.account != null && sync.account.mId == accountId
                        && (force || sync.mailbox.mType != 68)) {
                    stopMailboxSync(id);
                    syncServices.remove(id);
                }
            }
        }
    }

    /** A security hold of the account was released: drop its holds of that kind and resume. */
    public void handleAccountChange(Context context, int reason, AccountBean account) {
        for (MailboxBean box : (List<MailboxBean>) MailboxDao.getInstance(context).listByAccount(account.mId)) {
            SyncError error = syncErrors.get(box.mId);
            // Only holds with a matching reason are dropped; holds recorded for other reasons
            // stay.
            if (error != null && error.reason == reason) {
                syncErrors.remove(box.mId);
            }
        }
        kick("security release");
    }

    /** Stops the syncs of accounts that are gone, before the account list is reloaded. */
    public void reconcileAccounts() {
        synchronized (accounts) {
            for (AccountBean account : accounts) {
                // An account gone from the database has each of its syncs stopped, the account
                // mailbox included (force).
                if (AccountDao.getInstance(this).getById(account.mId) == null) {
                    restartAccountSync(account.mId, true);
                }
            }
        }
    }

    private void tearDown() {
        synchronized (lock) {
            // Runs under lock after the loop ends; clearing instance makes later static calls such
            // as requestSync and kick do nothing.
            stopAllSyncs();
            if (connectivityReceiver != null) {
                unregisterReceiver(connectivityReceiver);
                connectivityReceiver = null;
            }
            AccountDao.getInstance(this).unregisterObserver(accountObserver);
            MailboxDao.getInstance(this).unregisterObserver(mailboxObserver);
            UpdatedMessageDao.getInstance(this).unregisterObserver(syncedMessageObserver);
            DeletedMessageDao.getInstance(this).unregisterObserver(syncedMessageObserver);
            for (EasCalendarObserver observer : calendarObservers.values()) {
                getContentResolver().unregisterContentObserver(observer);
            }
            instance = null;
            serviceThread = null;
            alwaysLog("ExchangeService stopped");
        }
    }

    // ------------------------------------------------------------------ IEmailService

    @Override
    public void setCallback(IEmailServiceCallback callback) {
        // Duplicates are ignored, so one callback is not notified twice.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    @Override
    public void stopSync(long mailboxId) {
        stopMailboxSync(mailboxId);
    }

    @Override
    public void syncAccount(long accountId) {
        // A bare AccountBean with only the id is passed to findByAccountAndType to find the type-0
        // mailbox, which is requested with reason 6.
        AccountBean account = new AccountBean();
        account.mId = accountId;
        requestSync(MailboxDao.getInstance(this).findByAccountAndType(account, 0), 6, null);
    }

    @Override
    public Bundle validate(HostAuthBean hostAuth) {
        // Passes EasSyncService.class, whose no-argument constructor is the validation one.
        return AbstractSyncService.validateAccount(EasSyncService.class, hostAuth, this);
    }

    @Override
    public void startSync(long mailboxId, boolean userRequest) {
        // User requests pass reason 7 and others 6; both give UI status 1 in requestSync.
        requestSync((MailboxBean) MailboxDao.getInstance(this).queryById(mailboxId),
                userRequest ? 7 : 6, null);
    }

    /** Fetches the attachment's content by its file reference and stores it with the attachment. */
    @Override
    public void loadAttachment(long attachmentId, boolean background) {
        AttachmentDao attachments = AttachmentDao.getInstance(this);
        AttachmentBean attachment = (AttachmentBean) attachments.queryById(attachmentId);
        if (attachment == null) {
            return;
        }
        MessageBean message = (MessageBean) MessageDao.getInstance(this, false)
                .queryById(attachment.mMessageKey);
        // For an attachment whose message is gone, callbacks get status 16 and nothing is fetched.
        if (message == null) {
            callbackHandler.loadAttachmentStatus(attachment.mMessageKey, attachmentId, 16, 0);
            return;
        }
        callbackHandler.loadAttachmentStatus(message.mId, attachmentId, 1, 0);
        try {
            MailboxBean mailbox = (MailboxBean) MailboxDao.getInstance(this).queryById(message.getMailboxId());
            // Fetched on the calling thread by a new EasSyncService that is outside syncServices;
            // mLocation holds the file reference.
            attachment.mContentBytes = new EasSyncService(this, mailbox).fetchAttachment(attachment.mLocation);
            attachment.mSize = attachment.mContentBytes.length;
            attachment.mUiDownloadedSize = attachment.mContentBytes.length;
            // After a successful fetch, the user-request and failed flags are cleared.
            attachment.mFlags &= ~(AttachmentBean.FLAG_DOWNLOAD_USER_REQUEST
                    | AttachmentBean.FLAG_DOWNLOAD_FAILED);
            attachments.updateBean(attachment);
            callbackHandler.loadAttachmentStatus(message.mId, attachmentId, 0, 100);
        } catch (IOException | UncheckedIOException | SQLException e) {
            // On failure only the flags column is written, with FLAG_DOWNLOAD_FAILED added; the
            // content is not stored.
            attachments.updateColumn(attachmentId, "flags",
                    attachment.mFlags | AttachmentBean.FLAG_DOWNLOAD_FAILED);
            callbackHandler.loadAttachmentStatus(message.mId, attachmentId, 32, 0);
        }
    }

    /** Widens the mailbox's sync window one step (6, All, is the widest) and syncs it. */
    @Override
    public void loadMore(long mailboxId) {
        MailboxBean mailbox = (MailboxBean) MailboxDao.getInstance(this).queryById(mailboxId);
        if (mailbox == null) {
            return;
        }
        // The folder's lookback or, when it is 0, the account's; e.g. 3 becomes 4 on the folder,
        // while 6 or 0 stay as they are, and the folder is synced either way.
        int lookback = mailbox.mSyncLookback > 0 ? mailbox.mSyncLookback
                : AccountDao.getInstance(this).getById(mailbox.getAccountId()).mSyncLookback;
        if (lookback > 0 && lookback < 6) {
            mailbox.mSyncLookback = lookback + 1;
            MailboxDao.getInstance(this).updateColumn(mailboxId, "syncLookback", mailbox.mSyncLookback);
        }
        // Reason 7 makes requestSync show UI status 1.
        requestSync(mailbox, 7, null);
    }

    @Override
    public void searchMessages(long accountId, SearchParams searchParams, long callbackHandle) {
        // Server search is not spoken to Exchange.
    }
}
