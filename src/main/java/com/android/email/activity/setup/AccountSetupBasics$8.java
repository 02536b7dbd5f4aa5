/*
 * Receives the result of the DuplicateCheckTask started by checkDuplicateAndProceed. Both outcomes
 * clear nextInProgress first, which lets Next start another check. When a matching account is
 * found, a warning dialog naming its address opens, wired to AccountSetupBasics$8$1. Otherwise the
 * check-settings fragment is added. While the activity is paused, the result only clears the flag
 * and shows nothing.
 */
package com.android.email.activity.setup;

import com.android.email.R;
import com.android.email.activity.dialog.InfomationDialog;
import com.android.emailcommon.provider.AccountBean;

class AccountSetupBasics$8 implements DuplicateCheckTask.DuplicateCheckCallback {
	final AccountSetupBasics basics;

	AccountSetupBasics$8(AccountSetupBasics basics) {
		this.basics = basics;
	}

	@Override
	public void onAccountFound(final AccountBean account) {
		basics.nextInProgress = false;
		if (!basics.paused) {
			AccountSetupBasics$8$1 dialogCallback = new AccountSetupBasics$8$1(this, account);

			String message = basics.context.getString(R.string.changes_duplicate_warning_dialog_message,
					account.mEmailAddress);
			InfomationDialog dialog = InfomationDialog.newInstance(basics, null, dialogCallback,
					message, true, true);
			dialog.showDialog();
		}
	}

	@Override
	public void onAccountNotFound(String email) {
		basics.nextInProgress = false;
		if (!basics.paused) {
			basics.showCheckSettingsFragment();
		}
	}
}
