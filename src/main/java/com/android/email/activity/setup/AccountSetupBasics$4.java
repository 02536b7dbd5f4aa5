/*
 * Click handler for the show-password button: it flips the button's activated state and toggles
 * the hidden checkbox, whose listener changes the password view.
 */
package com.android.email.activity.setup;

import android.view.View;

class AccountSetupBasics$4 implements android.view.View.OnClickListener {
	final AccountSetupBasics basics;

	AccountSetupBasics$4(AccountSetupBasics basics) {
		this.basics = basics;
	}

	@Override
	public void onClick(View v) {
		v.setActivated(!v.isActivated());
		basics.showPasswordCheckBox.setChecked(!basics.showPasswordCheckBox.isChecked());

	}
}
