/*
 * Base for a per-mailbox sync worker that runs as a Runnable. The main constructor copies the
 * mailbox's ids, reloads its account through AccountDao and points the mailbox at that account.
 * Callers queue work with addRequest or syncNow; subclasses implement performSync, stop, canSync
 * and validate. The class also supplies logging gated by Eas.DEBUG_LOG and Eas.FILE_LOG, a single
 * network check, and validateAccount, which builds a throwaway instance by reflection to call
 * validate.
 */
package com.android.emailcommon.service.abstractservice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;

import com.android.email.repository.AccountDao;
import com.android.emailcommon.provider.AccountBean;
import com.android.emailcommon.provider.HostAuthBean;
import com.android.emailcommon.provider.MailboxBean;
import com.android.emailcommon.service.Request;
import com.android.exchange.Eas;
import com.android.exchange.utility.FileLogger;

import java.util.concurrent.LinkedBlockingQueue;

public abstract class AbstractSyncService implements Runnable {
    public AccountBean account;
    public Context context;
    public MailboxBean mailbox;
    public long mailboxId;
    public String mailboxServerId;
    public String tag = "AbstractSyncService";
    public int syncResult = 3;
    public int errorCount = 0;
    /**
     * Thread running this service; AbstractEmailService.isCurrentSyncThread compares the calling
     * thread against it.
     */
    public volatile Thread syncThread;
    public volatile int syncStatus = 0;
    protected volatile boolean stopped = false;
    protected final Object lock = new Object();
    public volatile long lastSyncTime = 0L;
    protected LinkedBlockingQueue requestQueue = new LinkedBlockingQueue();
    
    public AbstractSyncService(Context context, MailboxBean mailbox) {
        this.context = context;
        this.mailbox = mailbox;
        this.mailboxId = mailbox.mId;
        this.mailboxServerId = mailbox.mServerId;
        // Replaces the mailbox's account with the one loaded by id, so later code sees the stored
        // account rather than the one attached to the passed mailbox.
        this.account = AccountDao.getInstance(this.context).getById(this.mailbox.mAccount.mId);
        this.mailbox.mAccount = this.account;
    }
    
    /**
     * Leaves context, mailbox and account null, and mailboxId at 0.
     */
    public AbstractSyncService(String version) {
        super();
    }
    
    /**
     * svcClass needs an accessible no-argument constructor. If access or instantiation fails, the
     * result is null; other exceptions propagate.
     */
    public static Bundle validateAccount(Class svcClass, HostAuthBean hostAuth, Context context) {
        try {
            AbstractSyncService service = (AbstractSyncService)svcClass.newInstance();
            return service.validate(hostAuth, context);
        } catch(IllegalAccessException e1) {
            return null;
        } catch(InstantiationException e2) {
            return null;
        }
    }
    
    public boolean isStopped() {
        return this.stopped;
    }
    
    public Object getLock() {
        return this.lock;
    }
    
    public void logDebugFormatted(String init, int number, String finish) {
        if(Eas.DEBUG_LOG) {

            this.logDebug(init + number + finish);
        }

    }
    
    public void logDebugNumbered(String init, int number) {
        if(Eas.DEBUG_LOG) {
            this.logDebug(init + number);
        }

    }
    
    public void logError(String message, Exception e) {
        if(Eas.DEBUG_LOG) {
            Log.e(this.tag, message, e);
        } else {
            // Without debug logging, only the message joined with the exception's toString is
            // logged, with no stack trace.
            Log.e(this.tag, message + e);
        }

        if(Eas.FILE_LOG) {
            FileLogger.log(e);
        }

    }
    
    /**
     * Joins the parts with no separator; for example, ("sync ", "ok") logs "sync ok". A single
     * part is logged as is, without the builder.
     */
    public void logDebug(String ... messages) {
        if(Eas.DEBUG_LOG) {
            String msg;
            if(messages.length == 1) {
                msg = messages[0];
            } else {
                StringBuilder sb = new StringBuilder(64);
                int count = messages.length;
                
                for(int index = 0; index < count; ++index) {
                    sb.append(messages[index]);
                }
                
                msg = sb.toString();
            }
            
            Log.d(this.tag, msg);
            if(Eas.FILE_LOG) {
                FileLogger.log(this.tag, msg);
            }
        }

    }
    
    public void logErrorText(String errMessage) {
        Log.e(this.tag, errMessage);
        if(Eas.FILE_LOG) {
            FileLogger.log(this.tag, errMessage);
        }

    }
    
    /**
     * With retries at 1 the network is checked once. The method returns true at once if there is
     * an active network; otherwise it sleeps 10 s and returns false without checking again.
     */
    public boolean waitForNetwork() {
        ConnectivityManager cm = (ConnectivityManager)this.context.getSystemService("connectivity");
        int retries = 1;
        
        for(int i = 0; i < retries; ++i) {
            if(cm.getActiveNetworkInfo() != null) {
                return true;
            }
            
            try {
                Thread.sleep(10000L);
            } catch(InterruptedException e) {
                ;
            }
        }
        
        return false;
    }
    
    public void addRequest(Request r) {
        // The queue is unbounded, so offer always succeeds.
        this.requestQueue.offer(r);
    }
    
    /** Makes the running sync do one more pass. */
    public void syncNow() {
        addRequest(new Request());
    }

    public boolean hasPendingRequests() {
        return !this.requestQueue.isEmpty();
    }
    
    public void clearRequests() {
        this.requestQueue.clear();
    }
    
    public abstract Bundle validate(HostAuthBean hostAuth, Context context);
    
    public abstract void stop();
    
    public abstract void performSync();
    
    public abstract boolean canSync();
}
