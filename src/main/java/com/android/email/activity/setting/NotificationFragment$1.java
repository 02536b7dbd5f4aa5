/*
 * Change listener for the quiet-hours switch. It logs an event, saves the switch state, reloads
 * the notification controller's preferences, and shows or hides the time rows to match.
 */
package com.android.email.activity.setting;

import android.view.View;

import com.android.email.NotificationController;
import com.android.mail.utils.LogUtils;

class NotificationFragment$1 implements OnSettingItemChangeListener {
    final NotificationFragment fragment;

    NotificationFragment$1(NotificationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSettingChanged() {
        LogUtils.logEvent(fragment.getActivity(), "setting_notification_quiet");
        boolean enabled = fragment.quietSwitch.getValue();
        fragment.preferences.setQuietHoursEnabled(enabled);
        NotificationController.getInstance(fragment.context).loadPreferences();
        // GONE rather than INVISIBLE, so the hidden time rows take no space.
        int visibility = enabled ? View.VISIBLE : View.GONE;
        fragment.quietTimeLayout.setVisibility(visibility);
        // Turning quiet hours on switches always-quiet off, keeping the two switches exclusive.
        if (enabled) {
            fragment.alwaysQuietSwitch.setValue(false);
            fragment.preferences.setAlwaysQuiet(false);
        }
    }
}
