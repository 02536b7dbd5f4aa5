/*
 * Settings row showing a title, an optional summary and an HH:MM time that the user picks in a
 * dialog. The constructor inflates the row and reads its title, summary and dialog title from the
 * Setting_Item styled attributes. It also wires a click that opens a TimePickerDialogFragment
 * seeded with getTime(). A positive answer goes through setTime, which keeps only strings matching
 * the time pattern, and the listener is told when the dialog reports a change. getHour and
 * getMinute parse the same pattern statically and return -1 for null or non-matching input.
 */
package com.android.email.activity.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.email.activity.UiUtilities;
import com.android.email.activity.dialog.DialogBase;
import com.android.email.activity.dialog.TimePickerDialogFragment;
import com.android.email.R;

public class TimeItem extends RadiusItem implements TimePicker.OnTimeChangedListener {
    private TextView titleView;
    private TextView summaryView;
    private TextView timeView;
    /**
     * Current value; stays "00:00" until setTime accepts a matching string, even though the time
     * text view starts empty.
     */
    private String time = "00:00";
    OnSettingItemChangeListener timeChangeListener;
    Context context;

    public TimeItem(Context context) {
        this(context, null);
    }

    public TimeItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.setting_time_item_layout, this);
        // layout is the row container inherited from RadiusItem
        layout = UiUtilities.findViewOrThrow(view, R.id.setting_item_layout);
        // Returning false leaves the touch unconsumed, so the click listener below still fires
        // after focus moves to this row.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                view.requestFocus();
                return false;
            }
        });
        titleView = UiUtilities.findViewOrThrow(view, R.id.setting_item_title);
        timeView = UiUtilities.findViewOrThrow(view, R.id.setting_time);
        summaryView = UiUtilities.findViewOrThrow(view, R.id.setting_item_summary);
        String title;
        // The TypedArray must be recycled, hence the finally block; the dialog title is read here
        // so the click listener can pass it on.
        TypedArray arr = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Setting_Item, 0, 0);
        try {
            titleView.setText(arr.getString(R.styleable.Setting_Item_name));
            // -1 marks a missing description, and then the summary line is removed from the layout
            // rather than left blank.
            int summaryId = arr.getResourceId(R.styleable.Setting_Item_description, -1);
            if (summaryId == -1) {
                summaryView.setVisibility(View.GONE);
            } else {
                summaryView.setText(summaryId);
            }
            title = arr.getString(R.styleable.Setting_Item_dialog_title);
        } finally {
            arr.recycle();
        }
        timeView.setText("");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogBase.DialogCallback dialogCB = new DialogBase.DialogCallback() {

                    @Override
                    public void onPositive() {
                        setTime(TimePickerDialogFragment.getSelectedTime());
                        // The change listener runs only when the fragment reports that the time
                        // changed, so confirming an untouched picker stays silent.
                        if (TimePickerDialogFragment.isTimeChanged()) {
                            setTime(TimePickerDialogFragment.getSelectedTime());
                            if (timeChangeListener != null) {
                                timeChangeListener.onSettingChanged();
                            }
                        }

                    }

                    @Override
                    public void onNegative() {

                    }

                    @Override
                    public void onNeutral() {

                    }

                };

                // The dialog opens on the last accepted value, or "00:00" if none was accepted
                // yet.
                TimePickerDialogFragment timePickerDialogFragment = TimePickerDialogFragment.create(context, null, dialogCB, title,
                        getTime(), true, true);
                timePickerDialogFragment.showDialog();

            }
        });
    }

    /**
     * Fires the change listener for any picker movement without storing the new hour or minute.
     */
    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        if (timeChangeListener != null) {
            timeChangeListener.onSettingChanged();
        }
    }

    public void setTime(Object time) {
        if (!(time instanceof String)) {
            return;
        }

        // Non-string or non-matching values are dropped silently and leave both the field and the
        // text unchanged; e.g. "7:05" is accepted, "7.05" is not.
        if (!((String) time).matches("[0-2]*[0-9]:[0-5]*[0-9]")) {
            return;
        }

        this.time = (String) time;
        timeView.setText(this.time);
    }

    public void setOnSettingItemChangeListener(OnSettingItemChangeListener timeChangeListener) {
        this.timeChangeListener = timeChangeListener;
    }

    public String getTime() {
        return this.time;
    }

    /**
     * Example: "08:30" splits into "08" and "30", giving 8 here and 30 from getMinute.
     */
    public static int getHour(String str) {
        if (str == null) {
            return -1;
        }

        if (!str.matches("[0-2]*[0-9]:[0-5]*[0-9]")) {
            return -1;
        }

        String[] s = str.split(":");

        return Integer.valueOf(s[0]);
    }

    public static int getMinute(String str) {
        if (str == null) {
            return -1;
        }

        if (!str.matches("[0-2]*[0-9]:[0-5]*[0-9]")) {
            return -1;
        }

        String[] s = str.split(":");

        return Integer.valueOf(s[1]);
    }
}
