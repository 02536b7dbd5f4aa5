/*
 * Turns a settings row into an editable text setting. Clicking the row opens an
 * EditActionDialogFragment that is prefilled with the current text. On the positive button, the
 * dialog's saved text is stored and the change listener is notified. Cancel and neutral change
 * nothing.
 */
package com.android.email.activity.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.android.email.activity.dialog.DialogBase.DialogCallback;
import com.android.email.activity.dialog.EditActionDialogFragment;
import com.android.email.R;

public class EditActionItem extends ActionItem {

    /**
     * Null until setText is called or the dialog is confirmed, and it is passed to the dialog as
     * the prefill.
     */
    String text;

    public EditActionItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.Setting_Item, 0, 0);

        final String dialogTitle;
        try {
            dialogTitle = ta.getString(R.styleable.Setting_Item_dialog_title);
        } finally {
            ta.recycle();
        }

        // This replaces the click listener set in ActionItem's constructor, so a click no longer
        // notifies the listener directly and notification happens only after a positive answer.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCallback edit = new DialogCallback(){

                    @Override
                    public void onPositive() {
                        OnSettingItemChangeListener listener = EditActionItem.this.getOnSettingItemChangedListener();
                        // The text is stored before the listener runs, so a listener that calls
                        // getText sees the new value.
                        EditActionItem.this.text = EditActionDialogFragment.getSavedText();
                        if(listener!=null)
                            listener.onSettingChanged();

                    }

                    // Dismissing or choosing neutral keeps the old text and does not notify the
                    // listener.
                    @Override
                    public void onNegative() {

                    }

                    @Override
                    public void onNeutral() {

                    }
                };
                // getText() is evaluated on each click, so the dialog always opens with the latest
                // stored text.
                EditActionDialogFragment.newInstance(EditActionItem.this.context, null, edit, dialogTitle, getText(), true, true)
                .show();
            }
        });
    }


    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return this.text;
    }
}
