/*
 * Callback that a setting item invokes after the user changes its value; the implementation reads
 * the new value back from the item.
 */
package com.android.email.activity.setting;

public interface OnSettingItemChangeListener {
    public void onSettingChanged();
}
