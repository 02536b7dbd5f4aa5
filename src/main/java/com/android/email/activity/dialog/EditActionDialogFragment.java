/*
 * Asks for a line of text and hands it back through the static savedText field. newInstance wraps
 * the caller's callback so that each of the three buttons first copies the edit field's current
 * text into savedText and then forwards to the caller, who reads it with getSavedText. The
 * starting text is stored after createDialog returns, and setupView places it in the field with
 * the cursor at its end.
 */
package com.android.email.activity.dialog;

import android.app.Fragment;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.email.R;
import com.android.email.activity.UiUtilities;

public class EditActionDialogFragment extends DialogBase {
	
    /**
     * Static, so the wrapper forwards to whichever callback the most recent newInstance stored.
     */
    static DialogCallback clientCallback;
    private EditText editText;
    
    static String savedText;
    
    public static EditActionDialogFragment newInstance(Context context, Fragment fragment, 
    		DialogCallback ownCallback, String message, String savedText,
    		boolean cancelable, boolean showTitle) {
    	
    	clientCallback = ownCallback;
    	// The buttons read this dialog itself; the next dialog of any kind replaces sharedDialog.
    	final EditActionDialogFragment editDialog = new EditActionDialogFragment();
    	sharedDialog = editDialog;
    	DialogCallback newCallback = new DialogCallback() {
    		
    		@Override
    		public void onPositive() {
    			EditActionDialogFragment.savedText = 
    					editDialog.getText();
    			if (clientCallback != null) {
    				clientCallback.onPositive();
    			}
    		}
    		
    		@Override
    		public void onNegative() {
    			EditActionDialogFragment.savedText = 
    					editDialog.getText();
    			if (clientCallback != null) {
    				clientCallback.onNegative();
    			}
    		}
    		
    		@Override
    		public void onNeutral() {
    			EditActionDialogFragment.savedText = 
    					editDialog.getText();
    			if (clientCallback != null) {
    				clientCallback.onNeutral();
    			}
    		}
		};
    	 EditActionDialogFragment dialog = (EditActionDialogFragment) createDialog(
    			 context, sharedDialog, fragment, newCallback, message, 
        		R.layout.expanded_edit_action, cancelable, showTitle);
    	 // setupView reads this static to fill the edit field, so it must hold the starting text
    	 // before the view is built.
    	 EditActionDialogFragment.savedText = savedText;
    	 
         return dialog;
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
    
        editText = UiUtilities.findViewOrThrow(view, R.id.editText);
        editText.setText(savedText);
        // Puts the cursor after the last character so that typing appends to the restored text.
        editText.setSelection(editText.getText().length());
	}
    
    @Override
    protected boolean isTextInput() {
    	return true;
    }
    
    /**
     * Valid only after setupView has assigned editText.
     */
    final String getText() {
    	return editText.getText().toString();
    }
    
    public static String getSavedText() {
    	return savedText;
    }
}
