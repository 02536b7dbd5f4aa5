/*
 * Change listener for the quiet-hours start item. It stores the item's time string in preferences,
 * then reloads the notification controller so the new start takes effect.
 */
package com.android.email.activity.setting;

import com.android.email.NotificationController;

class NotificationFragment$2 implements OnSettingItemChangeListener {
    final NotificationFragment fragment;

    NotificationFragment$2(NotificationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSettingChanged() {
        final String time = fragment.startTimeItem.getTime();
        fragment.preferences.setQuietStart(time);
        NotificationController.getInstance(fragment.context).loadPreferences();
    }
}
