/*
 * Handles the move-to-folder dialog. On a positive click it takes the selected mailbox id, which
 * SelectionListDialog holds as a string, parses it, and moves the fragment's current message there
 * through the static moveToMailbox bridge; the other buttons do nothing.
 */
package com.android.email.activity;

import com.android.email.activity.dialog.DialogBase;
import com.android.email.activity.dialog.SelectionListDialog;

class MessageViewFragment$3 extends DialogBase.DialogCallback {

    final MessageViewFragment fragment;

    MessageViewFragment$3(final MessageViewFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onPositive() {
        final String s = SelectionListDialog.getSelectedValue();
        if (s != null) {
            // Selection has been made
            final long mailboxId = Integer.parseInt(s);

            // A one-element array, because the move path takes a batch of ids.
            final long[] ids = {fragment.getMessageId()};
            MessageViewFragment.moveToMailbox(fragment, mailboxId, ids);
        }
    }

    @Override
    public void onNegative() {
    }

    @Override
    public void onNeutral() {
    }
}
