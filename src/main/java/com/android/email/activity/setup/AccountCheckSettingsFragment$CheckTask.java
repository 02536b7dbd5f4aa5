/*
 * Runs the server checks in the background and reports to its fragment on the main thread. Each
 * step posts its message through showProgress, and the first MessagingException, or null, goes to
 * onCheckDone.
 */
package com.android.email.activity.setup;

import android.os.AsyncTask;

import com.android.email.R;
import com.android.email.mail.Store;
import com.android.email.mail.store.SmtpSender;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.AccountBean;

/** Connects to the account's servers and logs in, in the steps the fragment's mode names. */
class AccountCheckSettingsFragment$CheckTask extends AsyncTask<AccountBean, Integer, MessagingException> {
    final AccountCheckSettingsFragment fragment;

    AccountCheckSettingsFragment$CheckTask(AccountCheckSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected MessagingException doInBackground(AccountBean... accounts) {
        AccountBean account = accounts[0];
        try {
            // Mode 6 runs both steps and mode 2 only the incoming one; bit 1 is not read here.
            if ((fragment.mode & 2) != 0) {
                publishProgress(R.string.account_setup_check_settings_check_incoming_msg);
                Store.getStore(account, fragment.getActivity().getApplicationContext()).checkSettings();
            }
            // Exchange accounts skip the SMTP step even when bit 4 is set.
            if ((fragment.mode & 4) != 0 && !account.isEasAccount()) {
                publishProgress(R.string.account_setup_check_settings_check_outgoing_msg);
                SmtpSender sender = new SmtpSender(account);
                sender.open();
                sender.close();
            }
        } catch (MessagingException e) {
            // An incoming failure ends the task before the outgoing step runs.
            return e;
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... messageIds) {
        fragment.showProgress(messageIds[0]);
    }

    @Override
    protected void onPostExecute(MessagingException failure) {
        fragment.onCheckDone(failure);
    }
}
