/*
 * Receives the result of DuplicateCheckTask for one fragment and check mode. If no account
 * matches, it passes checkMode and the fragment to the fragment's callback. If an account matches,
 * it shows a confirm dialog; confirming deletes that account and comes back through
 * onAccountNotFound.
 */
package com.android.email.activity.setup;

import com.android.email.R;
import com.android.email.activity.dialog.InfomationDialog;
import com.android.emailcommon.provider.AccountBean;

/** Callback for uniqueness-check result. */
class DuplicateCheckHandler implements DuplicateCheckTask.DuplicateCheckCallback {
    final AccountServerBaseFragment fragment;
    /**
     * Check mode from checkDuplicateEmail, passed unchanged to onAccountDuplicateResult.
     */
    final int checkMode;

    DuplicateCheckHandler(AccountServerBaseFragment fragment, int checkMode) {
        this.fragment = fragment;
        this.checkMode = checkMode;
    }

    @Override
    public void onAccountNotFound(String email) {
        // Goes through the fragment's current callback, which is the no-op EmptyCallback if the
        // fragment has been detached.
        fragment.callback.onAccountDuplicateResult(checkMode, fragment);
    }

    @Override
    public void onAccountFound(AccountBean existingAccount) {
        // The existing account is held in the callback so that a positive answer can delete it by
        // id.
        DeleteAccountCallback callback = new DeleteAccountCallback(this, existingAccount);
        String text = fragment.context.getString(R.string.duplicate_accounts_fmt,
                existingAccount.mEmailAddress);
        InfomationDialog.newInstance(fragment.context, null, callback, text, true, true).showDialog();
    }
}
