/*
 * Action bar callback for the settings screen. A fragment tagged with AccountServerBaseFragment's
 * simple name gets first chance at every action if it implements the callback. Only when that
 * fragment is absent or declines does the activity handle the clear button by composing and the
 * primary icon as back. It returns true when some handler took the action.
 */
package com.android.email.activity.setting;

import android.app.Fragment;

import com.android.email.R;
import com.android.email.activity.ActionBarController;
import com.android.email.activity.setup.AccountServerBaseFragment;

class SettingActivity$1 implements ActionBarController.ActionBarActionCallback {

    final SettingActivity activity;

    SettingActivity$1(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onAction(int action) {
        boolean handled = false;
        // Reads the activity's static fragment manager, so it depends on onCreate having run.
        Fragment fragment = SettingActivity.fragmentManager.findFragmentByTag(AccountServerBaseFragment.class.getSimpleName());
        if (fragment != null && fragment instanceof ActionBarController.ActionBarActionCallback
                &&  ((ActionBarController.ActionBarActionCallback)fragment).onAction(action)) {
            handled = true;
        } else if (action == R.id.clear) {
            // The settings bar's one button
            activity.composeMessage();
            handled = true;
        } else if (R.id.primary_icon == action) {
            // The primary icon is Back here
            activity.onBackPressed();
            handled = true;
        }
        return handled;
    }
}
