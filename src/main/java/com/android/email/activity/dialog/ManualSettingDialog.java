/*
 * Shows a setup-failure message with two possible buttons, one that switches to manual setup and
 * one that goes back to retry. newInstance turns both flags on. setupView shows each button only
 * while its flag is set, removes the whole button row when neither is set, and fills or hides the
 * message view the same way InfomationDialog does.
 */
package com.android.email.activity.dialog;

import android.app.Fragment;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.email.R;
import com.android.email.activity.UiUtilities;
import com.android.email.activity.setup.AccountSetupBasics;
import com.android.mail.utils.LogUtils;

public class ManualSettingDialog extends InfomationDialog {
	public static ManualSettingDialog newInstance(Context context, Fragment fragment, 
            DialogCallback ownCallback, String message, boolean cancelable, boolean showTitle) {
        sharedDialog = new ManualSettingDialog();
        sharedDialog.showManualButton = true;
        sharedDialog.showRetryButton = true;
        return (ManualSettingDialog) createDialog(context, sharedDialog, fragment, ownCallback, 
        		message, R.layout.expanded_information, cancelable, showTitle);
    }
    
	@Override
    protected void setupView(Context context, View view) {
		Button button = UiUtilities.findViewOrThrow(view,
                R.id.cancel_to_manual_setup);
		if (showManualButton) {
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
		        public void onClick(View v) {
					detachDialog(getDialog());
					
					// Assumes the hosting activity is AccountSetupBasics; with any other activity
					// this cast throws ClassCastException.
					AccountSetupBasics setup = (AccountSetupBasics) activity;
					LogUtils.logEvent(activity, "manual_setup");
					setup.proceedToAccountType(false);
					
					// The manual path is reported as positive, after the setup flow has already
					// moved on; the retry button reports negative instead.
					if (callback != null) {
						callback.onPositive();
					}
					dismiss();
				}
			});
		} else {
			button.setVisibility(View.GONE);
		}
		
		button = UiUtilities.findViewOrThrow(view, R.id.cancel_incorrect_settings);
		if (showRetryButton) {
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
		        public void onClick(View v) {
					detachDialog(getDialog());
					
					if (callback != null) {
						callback.onNegative();
					}
					dismiss();
				}
			});
		} else {
			button.setVisibility(View.GONE);
		}
		
		// With neither flag set both buttons are already gone, so the empty row is removed too.
		if (!showRetryButton && !showManualButton) {
			// no button.
			final View buttonsView = UiUtilities.findViewOrThrow(view, R.id.buttons);
			buttonsView.setVisibility(View.GONE);
		}
		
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
