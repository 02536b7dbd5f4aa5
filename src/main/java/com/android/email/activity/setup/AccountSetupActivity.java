package com.android.email.activity.setup;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.email.Email;
import com.android.email.Preferences;
import com.android.email.repository.AccountDao;
import com.android.email.repository.MailboxDao;
import com.android.email.service.observer.ImapPopAccountDaoObserver;
import com.android.emailcommon.provider.AccountBean;

/** Base of the setup screens: what they do alike once the entered settings are checked. */
public abstract class AccountSetupActivity extends Activity {

    /** No other account has the address: the server fragment's settings are checked next. */
    public void onAccountDuplicateResult(int checkMode, AccountServerBaseFragment fragment) {
        getFragmentManager().beginTransaction()
                .add(AccountCheckSettingsFragment.newInstance(checkMode, fragment),
                        "AccountCheckSettingsFragment")
                .addToBackStack(null)
                .commit();
    }

    /** The basics screen's servers answered: the account is created and opened. */
    public void runServerCheck(int result) {
        if (result == 0) {
            createAccount(this, SetupData.getAccount());
        }
    }

    /**
     * Saves the checked account with its servers and inbox, starts its sync, then opens it on the
     * main thread. Welcome drops an account that has no inbox, and an Exchange account gets its
     * inbox from the FolderSync that the Exchange service runs: for it, this waits a while for
     * that inbox (Exchange accounts are created on ServerCheckTask's thread, not the main one).
     */
    static void createAccount(Context activity, AccountBean account) {
        // as the settings screens would set them: auto sync, push (Exchange, IMAP with IDLE) or the
        // pull interval, and for Exchange the sync window "All" (what Sync got with none chosen)
        Preferences preferences = Preferences.getPreferences(activity);
        account.autoSync = preferences.getAutoSync();
        account.mSyncInterval = preferences.getPush()
                && (account.isEasAccount() || account.supportImapIdle())
                ? AccountBean.CHECK_INTERVAL_PUSH : Integer.parseInt(preferences.getPullInterval());
        if (account.isEasAccount()) {
            account.mSyncLookback = 6;
        }
        AccountDao.getInstance(activity).saveAccount(account, true);
        ImapPopAccountDaoObserver.createInbox(activity, account);
        Email.updateServices(activity);
        for (long end = System.currentTimeMillis() + 30000; account.isEasAccount()
                && MailboxDao.getInstance(activity).findByAccountAndType(account, 0) == null
                && System.currentTimeMillis() < end; ) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                break;
            }
        }
        AccountSetupBasics$2 open = new AccountSetupBasics$2();
        open.context = activity;
        open.accountId = account.mId;
        new Handler(Looper.getMainLooper()).post(open);
    }
}
