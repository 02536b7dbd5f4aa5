/*
 * Reopens AccountSetupBasics over the back stack after storing mode 3 and the account loaded by
 * accountId in SetupData. Both fields must be set before run.
 */
package com.android.email.activity.setup;

import android.content.Context;
import android.content.Intent;

import com.android.email.repository.AccountDao;

final class AccountSetupBasics$2 implements Runnable {
	Context context;
	long accountId;
	
	@Override
	public void run() {
		Intent i = new Intent(context, AccountSetupBasics.class);
		AccountDao accountDao = AccountDao.getInstance(context);
		SetupData.setModeAndAccount(3, accountDao.getById(accountId));
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(i);
	}
}
