package com.android.email.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.email.Controller;
import com.android.email.Email;
import com.android.email.Preferences;
import com.android.email.R;
import com.android.email.activity.setup.AccountSetupBasics;
import com.android.email.repository.AccountDao;
import com.android.email.repository.MailboxDao;
import com.android.email.service.ImapPopService;
import com.android.emailcommon.Logging;
import com.android.emailcommon.provider.AccountBean;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.emailcommon.utility.IntentUtilities;
import com.android.emailcommon.utility.Utility;
import com.android.exchange.ExchangeService;
import com.android.mail.utils.LogUtils;
import com.google.common.annotations.VisibleForTesting;
import com.umeng.analytics.MobclickAgent;

import java.sql.SQLException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity to handle the main launch of the application.
 * <p>
 * This activity is solely responsible for figuring out which activity to display next
 * based on criteria defined below.
 */
public class Welcome extends Activity {
	
	public static void launch(Activity from) {
		from.startActivity(IntentUtilities.createActivityIntent(from, Welcome.class));
	}
    private final EmailAsyncTask.Tracker mTaskTracker = new EmailAsyncTask.Tracker();

    private long mAccountId = -1;
    private long mMailboxId = -1;
    private long mMessageId = -1;
    private Timer timer;

    /**
     * Create and return an Intent that opens the given account
     */
    public static Intent createAccountIntent(Context context, long accountId) {
        Intent i = IntentUtilities.createActivityIntent(context, Welcome.class);
        i.putExtra("ACCOUNT_ID", accountId);
        return i;
    }
    
    public static Intent createIntent(Context context) {
        Intent i = IntentUtilities.createActivityIntent(context, Welcome.class);
        // This is the combined view ID, which resolveAccountId returns unchanged.
        i.putExtra("ACCOUNT_ID", AccountBean.ACCOUNT_ID_COMBINED_VIEW);
        i.putExtra("MAILBOX_ID", EmailActivity.COMBINED_MAILBOX_ID);
        return i;
    }

    /**
     * Return an "immediate open email" intent.
     * @param context The context to use for creating an intent.
     * @param accountId The account containing the message of interest.
     * @param mailboxId The mailbox containing the message of interest.
     * @param messageId The message of interest that we desire to view.
     * @param replyAll Unused.
     * @return Returns an intent that can be used to launch an activity for an immediate open email.
     */
    public static Intent createMessageIntent(Context context, long accountId, long mailboxId,
            long messageId, boolean replyAll) {
        Intent i = IntentUtilities.createActivityIntent(context, Welcome.class);
        
        i.putExtra("ACCOUNT_ID", accountId);
        i.putExtra("MAILBOX_ID", mailboxId);
        i.putExtra("MESSAGE_ID", messageId);
        return i;
    }

    public static void launchForAccount(Activity activity, long accountId) {
        activity.startActivity(createAccountIntent(activity, accountId));
    }

    /**
     * If the intent's extras contain the DEBUG_PANE_MODE extra, return it as integer.
     * Otherwise returns 0.
     */
    private static int getDebugPaneMode(Intent i) {
        Bundle extras = i.getExtras();
        if (extras != null) {
            // Only a String extra of "1" or "2" counts; any other value or type, or no extras at
            // all, gives 0.
            String mode = extras.getString("DEBUG_PANE_MODE");
            if ("1".equals(mode)) {
                return 1;
            } else if ("2".equals(mode)) {
                return 2;
            }
        }
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Logging.DEBUG_LIFECYCLE && Email.DEBUG) {
            Log.d("Email", this + " onCreate");
        }
        setContentView(R.layout.welcome);
        MobclickAgent.c(this);
        MobclickAgent.a(this, 1);
		MobclickAgent.d(this);
        
        ActivityHelper.setSecureFlag(this);
        
        startService(new Intent(this, ExchangeService.class));
        startService(new Intent(this, ImapPopService.class));

        final Intent intent = getIntent();
        if (intent.getExtras() != null) {
            // Missing extras keep -1, meaning none given.
            mAccountId = intent.getExtras().getLong("ACCOUNT_ID", -1);
            mMailboxId = intent.getExtras().getLong("MAILBOX_ID", -1);
            mMessageId = intent.getExtras().getLong("MESSAGE_ID", -1);
        }

        // Forward the debug mode to UiUtilities.
        UiUtilities.setDebugPaneMode(getDebugPaneMode(intent));
        
