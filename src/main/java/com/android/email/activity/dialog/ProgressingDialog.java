/*
 * Shows a progress dialog that hides the standard message view and puts the base-class message
 * into current_message.
 */
package com.android.email.activity.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.email.R;
import com.android.email.activity.UiUtilities;

public class ProgressingDialog extends DialogBase {
	private String message;
    private TextView messageView;
    
    @Override
	protected void setupView(Context context, View view) {
		super.setupView(context, view);
		
		TextView tv = UiUtilities.findViewOrThrow(view, R.id.message);
        tv.setVisibility(View.GONE);
        messageView = UiUtilities.findViewOrThrow(view, R.id.current_message);
        // super.message is the base class's field, not the private message declared in this class.
        messageView.setText(super.message);
	}
}
