/*
 * Runs the mail sync manager as an Android service. A single loop thread runs it, and
 * startThreadIfNeeded starts that thread once at least one account exists. Each pass takes a wake
 * lock, waits for a network, asks getNextWaitTime which mailboxes to sync, send or clean up, then
 * naps until the earliest due time or a kick. Per-mailbox work runs on ImapPopSyncService threads
 * registered in syncServices: requestSync and startSyncLocked create them, and onSyncFinished
 * removes them and turns their result code into holds and UI status. Static instance, thread,
 * stopRequested and lock tie the binder entry points to the loop.
 */
package com.android.email.service;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.android.email.Email;
import com.android.email.EmailConnectivityManager;
import com.android.email.MessagingController;
import com.android.email.Preferences;
import com.android.email.Pushability;
import com.android.email.database.DatabaseObserver;
import com.android.email.repository.AccountDao;
import com.android.email.repository.AttachmentDao;
import com.android.email.repository.BodyDao;
import com.android.email.repository.DeletedMessageDao;
import com.android.email.repository.MailboxDao;
import com.android.email.repository.MessageDao;
import com.android.email.repository.UpdatedMessageDao;
import com.android.email.service.observer.ImapPopAccountDaoObserver;
import com.android.email.service.observer.ImapPopMailboxDaoObserver;
import com.android.email.service.observer.ImapPopSynedMessageDaoObserver;
import com.android.emailcommon.TempDirectory;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.AccountBean;
import com.android.emailcommon.provider.AttachmentBean;
import com.android.emailcommon.provider.BodyBean;
import com.android.emailcommon.provider.HostAuthBean;
import com.android.emailcommon.provider.MailboxBean;
import com.android.emailcommon.provider.MessageBean;
import com.android.emailcommon.provider.ProviderUnavailableException;
import com.android.emailcommon.service.AccountServiceProxy;
import com.android.emailcommon.service.EmailServiceCallbackGroupHandler;
import com.android.emailcommon.service.IEmailServiceCallback;
import com.android.emailcommon.service.Request;
import com.android.emailcommon.service.SearchParams;
import com.android.emailcommon.service.abstractservice.AbstractEmailService;
import com.android.emailcommon.service.abstractservice.AbstractEmailService$ConnectivityReceiver;
import com.android.emailcommon.service.abstractservice.AbstractSyncService;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.exchange.utility.SyncError;
import com.android.mail.utils.LogUtils;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-object fields hold the observers and search state, but the loop thread, its flags and the
 * callback list are static, so entry points reach the running service through instance.
 */
public class ImapPopService extends AbstractEmailService implements Runnable {
  static final String[] SOURCE_MESSAGE_KEY_PROJECTION = {"sourceMessageKey"};
  /**
   * Set by startThreadIfNeeded just before the loop thread starts and cleared by tearDown; static
   * entry points treat null as not running and return.
   */
  static ImapPopService instance = null;
  static Thread thread = null;
  /**
   * Set by onStartCommand while its startup task runs, so a second start command, or onCreate's
   * task, does nothing meanwhile.
   */
  public static volatile boolean startingUp = false;
  /**
   * Starts true and is set false at the top of run and again by tearDown; onDestroy sets it to end
   * the loop, which both the loop condition and waitForConnectivity check.
   */
  static volatile boolean stopRequested = true;
  /**
   * Guards syncServices, instance and thread across the loop, the sync threads and binder calls;
   * onSyncFinished and requestSync take it too.
   */
  public static final Object lock = new Object();

  /**
   * Static, so registered callbacks outlive a torn-down instance; setCallback keeps out equal
   * duplicates and callbackHandler reports to every entry.
   */
  private static final ArrayList callbacks = new ArrayList();
  private static final EmailServiceCallbackGroupHandler callbackHandler = new EmailServiceCallbackGroupHandler(callbacks);
  
  private DatabaseObserver accountObserver;
  private DatabaseObserver mailboxObserver;
  private DatabaseObserver syncedMessageObserver;

  final Context context = this;
  final MessagingController messagingController = MessagingController.getInstance(context);
  
  /**
   * Created when the service object is built, so it posts to that thread's Looper; run hands it to
   * the account and synced-message observers.
   */
  private final Handler handler = new Handler();
  
  /**
   * Per-mailbox search state keyed by mailbox id, reset by searchMessages whenever a search starts
   * at offset 0.
   */
  private HashMap searchParamsMap = new HashMap<Long, SearchParams>();

  /** Why the loop will wake next, for the log. */
  private String alarmReason;

  @Override
  public void setCallback(IEmailServiceCallback callback) {
    if(!callbacks.contains(callback)) {
      callbacks.add(callback);
    }
  }

  @Override
  public void syncAccount(long accountId) {
    messagingController.syncAccount(accountId);
  }

  @Override
  public Bundle validate(HostAuthBean hostAuth) {
    return AbstractSyncService.validateAccount(ImapPopSyncService.class, hostAuth, this);
  }

