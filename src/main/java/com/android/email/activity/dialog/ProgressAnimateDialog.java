/*
 * Shows a progress message that slides over to each new text. A ViewFlipper holds two text views,
 * and showMessage writes the new text into whichever one is hidden, then advances the flipper so
 * it slides in with the up and down animations. Text given before the view exists is kept, and
 * setupView shows it.
 */
package com.android.email.activity.dialog;

import android.app.Fragment;
import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.email.Email;
import com.android.email.R;
import com.android.email.activity.UiUtilities;
import com.android.mail.utils.LogUtils;

public class ProgressAnimateDialog extends DialogBase {
	private String message;
    private TextView currentText;
    private TextView backupText;
    private ViewFlipper flipper;
    
    public static ProgressAnimateDialog newInstance(Context context, Fragment fragment, DialogCallback callback) {
    	sharedDialog = new ProgressAnimateDialog();
        return (ProgressAnimateDialog) createDialog(context, sharedDialog, fragment, callback, 
        		null, R.layout.expanded_progressing_animate, false, true);
    }

    @Override
    protected void setupView(Context context, View view) {
    	super.setupView(context, view);
    	
    	TextView tv = UiUtilities.findViewOrThrow(view, R.id.message);
        tv.setVisibility(View.GONE);
        flipper = UiUtilities.findViewOrThrow(view, R.id.flipper);
        currentText = UiUtilities.findViewOrThrow(view, R.id.current_message);
        currentText.setText(message);
        backupText = UiUtilities.findViewOrThrow(view, R.id.backup_message);
    }
    
    public void showMessage(String message) {
    	this.message = message;
    	if (flipper != null) {
    		// For example, while currentText is showing, the text goes to backupText and showNext
    		// brings backupText in; the next call writes currentText, so the two views take turns.
    		if (flipper.getCurrentView() == currentText) {
    			if (backupText != null) {
    				if (Email.DEBUG) {
    					LogUtils.logDebug("setup", "backup: " + message);
    				}
    				backupText.setText(this.message);
    			}
    		} else {
    			if (currentText != null) {
    				if (Email.DEBUG) {
    					LogUtils.logDebug("setup", "origin: " + message);
    				}
    				currentText.setText(this.message);
    			}
    		}
    		flipper.startFlipping();
    		flipper.setOutAnimation(AnimationUtils.loadAnimation(activity, 
                    R.anim.my_slide_out_up));
    		flipper.setInAnimation(AnimationUtils.loadAnimation(activity, 
                    R.anim.my_slide_in_down));
    		flipper.showNext();
            // Stopping right after showNext keeps the flipper from advancing again on its own
            // timer, so each message moves it exactly one step.
            flipper.stopFlipping();
    	}
    }
}
