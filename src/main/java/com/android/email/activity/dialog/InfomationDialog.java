/*
 * Shows a plain message dialog. Both factories put a new instance in the static sharedDialog and
 * build it from the information layout. One passes cancel and title flags, and the other passes
 * two view id strings to a different createDialog overload. setupView puts the message into its
 * text view, or hides that view when there is no message so that no blank line is left.
 */
package com.android.email.activity.dialog;

import android.app.Fragment;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.email.R;
import com.android.email.activity.UiUtilities;

public class InfomationDialog extends DialogBase {

	public static InfomationDialog newInstance(Context context, Fragment fragment, 
            DialogCallback ownCallback, String message, boolean cancelable, boolean showTitle) {
        sharedDialog = new InfomationDialog();
        return (InfomationDialog) createDialog(context, sharedDialog, fragment, ownCallback, 
        		message, R.layout.expanded_information, cancelable, showTitle);
    }
	
	public static InfomationDialog newInstance(Context context, Fragment fragment, 
			DialogCallback ownCallback, String message, String textViewID, String messageViewID) {
        sharedDialog = new InfomationDialog();

        return (InfomationDialog) createDialog(context, sharedDialog, fragment, ownCallback, 
        		message, R.layout.expanded_information, textViewID, messageViewID);
    }
    
	@Override
    protected void setupView(Context context, View view) {
		super.setupView(activity, view);
		
        TextView tv = UiUtilities.findViewOrThrow(view, R.id.message);
        if (tv != null) {
            if (message != null) {
                tv.setText(message);
            } else {
            	tv.setVisibility(View.GONE);
            }
        }
    }
}
