/*
 * Base row for settings items whose inner layout can take a background drawable. SettingGroup uses
 * it to give each row a top, middle, bottom or solo background.
 */
package com.android.email.activity.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RadiusItem extends LinearLayout{
    /**
     * Set by subclasses; while it is null, setLayoutBackgroundRes does nothing.
     */
    protected LinearLayout layout;
    public RadiusItem(Context context) {
        super(context);
    }

    public RadiusItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutBackgroundRes(int resId) {
        if (layout != null) {
            layout.setBackgroundResource(resId);
        }
    }
}
