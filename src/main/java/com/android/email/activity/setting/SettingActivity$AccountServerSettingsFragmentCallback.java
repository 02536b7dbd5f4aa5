/*
 * Callback that the settings activity gives to each AccountServerBaseFragment when it attaches. It
 * turns the fragment's validity into the action bar's Done state. When the fragment asks for a
 * check, it pushes an AccountCheckSettingsFragment onto the back stack, and after a successful
 * server check it goes back.
 */
package com.android.email.activity.setting;

import android.app.FragmentTransaction;

import com.android.email.activity.setup.AccountCheckSettingsFragment;
import com.android.email.activity.setup.AccountServerBaseFragment;

class SettingActivity$AccountServerSettingsFragmentCallback implements AccountServerBaseFragment.Callback {

    final SettingActivity activity;

    SettingActivity$AccountServerSettingsFragmentCallback(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSettingsChecked(boolean enable) {
        this.activity.actionBarController.setDoneEnabled(enable);
    }

    @Override
    public void onAccountDuplicateResult(int checkMode, AccountServerBaseFragment source) {
        AccountCheckSettingsFragment checkerFragment = AccountCheckSettingsFragment.newInstance(checkMode,source);
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        // Added with no container view under a fixed tag; addToBackStack lets back remove it
        // again.
        transaction.add(checkerFragment, "AccountCheckSettingsFragment");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onServerCheckResult(int checkType, int setupMode) {
        // 0 means the server check succeeded
        if (checkType == 0) {
            this.activity.onBackPressed();
        }
    }
}
