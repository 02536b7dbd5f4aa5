package com.android.email.activity.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.email.R;
import com.android.email.activity.UiUtilities;

/**
 * Base of the app's dialogs: a frame with an optional title, the subclass's layout and, for a
 * cancelable dialog, positive and negative buttons. Buttons report onPositive/onNegative, a back
 * press or a touch outside reports onNeutral.
 */
public abstract class DialogBase extends DialogFragment {
    /** The dialog being built by the last newInstance/create. */
    static DialogBase sharedDialog;
    /** The context the last dialog was created for; its fragment manager shows the dialog. */
    static Context activity;
    /** Whether a choice was made in the last dialog. */
    private static boolean completed;

    DialogCallback callback;
    Dialog dialog;
    String message;
    String title;
    String positiveLabel;
    String negativeLabel;
    boolean showManualButton;
    boolean showRetryButton;
    private int layoutResId;
    private boolean showTitle;
    private Fragment fragment;
    private boolean detached;

    /**
     * What the host wants done with the user's answer. The dialogs report onPositive, onNegative
     * and onNeutral.
     */
    public static class DialogCallback {
        public void onPositive() {}
        public void onNegative() {}
        public void onNeutral() {}
    }

    static DialogBase createDialog(Context context, DialogBase dlg, Fragment fragment,
            DialogCallback callback, String message, int layoutResId, boolean cancelable,
            boolean showTitle) {
        activity = context;
        completed = false;
        dlg.fragment = fragment;
        dlg.callback = callback;
        dlg.message = message;
        dlg.layoutResId = layoutResId;
        dlg.showTitle = showTitle;
        dlg.setCancelable(cancelable);
        return dlg;
    }

    /** The frame names its views itself, so the two view id names change nothing. */
    static DialogBase createDialog(Context context, DialogBase dlg, Fragment fragment,
            DialogCallback callback, String message, int layoutResId, String textViewID,
            String messageViewID) {
        return createDialog(context, dlg, fragment, callback, message, layoutResId, true, true);
    }

    public static boolean isChanged() {
        return completed;
    }

    static void setCompleted(boolean done) {
        completed = done;
    }

    /** Called with the subclass's inflated layout. */
    protected void setupView(Context context, View view) {
    }

    protected boolean isTextInput() {
        return false;
    }

    /** Stops the dialog from reporting a cancel, for a button that reports its own answer. */
    void detachDialog(Dialog d) {
        detached = true;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        LayoutInflater inflater = LayoutInflater.from(context);
        View frame = inflater.inflate(R.layout.dialog_button_layout, null);
        TextView titleView = UiUtilities.findViewOrThrow(frame, R.id.title);
        if (showTitle) {
            titleView.setText(title != null ? title : context.getString(R.string.app_name));
        } else {
            titleView.setVisibility(View.GONE);
        }
        ViewGroup content = UiUtilities.findViewOrThrow(frame, R.id.contentLayout);
        View view = inflater.inflate(layoutResId, content, false);
        content.addView(view);
        setupView(context, view);

        Button positive = UiUtilities.findViewOrThrow(frame, R.id.positiveButton);
        Button negative = UiUtilities.findViewOrThrow(frame, R.id.negtiveButton);
        if (isCancelable()) {
            if (positiveLabel != null) {
                positive.setText(positiveLabel);
            }
            if (negativeLabel != null) {
                negative.setText(negativeLabel);
            }
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    answer(true);
                }
            });
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    answer(false);
                }
            });
        } else {
            UiUtilities.findViewOrThrow(frame, R.id.dialog_button_container).setVisibility(View.GONE);
        }

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(frame);
        if (isTextInput()) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        return dialog;
    }

    private void answer(boolean positive) {
        detachDialog(dialog);
        if (callback != null) {
            if (positive) {
                callback.onPositive();
            } else {
                callback.onNegative();
            }
        }
        dismiss();
    }

    @Override
    public void onCancel(DialogInterface d) {
        super.onCancel(d);
        if (callback != null && !detached) {
            callback.onNeutral();
        }
    }

    public void showDialog() {
        if (fragment != null) {
            show(fragment.getFragmentManager(), getClass().getSimpleName());
        } else {
            show(((Activity) activity).getFragmentManager(), getClass().getSimpleName());
        }
    }

    public void show() {
        showDialog();
    }
}
