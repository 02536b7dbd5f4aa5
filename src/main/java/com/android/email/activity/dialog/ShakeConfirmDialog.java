/*
 * A confirmation dialog on the dialog_shake_confirm layout. create stores the message and the
 * labels for the positive and negative buttons, and setupView then writes the message into the
 * layout's message view.
 */
package com.android.email.activity.dialog;

import android.app.Fragment;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.email.R;
import com.android.email.activity.UiUtilities;

/**
 * Asks before a shake marks the visible messages read. The two buttons carry the given labels.
 */
public class ShakeConfirmDialog extends DialogBase {
    public static ShakeConfirmDialog create(Context context, Fragment fragment,
            DialogCallback callback, String message, String positiveText, String negativeText) {
        sharedDialog = new ShakeConfirmDialog();
        ShakeConfirmDialog dialog = (ShakeConfirmDialog) createDialog(context, sharedDialog,
                fragment, callback, message, R.layout.dialog_shake_confirm, true, true);
        dialog.positiveLabel = positiveText;
        dialog.negativeLabel = negativeText;
        return dialog;
    }

    @Override
    protected void setupView(Context context, View view) {
        super.setupView(context, view);
        // With no message, the text view keeps what the layout gives it.
        if (message != null) {
            TextView tv = UiUtilities.findViewOrThrow(view, R.id.message);
            tv.setText(message);
        }
    }
}
