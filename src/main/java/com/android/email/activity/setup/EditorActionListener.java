/*
 * Handles the IME Done action from setup text fields by hiding the soft keyboard from the
 * fragment's window and returning true to consume the action. Any other action, or Done while the
 * fragment has no activity, returns false so the default handling runs.
 */
package com.android.email.activity.setup;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/** The "done" IME action hides the soft keyboard. */
class EditorActionListener implements TextView.OnEditorActionListener {
    final AccountServerBaseFragment fragment;

    EditorActionListener(AccountServerBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            final Context context = fragment.getActivity();
            if (context == null) {
                return false;
            }
            final InputMethodManager inputMethodManager = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hiding is skipped when the manager is missing or not active, but Done is still
            // consumed.
            if (inputMethodManager != null && inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(fragment.getView().getWindowToken(), 0);
            }
            return true;
        }
        return false;
    }
}
