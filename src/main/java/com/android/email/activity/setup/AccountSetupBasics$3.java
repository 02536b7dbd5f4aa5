package com.android.email.activity.setup;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class AccountSetupBasics$3 implements TextView.OnEditorActionListener {
	final AccountSetupBasics basics;

	AccountSetupBasics$3(AccountSetupBasics basics) {
		this.basics = basics;

	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean ret = false;
		// IME Next moves focus to the password. IME Done starts the check
		// only while Next is enabled and is not reported as handled.
		if (EditorInfo.IME_ACTION_NEXT == actionId) {
			this.basics.passwordView.requestFocus();
			ret = true;
		} else if (actionId == EditorInfo.IME_ACTION_DONE && basics.nextButton.isEnabled()) {
			basics.checkDuplicateAndProceed();
		}
		

		return ret;
	}
}
