/*
 * Task posted to the scroll view by AccountSetupBasics$6; its run body is empty.
 */
package com.android.email.activity.setup;

class AccountSetupBasics$6$1 implements Runnable {
	final AccountSetupBasics$6 listener;

	@Override
	public void run() {
	}

	AccountSetupBasics$6$1(AccountSetupBasics$6 focusListener) {
		listener = focusListener;
	}
}
