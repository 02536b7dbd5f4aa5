package com.android.email.activity.setup;

import android.os.AsyncTask;

/** Task to check server settings. */
class ServerCheckTask extends AsyncTask<Void, Void, Void> {
    final AccountServerBaseFragment fragment;
    final int checkType;

    ServerCheckTask(AccountServerBaseFragment fragment, int checkType) {
        this.fragment = fragment;
        this.checkType = checkType;
    }

    protected Void checkInBackground(Void... params) {
        // Only result 0 goes on, as the current setup mode says
        if (checkType == 0) {
            // Setup mode 1 (settings) saves the edited account; every other mode creates the new one.
            if (SetupData.getSetupMode() == 1) {
                fragment.saveCheckedAccount();
            } else {
                fragment.createCheckedAccount();
            }
        }
        return null;
    }

    protected void onCheckDone(Void result) {
        // Reports every checkType, including ones that ran no check. The setup mode is read now,
        // not when the task started.
        fragment.callback.onServerCheckResult(checkType, SetupData.getSetupMode());
    }

    @Override
    protected Void doInBackground(Void... params) {
        return checkInBackground(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        onCheckDone(result);
    }
}
