/*
 * A 24-hour time picker whose starting and chosen times are static "H:mm" strings. create sets
 * both to the given time, and setupView loads a matching string into the picker and listens for
 * changes. Each change rewrites the chosen time, which getSelectedTime and isTimeChanged then
 * report.
 */
package com.android.email.activity.dialog;

import android.app.Fragment;
import android.content.Context;
import android.view.View;
import android.widget.TimePicker;

import com.android.email.R;

/** Picks a time of day, kept as "H:mm"; the choice is read back once the dialog is answered. */
public class TimePickerDialogFragment extends DialogBase implements TimePicker.OnTimeChangedListener {
    private static String initialTime;
    private static String selectedTime;

    public static TimePickerDialogFragment create(Context context, Fragment fragment,
            DialogCallback callback, String title, String time, boolean cancelable, boolean showTitle) {
        TimePickerDialogFragment dialog = new TimePickerDialogFragment();
        dialog.title = title;
        initialTime = time;
        selectedTime = time;
        return (TimePickerDialogFragment) createDialog(context, dialog, fragment, callback, null,
                R.layout.dialog_timerpicker, cancelable, showTitle);
    }

    public static String getSelectedTime() {
        return selectedTime;
    }

    public static boolean isTimeChanged() {
        // Compares strings, not times; with no chosen time it reports no change.
        return selectedTime != null && !selectedTime.equals(initialTime);
    }

    @Override
    protected void setupView(Context context, View view) {
        super.setupView(context, view);
        TimePicker picker = view.findViewById(R.id.timePicker);
        picker.setIs24HourView(true);
        // Strings such as "7:05" or "23:59" are loaded; any other string leaves the picker at its
        // own starting time.
        if (initialTime != null && initialTime.matches("[0-2]?[0-9]:[0-5]?[0-9]")) {
            String[] parts = initialTime.split(":");
            picker.setHour(Integer.parseInt(parts[0]));
            picker.setMinute(Integer.parseInt(parts[1]));
        }
        picker.setOnTimeChangedListener(this);
    }

    @Override
    public void onTimeChanged(TimePicker view, int hour, int minute) {
        // Only the minute is padded: hour 7, minute 5 gives "7:05".
        selectedTime = hour + ":" + (minute < 10 ? "0" : "") + minute;
    }
}
