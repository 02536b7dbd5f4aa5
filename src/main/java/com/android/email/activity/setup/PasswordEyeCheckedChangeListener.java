/*
 * Switches a password field between plain and masked text as a checkbox changes.
 */
package com.android.email.activity.setup;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CompoundButton;
import android.widget.EditText;

/** Shows the password in clear text while checked and hides it again when unchecked. */
public class PasswordEyeCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    private final EditText passwordView;

    public PasswordEyeCheckedChangeListener(EditText passwordView) {
        this.passwordView = passwordView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        passwordView.setTransformationMethod(isChecked
                ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        // Puts the cursor back at the end after the field is redrawn with the new transformation,
        // so typing goes on where it stopped.
        passwordView.setSelection(passwordView.length());
    }
}
