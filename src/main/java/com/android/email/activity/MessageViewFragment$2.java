/*
 * Handles the buttons of the reply/forward action dialog. On a positive click it reads the chosen
 * value from ActionListDialog's static selection and calls reply, replyAll or forward when it
 * equals that action's id. All three buttons then clear the fragment's mActionDialog, so the next
 * showActionDialog call opens a fresh dialog.
 */
package com.android.email.activity;

import com.android.email.activity.dialog.ActionListDialog;
import com.android.email.activity.dialog.DialogBase;

class MessageViewFragment$2 extends DialogBase.DialogCallback {

    final MessageViewFragment fragment;

    MessageViewFragment$2(final MessageViewFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onPositive() {
        Integer id = ActionListDialog.getSelectedValue();
        // With no selection, nothing runs apart from clearing the dialog reference below.
        if (id != null) {
            if (fragment.mReplyActionId == id) {
                fragment.reply();
            } else if (fragment.mReplyAllActionId == id) { 
                fragment.replyAll();
            } else if (fragment.mForwardActionId == id) {
                fragment.forward();
            }
        }
        fragment.mActionDialog = null;
    }

    @Override
    public void onNegative() {
        fragment.mActionDialog = null;
    }

    @Override
    public void onNeutral() {
        fragment.mActionDialog = null;
    }
}
