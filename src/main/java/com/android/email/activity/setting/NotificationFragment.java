/*
 * Settings screen for notification quiet modes: a quiet-hours switch with start and end times, and
 * an always-quiet switch. onCreateView inflates the layout and finds the views, and
 * onActivityCreated takes the action bar controller from a host that offers one. onResume sets the
 * title and calls refreshSettings, which loads the values from Preferences and attaches a change
 * listener to each item. The listener classes read and write the package-visible preferences and
 * view fields of this fragment directly.
 */
package com.android.email.activity.setting;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.email.Email;
import com.android.email.Preferences;
import com.android.email.R;
import com.android.email.activity.ActionBarController;
import com.android.email.activity.MessageListFragment;
import com.android.email.activity.UiUtilities;
import com.android.emailcommon.Logging;

public class NotificationFragment extends Fragment {
    Context context;
    Preferences preferences;
    private ActionBarController actionBarController;
    SwitchItem quietSwitch;
    TimeItem startTimeItem;
    TimeItem endTimeItem;
    SwitchItem alwaysQuietSwitch;
    View quietTimeLayout;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification, null);
        context = getActivity();
        preferences = Preferences.getPreferences(context);
        quietSwitch = UiUtilities.findViewOrThrow(view, R.id.notification_quiet_enabled);
        startTimeItem = UiUtilities.findViewOrThrow(view, R.id.notification_quiet_begins);
        endTimeItem = UiUtilities.findViewOrThrow(view, R.id.notification_quiet_ends);
        quietTimeLayout = UiUtilities.findViewOrThrow(view, R.id.quiet_time_layout);
        alwaysQuietSwitch = UiUtilities.findViewOrThrow(view, R.id.notification_always_quiet_enabled);
        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();
        // Only a host that implements the access interface supplies a controller; otherwise it
        // stays null and onResume skips setting the title.
        if (activity != null && activity instanceof MessageListFragment.ActionBarActionAccessInterface) {
            actionBarController = ((MessageListFragment.ActionBarActionAccessInterface) activity).getActionBarController();
        }
    }
    @Override
    public void onResume() {
        if (Logging.logEnabled && Email.DEBUG) {
            Log.d("Email", "AccountSettingsFragment onResume");
        }
        super.onResume();
        if (actionBarController != null) {
            actionBarController.setTitle(context.getString(R.string.settings_notification));
        }
        refreshSettings();
    }
    /**
     * Runs on every resume, so values stored elsewhere are reloaded and each item's listener is
     * set again.
     */
    private void refreshSettings() {
        boolean enabled = preferences.isQuietHoursEnabled();
        boolean alwaysQuiet = preferences.isAlwaysQuiet();
        // Quiet hours count as on only when always-quiet is off. For example, a stored
        // enabled=true with alwaysQuiet=true shows the switch off and hides the time rows.
        boolean quiteTimeEnabled = enabled && !alwaysQuiet;
        int visibility = quiteTimeEnabled ? View.VISIBLE : View.GONE;
        quietTimeLayout.setVisibility(visibility);
        quietSwitch.setValue(quiteTimeEnabled);
        quietSwitch.setOnSettingItemChangeListener(new NotificationFragment$1(this));
        startTimeItem.setTime(preferences.getQuietHoursStart());
        startTimeItem.setOnSettingItemChangeListener(new NotificationFragment$2(this));
        endTimeItem.setTime(preferences.getQuietHoursEnd());
        endTimeItem.setOnSettingItemChangeListener(new NotificationFragment$3(this));
        alwaysQuietSwitch.setValue(alwaysQuiet);
        alwaysQuietSwitch.setOnSettingItemChangeListener(new NotificationFragment$4(this));
    }


}
