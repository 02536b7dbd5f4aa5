package com.android.email.activity.setup;

import android.view.KeyEvent;
import android.widget.TextView;

class AccountSetupBasics$3 implements TextView.OnEditorActionListener {
	final AccountSetupBasics basics;

	AccountSetupBasics$3(AccountSetupBasics basics) {
		this.basics = basics;

	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean ret = false;
		// Action 5 (IME Next) moves focus to the password. Action 6 (IME Done) starts the check
		// only while Next is enabled and is not reported as handled.
		if (5 == actionId) {
			this.basics.passwordView.requestFocus();
			ret = true;
		} else if (actionId == 6 && basics.nextButton.isEnabled()) {
			basics.checkDuplicateAndProceed();
		}
		

		return ret;
	}
}
