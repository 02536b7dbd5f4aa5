/*
 * Handles the buttons of the duplicate-account dialog. Positive deletes the found account through
 * Controller and then reruns checkDuplicateAndProceed, which saves the settings and checks again.
 * Neutral and negative do nothing, so nextInProgress stays false and Next can be pressed again.
 */
package com.android.email.activity.setup;

import com.android.email.Controller;
import com.android.email.activity.dialog.DialogBase;
import com.android.emailcommon.provider.AccountBean;

class AccountSetupBasics$8$1 extends DialogBase.DialogCallback {
	final AccountSetupBasics$8 outer;
	final AccountBean account;

	@Override
	public void onNeutral() {
	}

	AccountSetupBasics$8$1(AccountSetupBasics$8 duplicateCallback, AccountBean account) {
		outer = duplicateCallback;
		this.account = account;
	}

	@Override
	public void onPositive() {
		Controller controller = Controller.getInstance(outer.basics.context);
		controller.deleteAccount(account.mId, outer.basics.context);
		outer.basics.checkDuplicateAndProceed();
	}

	@Override
	public void onNegative() {
	}
}
