package com.android.email.activity.setup;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;

import com.android.email.R;
import com.android.email.activity.dialog.InfomationDialog;
import com.android.email.activity.dialog.ManualSettingDialog;
import com.android.email.activity.dialog.ProgressAnimateDialog;
import com.android.emailcommon.mail.MessagingException;

/**
 * Checks the account in SetupData against its servers, without a view, and reports to the screen
 * that started it. The mode says which steps run: 1 finds the servers of a known provider, 2
 * checks the incoming server, 4 the outgoing one.
 */
public class AccountCheckSettingsFragment extends Fragment {
    int mode;
    AccountCheckSettingsFragment$Callbacks callbacks;
    ProgressAnimateDialog progressDialog;

    public static AccountCheckSettingsFragment newInstance(int mode,
            AccountCheckSettingsFragment$Callbacks callbacks) {
        AccountCheckSettingsFragment fragment = new AccountCheckSettingsFragment();
        fragment.mode = mode;
        fragment.callbacks = callbacks;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        if ((mode & 1) != 0 && "placeholder".equals(SetupData.getAccount().getProtocol())) {
            // no known provider: the user enters the servers by hand
            finish();
            callbacks.onCheckSettingsResult(4);
            return;
        }
        progressDialog = ProgressAnimateDialog.newInstance(getActivity(), null, null);
        progressDialog.showDialog();
        new AccountCheckSettingsFragment$CheckTask(this).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, SetupData.getAccount());
    }

    /** Called on the main thread with the step being checked. */
    void showProgress(int messageId) {
        progressDialog.showMessage(getString(messageId));
    }

    /** Called on the main thread with what went wrong, or null when the servers answered. */
    void onCheckDone(MessagingException failure) {
        progressDialog.dismissAllowingStateLoss();
        finish();
        if (failure == null) {
            callbacks.runServerCheck(0);
            callbacks.onCheckSettingsResult(0);
        } else if (callbacks instanceof AccountSetupBasics) {
            ManualSettingDialog.newInstance(getActivity(), null, null, failureMessage(failure),
                    false, true).showDialog();
        } else {
            InfomationDialog.newInstance(getActivity(), null, null, failureMessage(failure),
                    true, true).showDialog();
        }
    }

    private String failureMessage(MessagingException failure) {
        switch (failure.getExceptionType()) {
            case MessagingException.AUTH_REQUIRED:
            case MessagingException.AUTHENTICATION_FAILED:
                return getString(R.string.account_setup_failed_dlg_auth_message);
            case MessagingException.TLS_REQUIRED:
                return getString(R.string.account_setup_failed_tls_required);
            case MessagingException.GENERAL_SECURITY:
            case MessagingException.CERTIFICATE_VALIDATION_ERROR:
                return getString(R.string.account_setup_failed_dlg_certificate_message);
            default:
                return getString(R.string.account_setup_failed_dlg_server_message_fmt,
                        failure.getMessage());
        }
    }

    /** Takes this fragment off the back stack it was added to. */
    private void finish() {
        getFragmentManager().popBackStack();
    }
}
