/*
 * Focus listener shared by the email and password fields. When either field holds focus, it posts
 * AccountSetupBasics$6$1 to the scroll view, delayed by the platform's short animation time.
 */
package com.android.email.activity.setup;

import android.view.View;

class AccountSetupBasics$6 implements android.view.View.OnFocusChangeListener {
	final AccountSetupBasics basics;

	AccountSetupBasics$6(AccountSetupBasics basics) {
		this.basics = basics;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (basics.emailAddressView.hasFocus() || basics.passwordView.hasFocus()) {
			basics.scrollView.postDelayed(new AccountSetupBasics$6$1(this),
					basics.context.getResources().getInteger(android.R.integer.config_shortAnimTime));
		}
	}
}
