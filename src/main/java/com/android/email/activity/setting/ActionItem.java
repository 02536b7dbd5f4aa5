/*
 * Turns a custom view into a settings row by inflating a layout into itself. The constructor reads
 * title, description and value from the Setting_Item XML attributes and hides any part that has
 * nothing to show. A click on the row calls the registered OnSettingItemChangeListener, and a
 * touch first moves focus to the row. Subclasses can replace the click handling and reach the
 * listener through getOnSettingItemChangedListener.
 */
package com.android.email.activity.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.email.activity.UiUtilities;
import com.android.email.R;

public class ActionItem extends RadiusItem {
    protected Context context;
    protected View view;
    private TextView titleView;
    private TextView valueView;
    private TextView descView;
    /**
     * Null until setOnSettingItemChangeListener is called.
     */
    OnSettingItemChangeListener listener;

    public ActionItem(Context context) {
        this(context, null);
    }

    public ActionItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.view = inflater.inflate(R.layout.setting_action_layout, this);
        this.layout = UiUtilities.findViewOrThrow(this.view, R.id.setting_layout);
        this.titleView = UiUtilities.findViewOrThrow(this.view, R.id.title_text);
        this.valueView = UiUtilities.findViewOrThrow(this.view, R.id.value_text);
        this.descView = UiUtilities.findViewOrThrow(this.view, R.id.desc_text);
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.Setting_Item, 0, 0);
        try {
            this.titleView.setText(ta.getString(R.styleable.Setting_Item_name));
            // When the description attribute is absent, getResourceId returns the -1 default, so
            // the description view is hidden instead of being left blank.
            int resource = ta.getResourceId(R.styleable.Setting_Item_description, -1);
            if (resource == -1) {
                this.descView.setVisibility(View.GONE);
            } else {
                this.descView.setText(resource);
            }
            // A missing value attribute comes back as null, and setValue hides the value view in
            // that case.
            this.setValue(ta.getString(R.styleable.Setting_Item_value));
        } finally {
            // The recycle call sits in finally so the TypedArray is released even if one of the
            // setText calls throws.
            ta.recycle();
        }

        view.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ActionItem.this.view.requestFocus();
                // Returning false leaves the event unconsumed, so the click listener below still
                // receives the tap.
                return false;
            }
        });

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener registered, clicks are silently ignored.
                if (ActionItem.this.listener != null) {
                    ActionItem.this.listener.onSettingChanged();
                }
            }
        });
    }

    public View getView() {
        return view;
    }

    public void setOnSettingItemChangeListener(OnSettingItemChangeListener listener) {
        this.listener = listener;
    }

    protected OnSettingItemChangeListener getOnSettingItemChangedListener() {
        return this.listener;
    }

    /**
     * Both null and "" hide the view, so no empty gap is left in the row; a non-empty string such
     * as "5 min" makes it visible and sets it.
     */
    public void setValue(String value) {
        if (!TextUtils.isEmpty(value)) {
            this.valueView.setVisibility(View.VISIBLE);
            this.valueView.setText(value);
        } else {
            this.valueView.setVisibility(View.GONE);
        }
    }
}
