/*
 * Loads the sender name off the UI thread. onCreate wraps it in a FutureTask and getSenderName
 * waits for the result. The result is the default account's sender name, or null when no default
 * account exists.
 */
package com.android.email.activity.setup;

import com.android.email.repository.AccountDao;
import com.android.emailcommon.provider.AccountBean;

import java.util.concurrent.Callable;

class AccountSetupBasics$7 implements Callable {
	final AccountSetupBasics basics;

	AccountSetupBasics$7(AccountSetupBasics basics) {
		this.basics = basics;
	}

	@Override
	public Object call() {
		return loadSenderName();
	}

	public String loadSenderName() {
		AccountDao accountDao = basics.accountDao;

		String name = null;
		AccountBean defaultAccount = accountDao.getDefaultAccount();
		if (defaultAccount != null) {
			name = defaultAccount.mSenderName;
		}
		return name;
	}
}
