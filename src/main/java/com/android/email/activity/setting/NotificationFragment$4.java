/*
 * Change listener for the always-quiet switch. It logs an event and saves the new state. When the
 * switch is turned on, it also turns quiet hours off in both the UI and preferences, so the two
 * are never on together. The controller reload runs last, after both writes.
 */
package com.android.email.activity.setting;

import com.android.email.NotificationController;
import com.android.mail.utils.LogUtils;

class NotificationFragment$4 implements OnSettingItemChangeListener {
    final NotificationFragment fragment;

    NotificationFragment$4(NotificationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSettingChanged() {
        LogUtils.logEvent(fragment.getActivity(), "setting_notification_always_keep_quiet");
        boolean alwaysKeepQuiet = fragment.alwaysQuietSwitch.getValue();
        fragment.preferences.setAlwaysQuiet(alwaysKeepQuiet);
        if (alwaysKeepQuiet) {
            fragment.quietSwitch.setValue(false);
            fragment.preferences.setQuietHoursEnabled(false);
        }
        NotificationController.getInstance(fragment.context).loadPreferences();
    }
}