  /**
   * There are three outcomes. A user request while waitForConnectivity is waiting fails at once. A
   * type 4 mailbox has every message's syncServerId reset to 0 and its hold dropped before the
   * loop is kicked. Any other mailbox goes to requestSync with reason 7 for users or 6 otherwise;
   * both are at least 6, so startSyncLocked shows UI status 1.
   */
  @Override
  public void startSync(long mailboxId, boolean userRequest) {
    ImapPopService instance = ImapPopService.instance;
    if (instance == null) return;
    // The loop may have stopped or never started; this restarts it when any account exists, before
    // the mailbox is looked up.
    startThreadIfNeeded();
    MailboxBean mailbox = (MailboxBean) MailboxDao.getInstance(instance).queryById(mailboxId);
    if (mailbox == null || mailbox.mAccount == null) return;
    if (userRequest && ready) {
      // No connectivity: report the request as started and failed right away
      callbackHandler.syncMailboxStatus(mailboxId, 1, 0);
      callbackHandler.syncMailboxStatus(mailboxId, 32, 0);
    } else if (mailbox.mType == 4) {
      UpdateBuilder builder = MessageDao.getInstance(instance, false).updateBuilder();
      try {
        // An SQLException leaves the column unchanged but still clears the hold and kicks the
        // loop.
        builder.where().eq("mailboxKey", mailbox);
        builder.updateColumnValue("syncServerId", 0);
        builder.update();
      } catch (SQLException e) {
        e.printStackTrace();
      }
      instance.syncErrors.remove(Long.valueOf(mailboxId));
      kick("start outbox");
    } else {
      requestSync(mailbox, userRequest ? 7 : 6, null);
    }
  }
  
  /**
   * A missing attachment ends the call silently. A missing message reports status 16 with progress
   * 0 for the attachment. A found message hands the load to MessagingController with its account
   * and mailbox ids.
   */
  @Override
  public void loadAttachment(long attchmentId, boolean background) {
   
    AttachmentBean attachment =
    	(AttachmentBean) AttachmentDao.getInstance(getServiceContext()).queryById(attchmentId);
    if (attachment == null) return;
    if (Email.DEBUG) {
      Log.d("ImapPopService", "loadAttachment " + attchmentId + ": "
          + attachment.mFileName);
    }
    final MessageBean message =
    	(MessageBean) MessageDao.getInstance(context, false).queryById(attachment.mMessageKey);
    if (message !=  null) {
      // A forward whose source message cannot be found is skipped with no status callback.
      if ((message.mFlags & MessageBean.FLAG_TYPE_FORWARD) != 0 &&
          getSourceMessage(message) == null) {
        return;
      }
      messagingController.loadAttachment(message.mAccount.mId,
          message.mId, message.mMailbox.mId, attchmentId, background);
    } else {
      callbackHandler.loadAttachmentStatus(attachment.mMessageKey, attchmentId, 16, 0);
    }
  }
  
  /**
   * Reads only the sourceMessageKey column of the first body row whose messageKey is msg's id,
   * then loads that message. Returns null when no body row exists, on an SQLException, or when the
   * referenced message is gone.
   */
  private MessageBean getSourceMessage(MessageBean msg) {
    QueryBuilder<BodyBean, Long> bodyBuilder = 
    	BodyDao.getInstance(context).queryBuilder();
    bodyBuilder.selectColumns("sourceMessageKey");
    BodyBean body;
	try {
		bodyBuilder.where().eq("messageKey", msg.mId);
		body = bodyBuilder.queryForFirst();
	} catch (SQLException e) {
		e.printStackTrace();
		body = null;
	}
    if (body == null) {
    	return null;
    } else {
    	return (MessageBean) MessageDao.getInstance(context, false).queryById(body.mSourceKey);
    }
  }

  @Override
  public void stopSync(final long mailboxId) {
	stopMailboxSync(mailboxId);
  }

  /**
   * Runs off the calling thread. It grows the mailbox's visibleLimit by 25 and stores it before
   * resyncing, so the sync sees the larger window; a limit of 50 becomes 75. Type 8 mailboxes,
   * missing mailboxes and mailboxes whose account is gone are left alone.
   */
  @Override
  public void loadMore(final long mailboxId) {
	EmailAsyncTask.runAsync(new Runnable() {
	      public void run() {
		    MailboxDao dao = MailboxDao.getInstance(getApplicationContext());
		    MailboxBean mailbox = (MailboxBean) dao.queryById(mailboxId);
	        if (mailbox == null) return;
	        if (mailbox.mType == 8) {
	          // nothing to do.
	          return;
	        }
	        AccountBean account = AccountDao
	        			.getInstance(getApplicationContext())
	        			.getById(mailbox.getAccountId());
	        if (account == null) return; 
	        mailbox.mVisibleLimit += 25;
	        dao.updateColumn(mailboxId, "visibleLimit", Integer.valueOf(mailbox.mVisibleLimit));
	        messagingController.synchronizeMailbox(account, mailbox);
	      }
	    });
  }
  
  /**
   * True when each tracked mailbox has mTotalCount below mOffset + mLimit; an empty map counts as
   * complete. With offset 0, limit 20 and 50 hits, more remain, so the result is false.
   */
  private boolean allSearchesComplete() {
    for(SearchParams params : (Collection<SearchParams>) searchParamsMap.values()) {
      if (params.mTotalCount >= params.mOffset + params.mLimit) {
        return false;
      }
    }
    return true;
  }

