/*
 * Change listener for the quiet-hours end item. It stores the item's time string in preferences,
 * then reloads the notification controller so the new end takes effect.
 */
package com.android.email.activity.setting;

import com.android.email.NotificationController;

class NotificationFragment$3 implements OnSettingItemChangeListener {
    final NotificationFragment fragment;

    NotificationFragment$3(NotificationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSettingChanged() {
        final String time = fragment.endTimeItem.getTime();
        fragment.preferences.setQuietEnd(time);
        NotificationController.getInstance(fragment.context).loadPreferences();
    }
}
