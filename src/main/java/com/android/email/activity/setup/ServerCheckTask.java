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
        // Only result 0 runs a check, chosen by the current setup mode
        if (checkType == 0) {
            // Setup mode 1 selects the incoming check, and every other mode the outgoing one.
            if (SetupData.getSetupMode() == 1) {
                fragment.performIncomingCheck();
            } else {
                fragment.performOutgoingCheck();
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