  /**
   * Searches the target mailbox, or every mailbox of the account when the target id is not found,
   * and sums the hit counts into searchParams.mTotalCount. Status is sent first with 1. It is sent
   * again with 0, plus 101 if allSearchesComplete or 100 if not, and the total. A
   * MessagingException sends 32 instead and ends the loop, though the hits counted so far are
   * still stored.
   */
  @Override
  public void searchMessages(long accountId, SearchParams searchParams, 
                final long callbackHandle) {
    int status = 0;
    
    MailboxBean targetMailbox = 
    		(MailboxBean) MailboxDao.getInstance(context).queryById(searchParams.mMailboxId);
    List<MailboxBean> mailboxes = new ArrayList<MailboxBean>();
    if (targetMailbox == null) {
      mailboxes = MailboxDao.getInstance(context)
    			.listByAccount(accountId);
    } else {
      mailboxes.add(targetMailbox);
    }
    
    int totalMailboxResults = 0;
    if (Email.DEBUG) {
      Log.d("Email", "Search: " + searchParams.mFilter);
    }
    // Offset 0 starts a new search, so earlier per-mailbox windows are dropped; later pages reuse
    // them.
    if (searchParams.mOffset == 0) {
    	searchParamsMap.clear();
    }
    getCallbackHandler().searchMessagesStatus(accountId, 1, 0, 0);
    try {
        for (MailboxBean mailbox : mailboxes) {
          SearchParams mailboxSearchParams =
            (SearchParams)searchParamsMap.get(mailbox.mId);
          if (mailboxSearchParams == null) {
            mailboxSearchParams = 
              new SearchParams(mailbox.mId, searchParams.mFilter, callbackHandle);
            mailboxSearchParams.mOffset = searchParams.mOffset;
            mailboxSearchParams.mLimit = searchParams.mLimit;
            searchParamsMap.put(mailbox.mId, mailboxSearchParams);
          } else {
            // A cached mailbox is searched again only when its last count filled its window. With
            // offset 20 and limit 20, a count of 40 searches again and 30 skips the mailbox.
            if (mailboxSearchParams.mTotalCount >= 
                mailboxSearchParams.mOffset + mailboxSearchParams.mLimit) {
              // This is a request for more data.
              mailboxSearchParams.mOffset = searchParams.mOffset;
              mailboxSearchParams.mLimit = searchParams.mLimit;
            } else  {
              continue;
            }
          }
          // The count is stored on the per-mailbox params, which allSearchesComplete reads, and
          // added to the running total.
          totalMailboxResults += mailboxSearchParams.mTotalCount = 
        		  messagingController.searchMailbox(accountId, mailboxSearchParams, 
                              callbackHandle);
        
        } 
    } catch (MessagingException e) {
      status = 32;
      e.printStackTrace();
    } finally {
        if (status == 0) {
          getCallbackHandler().searchMessagesStatus(accountId, 
              0, allSearchesComplete() ? 101 : 100, totalMailboxResults);
        } else {
          getCallbackHandler().searchMessagesStatus(accountId, 
              status, 0, 0);
        }
    }
    searchParams.mTotalCount = totalMailboxResults;
  }

  /**
   * Unless a start is already in progress, a background task holding lock asks the system to start
   * this service by action name, limited to this package.
   */
  @Override
  public void onCreate() {
	EmailAsyncTask.runAsync(new Runnable() {
		@Override
		public void run() {
		  if (startingUp) return;
		  synchronized (lock) {
		    logInfo("!!! EAS ImapPopService, onCreate");
		    startService(new Intent("com.eldaren.email.IMAPPOP_SERVICE_INTENT").setPackage(getPackageName()));
		    if (stopRequested) return;
		  }
		}
	});
  }

  /**
   * A background task sets stopRequested and interrupts the loop thread, whose run then falls
   * through to tearDown. Nothing happens if the loop never started.
   */
  @Override
  public void onDestroy() {
    logDebug("!!! ImapPopService, onDestroy");
    EmailAsyncTask.runAsync(new Runnable() {
		@Override
		public void run() {
		  if (instance != null) {
		    if (thread == null) {
			  return;
		    }
			synchronized (lock) {
		      if (thread != null) {
		        // Stop our threads
		        stopRequested = true;
				thread.interrupt();
		      }
			}
		  }
		}
	  });
  }

