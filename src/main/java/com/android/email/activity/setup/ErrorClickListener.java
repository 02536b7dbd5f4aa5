package com.android.email.activity.setup;

import android.view.View;

import com.android.email.view.KeyValueEditor;

/**
 * Click listener for server error KeyValueEditor, shown with that hint and disable the edit
 * interface.
 */
class ErrorClickListener implements View.OnClickListener {
    final AccountServerBaseFragment fragment;
    final KeyValueEditor editor;
    final String hint;

    ErrorClickListener(AccountServerBaseFragment fragment, KeyValueEditor editor, String hint) {
        this.fragment = fragment;
        this.editor = editor;
        this.hint = hint;
    }

    /**
     * Each click toggles the hint: a shown error is cleared, otherwise the hint is set, so a
     * second tap hides it again.
     */
    @Override
    public void onClick(View v) {
        // if is not show hint yet, it should show.
        if (editor.getError() == null) {
            editor.setError(hint);
        } else {
            editor.setError(null);
        }
    }
}
