package com.android.email.activity.setup;

import java.util.Timer;
import java.util.TimerTask;

class AccountSetupBasics$9 extends TimerTask {
	final AccountSetupBasics basics;
	final Timer timer;

	@Override
	public void run() {
		// Runs on the Timer thread 500 ms after a progress result of 0; the activity finishes on
		// its own thread. The timer has no other task, so its thread ends here.
		basics.runOnUiThread(basics::finish);
		timer.cancel();
	}

	AccountSetupBasics$9(AccountSetupBasics setupBasics, Timer setupTimer) {
		basics = setupBasics;
		timer = setupTimer;
	}
}