  /**
   * Returns START_STICKY in all cases. Only a start while nothing runs does work: it marks
   * startingUp, then starts the loop thread in the background if an account exists, and otherwise
   * stops the service. startingUp is cleared in finally, so a failed start does not block later
   * ones.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
	logInfo("!!! ImapPopService, onStartCommand, startingUp = " + startingUp + 
		     ", running = " + (instance != null));
	if (startingUp || instance != null) return START_STICKY;
	startingUp = true;
	EmailAsyncTask.runAsync(new Runnable() {
	    public void run() {
	    try {
		  synchronized (lock) {

	        startThreadIfNeeded();
		    if (instance != null && thread != null) {
		      // The thread exists but stopRequested is still true, as before run clears it; an
		      // alarm for id 0 is set 5 s out.
		      if (stopRequested) {
				scheduleAlarm(0, 5000L);
			  } else {
			    return;
			  }
		    } else {
		      logDebug("!!! ImapPopService, stopping self");
		      stopSelf();
			  return;
		    }
		  }
	    } finally {
	      startingUp = false;
	    }
      }
		});
    return START_STICKY;
  }

  /**
   * Registers the DAO observers and the two connectivity receivers, then loops until
   * stopRequested. Each pass takes the wake lock, waits for a network, gets the next wake time
   * from getNextWaitTime and naps on this object's monitor. tearDown runs on every exit, including
   * after an exception.
   */
  @Override
  public void run() {
    stopRequested = false;
    logInfo("ImapPopService thread running");
    //register receiver and observer 
    TempDirectory.setTempDirectory(this);
    synchronized(lock) {
      // Setup happens only when instance is set, which startThreadIfNeeded does before starting
      // this thread.
      if(instance != null ) {
        contentResolver = getContentResolver();
        accountObserver = new ImapPopAccountDaoObserver(this, handler);
        AccountDao.getInstance(getServiceContext()).registerObserver(accountObserver);
        mailboxObserver = new ImapPopMailboxDaoObserver();
        MailboxDao.getInstance(getServiceContext()).registerObserver(mailboxObserver);
        syncedMessageObserver = new ImapPopSynedMessageDaoObserver(this, handler);
        UpdatedMessageDao.getInstance(getServiceContext()).registerObserver(syncedMessageObserver);
        // One observer watches both the updated and the deleted message tables; tearDown
        // unregisters it from both.
        DeletedMessageDao.getInstance(getServiceContext()).registerObserver(syncedMessageObserver);
        connectivityReceiver = new AbstractEmailService$ConnectivityReceiver(this);
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        backgroundDataReceiver = new AbstractEmailService$ConnectivityReceiver(this);
        registerReceiver(backgroundDataReceiver, new IntentFilter(ConnectivityManager.ACTION_BACKGROUND_DATA_SETTING_CHANGED));
        ConnectivityManager cm = 
        	(ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // Read once here; the receiver registered just above is tied to changes of this setting.
        backgroundDataEnabled = cm.getBackgroundDataSetting();     
      }
    }
 
    try {
      // Loop while stop hasn't been requested
      while (!stopRequested) {
    	// Each pass takes back the wake lock that a long nap, or a wait for the network, gave up
    	// through rescheduleSync.
    	wakeMailboxSync(-1);
        // Blocks while there is no network, unless a stop is requested
        waitForConnectivity();
        long nextWait;
 
        alarmReason = null;
        // This is the catch-all in case we find errors in any of our threads; it ensures
        // the ImapPopService will rescan threads in fifteen minutes, waking up the process
        nextWait = getNextWaitTime();

        // The wakeRequested check and the wait share this object's monitor, so a wake request that
        // arrives before the wait begins makes this pass skip the nap instead of sleeping through
        // it. A stop requested by then skips it too: onDestroy's interrupt is lost if it came while
        // this thread waited for a database connection, which clears the interrupt flag.
        try {
          synchronized (this) {
            if (!wakeRequested && !stopRequested) {
              if (nextWait < 0) {
                logDebug("Negative wait? Setting to 1s");
                nextWait = 1000;
              }
              // Naps longer than 10 s set an alarm 3 s after the planned wake and release the wake
              // lock, so the device may sleep; the 900000 ms default gives an alarm at 903000 ms.
              // Shorter naps keep the wake lock.
              if (nextWait > 10000L) {
                if(alarmReason!=null) {
                  logDebug("Next awake " + nextWait/1000L + "s: " + alarmReason);
                }
                // If we're really going to take a long nap, let the alarm wake us up
                rescheduleSync(-1, nextWait + 3000L);
              }
              wait(nextWait);
            }
          }
        } catch (InterruptedException e) {
          // CAN be ignored
          logDebug("ImapPopService interrupted");
        } finally {
          // The flag is cleared after every pass whether or not the nap happened, so one request
          // skips at most the current pass's nap.
          synchronized (this) {
            if (wakeRequested) {
              wakeRequested = false;
            }
          }
        }
      }

      logDebug("Shutdown requested");
    } catch (ProviderUnavailableException e) {
      Log.e("ImapPopService", "EmailProvider unavailable; shutting down");
      // Asks for a fresh start of the service; the catch runs before finally, so the request goes
      // out before tearDown clears instance.
      startService(new Intent(this, ImapPopService.class)); 
    } catch (RuntimeException e) {
      Log.e("ImapPopService", "RuntimeException in ImapPopService", e);
      // Rethrown after logging; finally still stops the sync threads and unregisters receivers and
      // observers.
      throw e;
    } finally {
      tearDown();
    }
  }

  /**
   * Acts only when the finished service is still the registered sync for its mailbox. The entry is
   * removed and the UI sync status set to 0, then any result but a login failure clears the
   * account's login holds, notifying success when one was held. Results map to UI status: 1 gives
   * 1, 2 gives 2, 3 gives 5, 4 and 5 give 3, others 0. If the mailbox row is gone, the method
   * returns after the removal without recording a result.
   */
  public static void onSyncFinished(AbstractSyncService svcs) {
    ImapPopService instance = getInstance();
    if (instance != null) {
      synchronized (lock) {
    	long mailboxId = svcs.mailboxId;
        int status = 0;
        if (instance.isCurrentSyncThread(mailboxId)) {
          instance.removeMailbox(mailboxId);
          instance.setUiSyncStatus(mailboxId, 0);
          ConcurrentHashMap<Long, SyncError> errorMap = instance.syncErrors;
          SyncError syncError = errorMap.get(mailboxId);
          // syncResult decides the outcome. 0 clears any hold, 1 sets a non-fatal hold that
          // escalates on repeats, and 2 reports a login failure. Every other code sets a fatal
          // hold, and getNextWaitTime skips a fatally held mailbox until clearSyncErrors drops the
          // hold.
          int errorCode = svcs.syncResult;
          MailboxBean mbx = (MailboxBean) MailboxDao.getInstance(instance).queryById(mailboxId);
          if(mbx == null) return;
          // Clear authentication state for sync
          if (errorCode != 2) {
            // Refresh the account first
            try {
            	// Reloads the account so the hold check uses current data; an SQLException skips
            	// the check, but the result handling below still runs.
            	AccountDao.getInstance(instance)
					.refresh(mbx.mAccount);
				if (instance.clearSecurityHold(instance,
						2, mbx.mAccount)) {
					AccountServiceProxy accountService = new AccountServiceProxy(
							instance);
					accountService.notifyLoginSucceeded(mbx.mAccount.mId);
				}
            } catch (SQLException e) {
            	e.printStackTrace();
            }
          }
          try {
            switch (errorCode) {
              case 0:
            	if (svcs.hasPendingRequests()) {
                }
                errorMap.remove(mailboxId);
                synchronized (ImapPopService.class) {
                }
                break;
              case 1:
                // The first non-fatal failure adds a hold and reports status 1; repeats only
                // escalate the existing hold and report 0.
                if (syncError == null) {
                  logDebug(mbx.mDisplayName + " added to syncErrorMap, hold for 15s");
                  status = 1;
                  errorMap.put(mailboxId, new SyncError(errorCode, false));
                } else {
                  syncError.escalate();
                  logDebug(mbx.mDisplayName + " held for " + syncError.holdDelay + "ms");
                }
                break;
              case 2:
                new AccountServiceProxy(instance)
              		  .notifyLoginFailed(mbx.mAccount.mId);
                status = 2;
                errorMap.put(mailboxId, new SyncError(errorCode, true));
                break;
              case 3:
                status = 5;
                errorMap.put(mailboxId, new SyncError(errorCode, true));
                break;
              case 4:
              case 5:
                status = 3;
                errorMap.put(mailboxId, new SyncError(errorCode, true));
                break;
              default:
                errorMap.put(mailboxId, new SyncError(errorCode, true));
                break;
            }
          } finally {
            // Runs even if the switch throws, so the last result is recorded and the loop kicked
            // once the mailbox is found.
            instance.setUiLastSyncResult(mailboxId, status);
            kick("sync completed");
          }
        }
      }
    }
  }

  /**
   * Starts a sync thread when none is registered, dropping any hold first, so an explicit request
   * overrides backoff. With a thread already running, only a reason of 6 or more is recorded on it
   * as syncStatus.
   */
  public static void requestSync(MailboxBean mailbox, int reason, Request req) {
    if (mailbox == null) return;
    ImapPopService instance = ImapPopService.getInstance();
    if(instance != null && mailbox.mAccount != null) {
      synchronized (lock) {
        long mailboxId = mailbox.mId;
        AbstractSyncService svc = instance.syncServices.get(mailboxId);
        if (svc == null) {
          ConcurrentHashMap<Long, SyncError> errorMap = instance.syncErrors;
          errorMap.remove(mailboxId);
          if (mailbox != null) {
            logDebug("Starting sync for " + mailbox.mDisplayName);
            instance.startSyncLocked(mailbox, reason, req);
          }
        } else {
          if (reason >= 6) {
            svc.syncStatus = reason;
          }
        }
      }
    }
  }

  /**
   * Refuses while waitForConnectivity waits or a stop is requested, reporting 32 only for reasons
   * 6 and up. Otherwise it refreshes the account, does nothing if a thread is registered, and
   * launches a new ImapPopSyncService only when it has host auth, reporting nothing when it has
   * none. UI status is 1 for reasons 6 and up and 8 for lower ones, such as the scheduled reason
   * 1.
   */
  private void startSyncLocked(MailboxBean mailbox, int reason, Request req) {
	if (ready || mailbox == null || stopRequested) {
	  if (reason >= 6) {
	    callbackHandler.syncMailboxStatus(mailbox.mId, 32, 0);
	  }
	  return;
	}
	synchronized(lock) {
      try {
    	AccountDao.getInstance(this).refresh(
    			mailbox.mAccount);
	  } catch (SQLException e) {
	    e.printStackTrace();
	    return;
	  }
	  if (mailbox.mAccount == null) return;
	  
	  AbstractSyncService service = syncServices.get(mailbox.mId);
	  // Already syncing this mailbox
	  if (service != null) return;

	  service = ImapPopSyncService.create(this, mailbox);
	  // Only launch when the sync service has host auth
	  ImapPopSyncService pservice = (ImapPopSyncService) service;
	  if (pservice.hasHostAuth) {
        service.syncStatus = reason;
	    if (req != null) {
	      service.addRequest(req);
	    }
	    launchSyncThread(service);
	    int uiStatus =
	    		reason >= 6
	    		? 1
	    		: 8;
			setUiSyncStatus(mailbox.mId, uiStatus);
	  }
	}
  }

  /**
   * Start and registration happen inside one lock block, and onSyncFinished also takes lock, so it
   * cannot run for this thread before the entry exists. The mailbox's wake lock is then taken and
   * its alarm cancelled.
   */
  private void launchSyncThread(AbstractSyncService service) {
	synchronized(lock) {
	  MailboxBean mailbox = service.mailbox;
	  String mailboxName = mailbox.mDisplayName;
	  String accountName = service.account.mDisplayName;
	  Thread thread = new Thread(service, mailboxName + "[" + accountName + "]");
	  logDebug("Starting thread for " + mailboxName + " in account " + accountName);
	  thread.start();
      syncServices.put(mailbox.mId, service);
	  wakeMailboxSync(mailbox.mId);
	}
  }

  /**
   * Snapshots the ids, then looks each one up again: an entry gone meanwhile is skipped, but its
   * wake lock is still released. Stopped entries stay in syncServices.
   */
  protected void stopAllSyncs() {  
    synchronized (lock) {
      ArrayList<Long> mboxIds = new ArrayList<Long>();
      for (long mid : syncServices.keySet()) {
        mboxIds.add(mid);
      }
      for (long mid : mboxIds) {
        AbstractSyncService svc = syncServices.get(mid);
        if (svc != null) {
          svc.stop();
          if (svc.syncThread != null) {
            svc.syncThread.interrupt();
          }
        }
        releaseWakeLock(mid);
      }
    }
  }

  // Returns the ImapPopService's context
  public static Context getServiceContext() {
    return instance;
  }

  // Returns the base callback handler, which we use as a callback endpoint for the UI
  public static IEmailServiceCallback getCallbackHandler() {
    return callbackHandler;
  }

  // Signals the running service that there is work to do
  public static void kick(String reason) {
    if (instance != null) {
      instance.signalWork(reason);
    }
  }

  /**
   * Logs at info level like logInfo, but only when Email.DEBUG is set.
   */
  public static void logDebug(String str) {
    if (Email.DEBUG) {
      LogUtils.i("ImapPopService", str);
    }
  }

  public static void logInfo(String str) {
    LogUtils.i("ImapPopService", str);
  }

  /**
   * Does nothing while the loop thread is alive or no account exists; otherwise makes this object
   * the instance and starts a new loop thread, replacing a dead one.
   */
  public void startThreadIfNeeded() {
	if ((thread == null || !thread.isAlive()) && 
        AccountDao.getInstance(context).loadAll(false).size() > 0) {
	  logDebug(thread == null ? "Starting thread..." : "Restarting thread...");
	  instance = this;
	  thread = new Thread(this, "ImapPopService");
      thread.start();
	}
  }

  // Returns the time to wait until the next check
  private long getNextWaitTime() {
    long nextWait = 900000L;
    
    ArrayList<Long> deadBoxes = new ArrayList<Long>();
    synchronized(lock) {
      for(long mailboxId : syncServices.keySet()) {
        if (MailboxDao.getInstance(context).queryById(mailboxId) == null) {
    	  deadBoxes.add(mailboxId); 
        }
      }
      for (long mailboxId : deadBoxes) {
        AbstractSyncService service = syncServices.get(mailboxId);
        if (service != null && service.syncThread != null) {
          boolean alive = service.syncThread.isAlive();
          logDebug("Deleted mailbox: " + service.mailboxServerId);
          if (alive) {
            stopMailboxSync(mailboxId);
          } else {
            logDebug("Removing from serviceMap");
            removeMailbox(mailboxId);
          }
        } else {
          removeMailbox(mailboxId);
        }
      }
    }
    
    registerImapIdle();
   
    AbstractSyncService service;
    long currentTime = System.currentTimeMillis();
    
    QueryBuilder<MailboxBean, Long> builder = 
    	MailboxDao.getInstance(getServiceContext()).queryBuilder();
    Where<MailboxBean, Long> where = builder.where();
    List<MailboxBean> boxes = Collections.emptyList();
    try {
		where.in("type", Integer.valueOf(4), Integer.valueOf(0));
		where.and();
		where.in("accountKey", this.accounts);
		boxes = builder.query();
	} catch (SQLException e) {
		e.printStackTrace();
	}
    
    for (MailboxBean mailbox : boxes) {
      long mailboxId = mailbox.mId;
      synchronized(lock) {
        service = syncServices.get(mailboxId);
      }
      if (service == null) {
        try {
			AccountDao.getInstance(getServiceContext()).refresh(mailbox.mAccount);
		} catch (SQLException e) {
			e.printStackTrace();
			continue;
		}
        final AccountBean account = mailbox.mAccount;
        if(account != null) {
          int type = mailbox.mType;
          if(isPollingRequired(account, type)) {
            // While sync is not allowed, polling mailboxes are skipped and add nothing to the wake
            // time.
            if(!Pushability.isSyncAllowed(context)) {
              continue;
            }
            SyncError syncError = syncErrors.get(mailboxId);
            // A fatal hold skips the mailbox until cleared. A pending non-fatal hold pulls the
            // wake time to its end, so a hold ending 15 s from now gives 15000 ms. An expired hold
            // is zeroed and the mailbox handled normally.
            if (syncError != null) {
              if (syncError.fatal) continue;
              if (currentTime < syncError.holdEndTime) {
                if (syncError.holdEndTime < (currentTime + nextWait)) {
                  nextWait = syncError.holdEndTime - currentTime;
                  alarmReason = "Release hold";
                }
                continue;
              } else {
                syncError.holdEndTime = 0;
              }
            }
          
            long interval = mailbox.mSyncInterval;
            // Type 4 mailboxes are not interval-synced. Each pass that gets here starts a
            // background send, passing the id of the account's type 5 mailbox, or -1 when there is
            // none.
            if (type == 4) {
              EmailAsyncTask.runAsync(new Runnable() {
			    @Override
				public void run() {
			      MailboxBean targetMailbox = 
				  		MailboxDao.getInstance(context)
						.findByAccountAndType(
				    		account, 5);
				  long mailboxId = 
					  targetMailbox != null
					  	? targetMailbox.mId : -1L;
				  messagingController.sendPendingMessages(account, mailboxId);
			    }
 			  });
            } else if (interval > 0 && interval <= 1440) {
              long lastSync = mailbox.mSyncTime;
              long sinceLastSync = currentTime - lastSync;
              long toNextSync = (interval * 60000) - (sinceLastSync);
              if (toNextSync <= 0) {
                startSyncLocked(mailbox, 1, null);
              } else if (toNextSync < nextWait) {
                nextWait = toNextSync;
                alarmReason = "Scheduled sync, " + mailbox.mDisplayName;
              }
            }
          }
        }
      } else if (service.syncThread != null && !service.syncThread.isAlive()) {
        removeMailbox(mailboxId);
        if (nextWait > 3000L) {
          alarmReason = "Clean up dead thread(s)";
          nextWait = 3000L;
        }
      } else {
        // Here lastSyncTime holds a requested sync time. Once reached, it is cleared and syncNow
        // called. A time within 660000 ms lowers the wake but never below 250 ms, so 100 ms ahead
        // gives 250. Times further off are only logged.
        long toRequest = service.lastSyncTime;
        if (toRequest > 0) {
          long timeToRequest = toRequest - currentTime;
          if (timeToRequest <= 0) {
            service.lastSyncTime = 0;
            service.syncNow();
          } else if ((toRequest > 0) && (timeToRequest < nextWait)) {
            if (timeToRequest < 660000L) {
              nextWait = timeToRequest < 250 ? 250 : timeToRequest;
              alarmReason = "Sync data change";

            } else {
              logDebug("Illegal timeToRequest: " + timeToRequest);
            }
          }
        }
      }
    }
    return nextWait;
  }
  
  /**
   * Type 4 mailboxes always poll; others poll when push is off or the account cannot use IDLE.
   */
  private boolean isPollingRequired(AccountBean account, int type) {
	return type == 4 ||
		   !Pushability.isPushEnabled(context) || !account.supportImapIdle();
  }
  
  /**
   * Wait until we have some sort of connectivity
   * 
   */
  private void waitForConnectivity() {
	boolean seenDisconnect = false;
	ConnectivityManager cm =
	  	(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	while (!stopRequested) {
	  NetworkInfo info = cm.getActiveNetworkInfo();
	  if (info == null) {
	    if (!seenDisconnect) {
		  stopAllSyncs();
		  seenDisconnect = true;
		}
		synchronized (syncLock) {
		  rescheduleSync(-1, 605000L);
		  try {
		    logDebug("Connectivity lock...");
		    // While ready is true, startSync and startSyncLocked fail requests; finally resets it
		    // even after an interrupt.
		    ready = true;
			syncLock.wait(600000L);
			logDebug("Connectivity lock released...");
		  } catch (InterruptedException e) {
		    // Wake up!
		  } finally {
		    ready = false;
		  }
		  // Hold the wake lock again now that the wait is over
		  wakeMailboxSync(-1);
		  }
	  } else {
	    networkInfo = info;
	    if (seenDisconnect) {
	      clearSecurityHold(this,
	    		  1,
				  null);
	    }
		return;
	  }
	}
  }

  /**
   * Kicks the loop even when nothing was cleared; returns whether any hold was removed.
   */
  public boolean clearSecurityHold(Context context,
      int holdType, AccountBean account) {
    boolean held = clearSyncErrors(context, holdType, account);
    kick("security release");
    return held;
  }

  /**
   * Release syncErrors for a given Account or entire class
   * @param context the caller's context
   * @param errorClass the class of error to be released
   * @param account the Account to be released (or null if all are to be released)
   * @return whether or not any mailboxes were actually unheld
   */
  private boolean clearSyncErrors(Context context, int errorClass,
      AccountBean account) {
    // syncErrors is a ConcurrentHashMap, so entries may be removed while its key set is walked.
    // With an account given, holds of mailboxes that no longer exist are dropped without counting
    // as released.
    boolean held = false;
    for (long boxId : syncErrors.keySet()) {
      if (account != null) {
        MailboxBean mailbox = (MailboxBean) MailboxDao
				.getInstance(context)
				.queryById(boxId);
        if (mailbox == null) {
          syncErrors.remove(boxId);
          continue; 
        } else if (mailbox.mAccount.mId != account.mId) {
          continue;
        }
      }
      SyncError syncError = syncErrors.get(boxId);
      if (syncError != null && syncError.reason == errorClass) {
        syncErrors.remove(boxId);
        held = true;
      }
    }
    return held;
  }

  /**
   * Undoes run's setup under lock: stops sync threads and IDLE, unregisters receivers and
   * observers, cancels alarms and releases the wake lock, then clears instance and thread and
   * resets stopRequested. A second call finds instance null and does nothing.
   */
  private void tearDown() {
	    synchronized (lock) {
	      if (instance != null) {
	        logDebug("ImapPopService shutting down...");

	        stopAllSyncs();
	        messagingController.stopImapIdle();

	        if (connectivityReceiver != null) {
	          unregisterReceiver(connectivityReceiver);
	        }

	        if (backgroundDataReceiver != null) {
	          unregisterReceiver(backgroundDataReceiver);
	        }
	        
	        if (accountObserver != null) {
	          AccountDao.getInstance(getServiceContext()).unregisterObserver(accountObserver);
	          accountObserver = null;
	        }

	        if (mailboxObserver != null) {
	          MailboxDao.getInstance(getServiceContext()).unregisterObserver(mailboxObserver);
	          mailboxObserver = null;
	        }
	        
	        if (syncedMessageObserver != null) {
	          UpdatedMessageDao.getInstance(getServiceContext()).unregisterObserver(syncedMessageObserver);
	          DeletedMessageDao.getInstance(getServiceContext()).unregisterObserver(syncedMessageObserver);
	          syncedMessageObserver = null;
	        }
	        
	        cancelAllAlarms();

	        synchronized(wakeLockMailboxes) {
	          if (wakeLock != null) {
	            wakeLock.release();
	            wakeLock = null;
	          }
	        }

	        instance = null;
	        thread = null;
	        stopRequested = false;
	        logDebug("Goodbye");
	      }
	    }
	  }
  
  /**
   * Counterpart of rescheduleSync: takes the wake lock and cancels the alarm for an id; the loop
   * uses -1.
   */
  public static void wakeMailboxSync(long mailboxId) {
	ImapPopService instance = getInstance();
    if (instance != null) {
      instance.acquireWakeLock(mailboxId);
      instance.cancelAlarm(mailboxId);
    }
  }

  /**
   * Sets the alarm before dropping the wake lock, so the device can sleep until the alarm fires.
   */
  public static void rescheduleSync(long mailboxId, long millis) {
	ImapPopService instance = getInstance();
	if (instance != null) {
	  instance.scheduleAlarm(mailboxId, millis);
	  instance.releaseWakeLock(mailboxId);
    }
  }

  public static void refreshAccountSync(long accountId) {
	ImapPopService instance = getInstance();
	if (instance != null) {
	  instance.restartAccountSync(accountId, true);
    }
  }

  /**
   * Stops every registered sync of the account and removes the entries only after the walk, so the
   * map is not changed while iterated. Without force, type 68 mailboxes are only stopped and keep
   * their registration.
   */
  @Override
  public void restartAccountSync(long accountId, boolean force) {
	synchronized(lock) {
	  List<Long> toRemove = new ArrayList<Long>();
	  for (long mailboxId : syncServices.keySet()) {
	    MailboxBean mailbox = (MailboxBean) MailboxDao.getInstance(context).queryById(mailboxId);
	    if (mailbox == null || mailbox.mAccount.mId != accountId) {
		  continue;	
	    }
	    // Unless forced, mailboxes of type 68 are only stopped and stay registered
	    if (!force && mailbox.mType == 68) {
		  AbstractSyncService svc = syncServices.get(mailboxId);
		  if (svc != null) {
		    svc.stop();
		  }
		  continue;
	    }
	    AbstractSyncService svc = syncServices.get(mailboxId);
	    if (svc != null) {
		  svc.stop();
		  if (svc.syncThread != null) {
		    svc.syncThread.interrupt();
		  }
	    }
	    toRemove.add(mailboxId);
	  }
	  for (long mailboxId : toRemove) {
	    removeMailbox(mailboxId);
	  }
	}
  }
  
  /**
   * Stops and interrupts the thread and releases its wake lock but keeps the registration;
   * onSyncFinished or getNextWaitTime removes it later.
   */
  public static void stopMailboxSync(long mailboxId) {
	ImapPopService instance = getInstance();
    if (instance != null) {
      synchronized (lock) {
	    AbstractSyncService service = instance.syncServices.get(mailboxId);
	    if (service != null) {
	      logDebug("Stopping sync for " + service.mailboxServerId);
	      service.stop();
	      if (service.syncThread != null) {
	        service.syncThread.interrupt();
	      }
	      instance.releaseWakeLock(mailboxId);
	    }
      }
    }
  }

  /**
   * Runs account sync and IDLE registration on a background task rather than the caller's thread.
   */
  private void postRefresh() {
    EmailAsyncTask.runAsync(new Runnable() {
      @Override
	  public void run() {
      	syncAccounts();
      	registerImapIdle();
	  }
    });
  }
  
  final void syncAccounts() {
	messagingController.syncAccounts();
  }
  
  final void registerImapIdle() {
    // IDLE is registered only with push on and sync allowed, and then only for accounts that
    // support it and may auto sync on the current network. Push off stops the running pushers.
    if(!Pushability.isPushEnabled(context)) {
      messagingController.stopImapIdle();
      return;
    }
    if (!Pushability.isSyncAllowed(context)) return;
    List<AccountBean> accounts = 
    		AccountDao.getInstance(context).loadAll(true);
    for(AccountBean account : accounts) {
      if(account.supportImapIdle()  &&
    		 isAutoSyncAllowed(account)){
        messagingController.registerImapIdle(account);
      }
    }
  }
  
  /**
   * False without a known network. On mobile, either the global wifi-only setting or the account's
   * wifi-only flag blocks sync; other network types allow it. The account's autoSync must also be
   * set.
   */
  private boolean isAutoSyncAllowed(AccountBean account) {
	boolean allowed = false;
	if(networkInfo != null) {
	  boolean isMobile = EmailConnectivityManager.isMobile(networkInfo.getType());
	  if(isMobile) {
		Preferences prefs = Preferences.getPreferences(ImapPopService.getInstance());
		boolean syncOnlyWifi = prefs.getSyncOnlyWifi();
		allowed = !syncOnlyWifi && !account.supportSyncOnlyWifi();
	  } else {
		allowed = true;
	  }
	}
	return allowed && account.autoSync;
  }
  
  /**
   * Does nothing while the service is not running.
   */
  public static void requestRefresh() {
    ImapPopService instance = getInstance();
    if (instance != null) {
      instance.postRefresh();
    }
  }
  
  public static ImapPopService getInstance() {
	return instance;
  }
}
