/*
 * Base for the mail services: it holds per-mailbox sync state and offers shared helpers to
 * subclasses. Sync services, sync errors, wake-lock holders and alarm intents are kept in maps
 * keyed by mailbox id. signalWork wakes a waiter on the service or on the static syncLock. Many
 * IEmailService calls are empty here. onHostChanged and sendOutbox clear sync errors, update
 * stored data, then restart sync or signal work. getService picks ExchangeService or
 * ImapPopService from the account type.
 */
package com.android.emailcommon.service.abstractservice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;

import com.android.email.repository.MailboxDao;
import com.android.email.repository.MessageDao;
import com.android.email.service.ImapPopService;
import com.android.emailcommon.provider.AccountBean;
import com.android.emailcommon.provider.HostAuthBean;
import com.android.emailcommon.provider.MailboxBean;
import com.android.emailcommon.service.AccountServiceProxy;
import com.android.emailcommon.service.IEmailService;
import com.android.emailcommon.service.IEmailServiceCallback;
import com.android.emailcommon.service.SearchParams;
import com.android.exchange.ExchangeService;
import com.android.exchange.MailboxAlarmReceiver;
import com.android.exchange.utility.AccountList;
import com.android.exchange.utility.SyncError;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AbstractEmailService extends Service implements IEmailService {
    public volatile boolean ready = false;
    /**
     * Filled by the first getAccountName call and reused by later calls in the process.
     */
    public static String cachedAccountName = null;
    private final IBinder binder = new AbstractEmailService$EmailServiceLocalBinder(this);
    /**
     * Sync service for each mailbox id; isCurrentSyncThread reads it and removeMailbox trims it,
     * and neither takes a lock.
     */
    protected final HashMap<Long, AbstractSyncService> syncServices = new HashMap<Long, AbstractSyncService>();
    /**
     * Sync errors by mailbox id; because this is a ConcurrentHashMap, onHostChanged can remove
     * entries while iterating its keys.
     */
    protected ConcurrentHashMap<Long, SyncError> syncErrors = new ConcurrentHashMap<Long, SyncError>();
    /**
     * Mailbox ids that currently hold the shared wake lock, guarded by the map's own monitor.
     */
    protected final HashMap wakeLockMailboxes = new HashMap();
    /**
     * PendingIntent of the recorded alarm for each mailbox id, guarded by the map's own monitor.
     */
    protected final HashMap alarmIntents = new HashMap();
    protected PowerManager.WakeLock wakeLock = null;
    protected boolean wakeRequested = false;
    public final AccountList accounts = new AccountList();
    public static final Object syncLock = new Object();
    protected AbstractEmailService$ConnectivityReceiver connectivityReceiver = null;
    protected AbstractEmailService$ConnectivityReceiver backgroundDataReceiver = null;
    /**
     * Background data setting as last read by the connectivity receiver; volatile so other threads
     * see the update.
     */
    protected volatile boolean backgroundDataEnabled = true;
    protected String description;
    protected NetworkInfo networkInfo;
    public ContentResolver contentResolver;
    
    public AbstractEmailService() {
        super();
    }
    
    @Override
    public void deleteAccount(long accId) {
    }
    
    @Override
    public void onHostChanged(long accId) {
        // For each mailbox with a sync error, drops the error if the mailbox no longer exists. If
        // the mailbox belongs to the changed account, it unblocks the error and sets the retry
        // delay to zero. Afterwards it forces a restart of that account's sync and wakes the
        // worker.
        Iterator it = this.syncErrors.keySet().iterator();
        while(it.hasNext()) {
            long mailboxId = ((Long)it.next()).longValue();
            SyncError syncError = this.syncErrors.get(Long.valueOf(mailboxId));
            MailboxBean mBox = (MailboxBean)MailboxDao.getInstance(this).queryById(mailboxId);
            if(mBox == null) {
                this.syncErrors.remove(Long.valueOf(mailboxId));
            } else if((syncError != null) && (mBox.mAccount.mId == accId)) {
                syncError.blocked = false;
                syncError.retryDelay = 0;
            }
        }
        
        this.restartAccountSync(accId, true);
        this.signalWork("host changed");
    }
    
    @Override
    public Bundle validateHostAuth(HostAuthBean hostAuth) {
        return null;
    }
    
    @Override
    public Bundle checkServerSettings(String accountId, String account) {
        return null;
    }
    
    @Override
    public void setSyncInterval(long accountId, int interval) {
    }
    
    /**
     * Finds the account's type-4 mailbox using only the id and sets syncServerId to 0 on all of
     * that mailbox's messages. It then clears that mailbox's sync error and signals work; if the
     * mailbox is absent, nothing happens.
     */
    @Override
    public void sendOutbox(long accountId) {
        AccountBean account = new AccountBean();
        account.mId = accountId;
        MailboxBean mBox = MailboxDao.getInstance(this).findByAccountAndType(account, 4);
        if(mBox != null) {
            UpdateBuilder builder = MessageDao.getInstance(this, false).updateBuilder();
            
            try {
                builder.where().eq("mailboxKey", mBox);
                builder.updateColumnValue("syncServerId", Integer.valueOf(0));
                builder.update();
            } catch(SQLException e) {
                e.printStackTrace();
            }
            
            this.syncErrors.remove(Long.valueOf(mBox.mId));
            this.signalWork("start outbox");
        }
    }
    
    @Override
    public void setCallback(IEmailServiceCallback callback) {
    }
    
    @Override
    public void searchMailbox(long mailboxId, SearchParams sp, long searchId) {
    }
    
    @Override
    public void stopSync(long mailboxId) {
    }
    
    @Override
    public void setAutoSync(long accountId, boolean isAuto) {
    }
    
    @Override
    public void setLogLevel(int logLevel) {
    }
    
    @Override
    public void setAccountEnabled(long accountId, boolean enable) {
    }
    
    @Override
    public void onSyncRequested(long mailboxId) {
    }
    
    @Override
    public void refreshMailbox(long mailboxId) {
    }
    
    public abstract void restartAccountSync(long accountId, boolean force);
    
    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }
    
    /**
     * True only when the calling thread is the sync thread recorded for this mailbox; false when
     * there is no service or no thread yet.
     */
    protected boolean isCurrentSyncThread(long mailboxId) {
        AbstractSyncService syncService = this.syncServices.get(Long.valueOf(mailboxId));
        Thread thread = Thread.currentThread();
        return (syncService != null) && (syncService.syncThread != null) && (thread == syncService.syncThread);
    }
    
    protected void setUiSyncStatus(long mailboxId, int status) {
        MailboxDao.getInstance(this).updateColumn(mailboxId, "uiSyncStatus", Integer.valueOf(status));
    }
    
    protected void setUiLastSyncResult(long mailboxId, int status) {
        MailboxDao.getInstance(this).updateColumn(mailboxId, "uiLastSyncResult", Integer.valueOf(status));
    }
    
    /**
     * Sets wakeRequested and wakes one waiter on this service, then one waiter on syncLock; notify
     * wakes a single thread, unlike the receiver's notifyAll.
     */
    protected void signalWork(String reason) {
        synchronized(this) {
            this.wakeRequested = true;
            this.notify();
        }
        
        if(syncLock != null) {
            synchronized(syncLock) {
                syncLock.notify();
            }
        }
    }
    
    /**
     * Fetches the name through AccountServiceProxy on the first call and keeps it in a static
     * field; a null result is not kept, so the next call asks again.
     */
    public static String getAccountName(Context context) {
        if(cachedAccountName == null) {
            AccountServiceProxy accService = new AccountServiceProxy(context);
            cachedAccountName = accService.getAccountName();
        }
        
        return cachedAccountName;
    }
    
    /**
     * Null when the account or context is null; otherwise the singleton that matches the account's
     * type, which callers still check for null.
     */
    public static AbstractEmailService getService(Context context, AccountBean acc) {
        if(acc != null && context != null) {
            return acc.isEasAccount() ? ExchangeService.getInstance() : ImapPopService.getInstance();
        }
        
        return null;
    }
    
    /**
     * One partial wake lock is shared by all mailboxes. The first holder creates and acquires it,
     * later holders are only recorded, and a mailbox already recorded adds nothing. Example:
     * mailboxes 5 and 7 acquire, giving one lock and two entries; releasing 5 keeps the lock, and
     * releasing 7 releases it.
     */
    protected void acquireWakeLock(long mailboxId) {
        synchronized(this.wakeLockMailboxes) {
            Boolean requestor = (Boolean)this.wakeLockMailboxes.get(Long.valueOf(mailboxId));
            if(requestor == null) {
                if(this.wakeLock == null) {
                    PowerManager pm = (PowerManager)this.getSystemService("power");
                    this.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MAIL_SERVICE");
                    this.wakeLock.acquire();
                }
                
                this.wakeLockMailboxes.put(Long.valueOf(mailboxId), Boolean.valueOf(true));
            }
        }
    }
    
    /**
     * Ignores mailboxes that never acquired. The lock is released and nulled only when the last
     * holder leaves, so the next acquire creates a fresh one.
     */
    protected void releaseWakeLock(long mailboxId) {
        synchronized(this.wakeLockMailboxes) {
            Boolean requestor = (Boolean)this.wakeLockMailboxes.get(Long.valueOf(mailboxId));
            if(requestor != null) {
                this.wakeLockMailboxes.remove(Long.valueOf(mailboxId));
                if(this.wakeLockMailboxes.isEmpty()) {
                    if(this.wakeLock != null) {
                        this.wakeLock.release();
                    }
                    
                    this.wakeLock = null;
                }
            }
        }
    }
    
    /**
     * Cancels and forgets the mailbox's alarm; does nothing if none is recorded.
     */
    protected void cancelAlarm(long mailboxId) {
        synchronized(this.alarmIntents) {
            PendingIntent pi = (PendingIntent)this.alarmIntents.get(Long.valueOf(mailboxId));
            if(pi != null) {
                AlarmManager am = (AlarmManager)this.getSystemService("alarm");
                am.cancel(pi);
                this.alarmIntents.remove(Long.valueOf(mailboxId));
            }
        }
    }
    
    /**
     * Schedules a wakeup broadcast to MailboxAlarmReceiver millis from now; for example, 60000
     * fires one minute later. An existing entry for the mailbox makes this a no-op, even if its
     * alarm has already fired, until cancelAlarm or cancelAllAlarms removes it.
     */
    public void scheduleAlarm(long mailboxId, long millis) {
        synchronized(this.alarmIntents) {
            PendingIntent pi = (PendingIntent)this.alarmIntents.get(Long.valueOf(mailboxId));
            if(pi == null) {
                Intent i = new Intent(this, MailboxAlarmReceiver.class);
                i.putExtra("mailbox", mailboxId);
                i.putExtra("service", getClass().getName());
                // Per-mailbox and per-service data keeps the PendingIntents apart, because intents
                // that differ only in extras would match and share one.
                i.setData(Uri.parse("Box" + mailboxId + "/" + getClass().getSimpleName()));
                PendingIntent mbi = PendingIntent.getBroadcast(this, 0, i, PendingIntent.FLAG_IMMUTABLE);
                this.alarmIntents.put(Long.valueOf(mailboxId), mbi);
                AlarmManager am = (AlarmManager)this.getSystemService("alarm");
                am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + millis, mbi);
            }
        }
    }
    
    /**
     * Cancels every recorded alarm and empties the map under its lock, so a concurrent
     * scheduleAlarm runs entirely before or after.
     */
    protected void cancelAllAlarms() {
        AlarmManager am = (AlarmManager)this.getSystemService("alarm");
        synchronized(this.alarmIntents) {
            Iterator it = this.alarmIntents.values().iterator();
            while(it.hasNext()) {
                PendingIntent mbi = (PendingIntent)it.next();
                am.cancel(mbi);
            }
            
            this.alarmIntents.clear();
        }
    }
    
    /**
     * Forgets the mailbox's sync service and drops its wake-lock hold; any alarm for the mailbox
     * stays scheduled.
     */
    public void removeMailbox(long mId) {
        this.syncServices.remove(Long.valueOf(mId));
        this.releaseWakeLock(mId);
    }
}
