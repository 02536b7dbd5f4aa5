/*
 * Forwards each change that AccountAutoCompleteWatcher reports for the email field to
 * updateNextButtonState, so Next follows the address text.
 */
package com.android.email.activity.setup;

import android.text.Editable;

class AccountSetupBasics$5 implements AccountAutoCompleteWatcher.Callback {
	final AccountSetupBasics basics;

	AccountSetupBasics$5(AccountSetupBasics basics) {
		this.basics = basics;
	}

	@Override
	public void onEditableChanged(Editable editable) {
		basics.updateNextButtonState();
	}
}
