package com.android.email.activity.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.email.R;
import com.android.email.activity.UiUtilities;

/**
 * Settings row whose text is edited in place. The listener hears of a changed text when editing
 * ends: on the Done key, when the field loses focus, or when the row leaves the screen.
 */
public class EditItem extends RadiusItem {
    private final EditText editText;
    /** The text the listener last heard of, or that setValue showed. */
    private String value = "";
    private OnSettingItemChangeListener listener;

    public EditItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.setting_item_edit, this);
        layout = UiUtilities.findViewOrThrow(view, R.id.setting_item_layout);
        TextView titleView = UiUtilities.findViewOrThrow(view, R.id.title);
        editText = UiUtilities.findViewOrThrow(view, R.id.edit);
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Setting_Item, 0, 0);
        try {
            titleView.setText(ta.getString(R.styleable.Setting_Item_name));
            editText.setHint(ta.getString(R.styleable.Setting_Item_itemHint));
        } finally {
            ta.recycle();
        }
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                commit();
                return false;
            }
        });
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    commit();
                }
            }
        });
    }

    private void commit() {
        String text = getValue();
        if (!text.equals(value)) {
            value = text;
            if (listener != null) {
                listener.onSettingChanged();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        commit();
        super.onDetachedFromWindow();
    }

    /** Null shows as an empty field. */
    public void setValue(String text) {
        value = text == null ? "" : text;
        editText.setText(value);
    }

    public String getValue() {
        return editText.getText().toString();
    }

    public void setOnSettingItemChangeListener(OnSettingItemChangeListener listener) {
        this.listener = listener;
    }
}
