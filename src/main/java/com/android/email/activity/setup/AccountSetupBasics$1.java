/*
 * Maps the action bar's up action to the activity's back handling and reports it handled; any
 * other action id returns false so normal handling continues.
 */
package com.android.email.activity.setup;

import com.android.email.R;
import com.android.email.activity.ActionBarController;

class AccountSetupBasics$1 implements ActionBarController.ActionBarActionCallback {
	final AccountSetupBasics basics;
	
	AccountSetupBasics$1(AccountSetupBasics basics) {
		this.basics = basics;
		
	}

	@Override
	public boolean onAction(int actionId) {
		boolean ret = false;
		if (R.id.up == actionId) {
			this.basics.onBackPressed();
			ret = true;
		}

		return ret;
	}
}
