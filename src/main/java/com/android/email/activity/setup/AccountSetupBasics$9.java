package com.android.email.activity.setup;

import java.util.TimerTask;

class AccountSetupBasics$9 extends TimerTask {
	final AccountSetupBasics basics;

	@Override
	public void run() {
		// Runs on the Timer thread 500 ms after a progress result of 0; the activity finishes on
		// its own thread.
		basics.runOnUiThread(basics::finish);
	}

	AccountSetupBasics$9(AccountSetupBasics setupBasics) {
		basics = setupBasics;
	}
}
