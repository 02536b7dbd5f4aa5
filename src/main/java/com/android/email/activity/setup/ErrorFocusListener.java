/*
 * Lets a settings-mode field show its error hint instead of being edited. When the field gains
 * focus, it hides the soft keyboard and sets the hint as the editor's error, and losing focus
 * clears it. Together with the null key listener set in attachErrorHint, focusing the field shows
 * the message.
 */
package com.android.email.activity.setup;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.email.view.KeyValueEditor;

/**
 * Focus listener for server error KeyValueEditor, shown with dropdown hints and disable the edit
 * interface.
 */
class ErrorFocusListener implements View.OnFocusChangeListener {
    final AccountServerBaseFragment fragment;
    final KeyValueEditor editor;
    final String hint;

    ErrorFocusListener(AccountServerBaseFragment fragment, KeyValueEditor editor, String hint) {
        this.fragment = fragment;
        this.editor = editor;
        this.hint = hint;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            final InputMethodManager inputMethodManager = (InputMethodManager) fragment.context
            .getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden before the error is set, so focusing the read-only field does
            // not bring up the keyboard.
            inputMethodManager.hideSoftInputFromWindow(fragment.getView().getWindowToken(), 0);
            editor.setError(hint);
        } else {
            editor.setError(null);
        }
    }
}