        // checkAccounts runs 500 ms later on a timer thread and is posted back to the UI thread,
        // since it starts activities and may call finish.
        timer = new Timer();
        timer.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						checkAccounts();
					}
				});
			}
        }, 500);
        AttachmentUtilities.cleanupAttachmentsAsync(this);
        Email.setFirstLaunch(false);
    }

    @Override
    protected void onStop() {
        if (Logging.DEBUG_LIFECYCLE && Email.DEBUG) {
            Log.d("Email", this + " onStop");
        }
        cancelFinder();
        mTaskTracker.cancelAll();
        super.onStop();

        // Finishes on every stop except a configuration change, so this activity never stays in
        // the back stack.
        if (!isChangingConfigurations()) {
            if (Email.DEBUG && Logging.DEBUG_LIFECYCLE) {
                Log.d("Email", "Welcome: Closing self...");
            }
            finish();
        }
    }

    @Override
    public void onDestroy() {
        if (Logging.DEBUG_LIFECYCLE && Email.DEBUG) {
            Log.d("Email", this + " onDestroy");
        }
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void startActivity(Intent i) {
        // setFlags replaces any flags the caller set on the intent with
        // FLAG_ACTIVITY_FORWARD_RESULT alone.
        i.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        super.startActivity(i);
    }

    private MailboxFinder mailboxFinder;
    private void cancelFinder() {
        if (mailboxFinder != null) {
            mailboxFinder.cancel();
            mailboxFinder = null;
        }
    }

    private boolean isMailboxMissing(long accountId) {
        // Only normal accounts are checked; the combined view and -1 never count as missing a
        // mailbox.
        if (AccountBean.isNormalAccount(accountId)) {
			AccountBean account = new AccountBean();
			account.mId = accountId;
            // Missing means the account has no mailbox of type 0.
            if (MailboxDao.getInstance(this).findByAccountAndType(account, 0) == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the canonical account ID for a given account ID.
     *
     *  If an account ID that no longer exists is presented, it is treated as -1.
     *  The combined view ID (1L << 60) is returned directly.
     *  If -1 is presented, the saved default account is used, or else the only account, or
     *  the combined view if there are several accounts.
     *  If this still gives -1, a toast is shown and the default account's ID is returned,
     *  or -1 if there is none.
     *
     * @param context the caller's context
     * @param accountId the incoming account ID to check
     */
    @VisibleForTesting
    static long resolveAccountId(Context context, long accountId) {
        // If asking for combined view, return that directly
        if (accountId == AccountBean.ACCOUNT_ID_COMBINED_VIEW) {
            return accountId;

        // Use the Intent-provided account if provided and valid
        } else if (accountId != -1L) {
            if (AccountDao.getInstance(context).getById(accountId) != null) {
                return accountId;
            } else {
                accountId = -1L;
            }
        } else {
			accountId = Preferences.getPreferences(context).getLastUsedAccountId();

            // Drop a saved account that no longer exists
			if (accountId != -1L && accountId != AccountBean.ACCOUNT_ID_COMBINED_VIEW) {
				AccountBean account = AccountDao.getInstance(context).getById(accountId);
				if (account == null) {
					accountId = -1L;
                }
            }

            // If no account has been set as default, we get one and set it
            if (accountId == -1L) {
				try {
					// With more than one account the combined view becomes the default, with
					// exactly one that account, and with none -1 is saved.
					long totalCount = AccountDao.getInstance(context).countOf();
					if (totalCount > 1) {
						accountId = AccountBean.ACCOUNT_ID_COMBINED_VIEW;
					} else if (totalCount == 1){
						accountId = AccountDao.getInstance(context).queryForAll().get(0).mId; 
					}
					Preferences.getPreferences(context).setLastUsedAccountId(accountId);
				} catch (SQLException e) {
				}
            }
        }

        // Reached when an explicit ID no longer exists or no default could be found.
        if (accountId == -1L) {
            Utility.showToast(context, R.string.no_accounts);
            AccountBean account = AccountDao.getInstance(context).getDefaultAccount();
			accountId = (account == null) ? -1L : account.mId;
        }
        return accountId;
    }

    /**
     * Entry point: checks the accounts and starts the activity to display next.
     */
    final void checkAccounts() {
		// A failed count leaves totalCount at 0, which sends the user to account setup.
		long totalCount = 0;
		try {
			totalCount = AccountDao.getInstance(this).countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (totalCount == 0) {
            AccountSetupBasics.actionNewAccount(this);
            finish();
            return;
        }

        mAccountId = resolveAccountId(this, mAccountId);

        // Account may have been deleted, and there are still accounts
        long lastAccountId = resolveAccountId(this, -1L);

        // If both the requested and the default account lack a mailbox, the requested one is
        // deleted and the check reruns; otherwise the default replaces it and any requested
        // mailbox is dropped.
        if (isMailboxMissing(mAccountId)) {
            // If not, erase any current account & try again
            if (isMailboxMissing(lastAccountId)) {
                Controller.getInstance(this).deleteAccount(mAccountId, this);
                // Start over once the account is gone, so the defaults are resolved again
                if (AccountDao.getInstance(this).getById(mAccountId) == null) {
                    checkAccounts();
                    return;
                }
            } else {
                // We found a new account.
                mAccountId = lastAccountId;
                mMailboxId = -1;
            }
        }

        // Save the resolved account as the default if it changed
        if (lastAccountId != mAccountId) {
        	Preferences.getPreferences(this).setLastUsedAccountId(mAccountId);
        }
        // Switch to the resolved account, mailbox or message
        startEmailActivity();
    }
    
    private void startEmailActivity() {
        final Intent nextIntent;
        // A message ID takes precedence over a mailbox ID, and a mailbox over the account alone.
        if (mMessageId != -1) {
            nextIntent = EmailActivity.createOpenMessageIntent(this, mAccountId, mMailboxId,
                    mMessageId);
        } else if (mMailboxId != -1){
        	nextIntent = EmailActivity.createOpenMailboxIntent(this, mAccountId, mMailboxId);
        } else {
            nextIntent = EmailActivity.createIntent(this, mAccountId);
        }
        startActivity(nextIntent);
        finish();
        // Called right after startActivity and finish so the fade replaces the default transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
    
    
    @Override
    public void onResume() {
    	super.onResume();
    	if(LogUtils.statsEnabled) MobclickAgent.onResume(this);
    	if (Logging.DEBUG_LIFECYCLE && Email.DEBUG) {
            Log.d("Email", this + " onResume");
        }
    	
    }

    @Override
    public void onPause() {
    	super.onPause();
    	if(LogUtils.statsEnabled) MobclickAgent.onPause(this);
    	if (Logging.DEBUG_LIFECYCLE && Email.DEBUG) {
            Log.d("Email", this + " onPause");
        }
    }

    private static boolean debugMode = false;

    public static void setDebugMode(boolean enabled) {
        debugMode = enabled;
    }
}
