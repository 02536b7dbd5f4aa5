/*
 * Builds a settings row from XML attributes: a title, a description that is hidden when none is
 * given, and a switch whose starting state comes from the switch_value attribute. The row's own
 * click listener flips the switch and then notifies the listener, so the listener reads the new
 * state through getValue.
 */
package com.android.email.activity.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.email.R;
import com.android.email.activity.UiUtilities;

/**
 * Settings row with a title, an optional description and an on/off switch. A tap on the row
 * flips the switch and tells the listener; setValue only shows a value.
 */
public class SwitchItem extends RadiusItem {
    private final CompoundButton switchView;
    /**
     * May stay null; a tap then still flips the switch.
     */
    private OnSettingItemChangeListener listener;

    public SwitchItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.setting_item_switch, this);
        layout = UiUtilities.findViewOrThrow(view, R.id.setting_item_layout);
        TextView titleView = UiUtilities.findViewOrThrow(view, R.id.title);
        TextView descView = UiUtilities.findViewOrThrow(view, R.id.description);
        switchView = UiUtilities.findViewOrThrow(view, R.id.switch_status);
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Setting_Item, 0, 0);
        try {
            titleView.setText(ta.getString(R.styleable.Setting_Item_name));
            // -1 is the fallback when the attribute is absent; the description view is then GONE
            // and takes no space.
            int description = ta.getResourceId(R.styleable.Setting_Item_description, -1);
            if (description == -1) {
                descView.setVisibility(View.GONE);
            } else {
                descView.setText(description);
            }
            // Defaults to off; the listener is not yet set here, so the starting value notifies
            // nobody.
            setValue(ta.getBoolean(R.styleable.Setting_Item_switch_value, false));
        } finally {
            ta.recycle();
        }
        // Registered on the row view itself, so a tap anywhere on the row reaches it.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setValue(!getValue());
                if (listener != null) {
                    listener.onSettingChanged();
                }
            }
        });
    }

    public void setValue(boolean value) {
        switchView.setChecked(value);
    }

    public boolean getValue() {
        return switchView.isChecked();
    }

    public void setOnSettingItemChangeListener(OnSettingItemChangeListener listener) {
        this.listener = listener;
    }
}
