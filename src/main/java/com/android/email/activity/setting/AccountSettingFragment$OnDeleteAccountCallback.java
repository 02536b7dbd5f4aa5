/*
 * Single-method callback that AccountSettingFragment invokes once the user confirms deleting an
 * account.
 */
package com.android.email.activity.setting;

public interface AccountSettingFragment$OnDeleteAccountCallback {
    void onAccountDeleted();
}
