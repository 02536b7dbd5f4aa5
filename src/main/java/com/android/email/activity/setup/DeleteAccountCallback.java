/*
 * Handles the confirm dialog for an address that already has an account. On positive, it deletes
 * that account through Controller and then calls the parent's onAccountNotFound, so setup goes on
 * as if no duplicate existed. On negative, nothing happens and setup stops there.
 */
package com.android.email.activity.setup;

import com.android.email.Controller;
import com.android.email.activity.dialog.DialogBase;
import com.android.emailcommon.provider.AccountBean;

/** Callback for the dialog about an already existing account; deletes it on confirm. */
class DeleteAccountCallback extends DialogBase.DialogCallback {
        final AccountBean account;
        final DuplicateCheckHandler parent;

        DeleteAccountCallback(DuplicateCheckHandler parent, AccountBean account) {
            this.parent = parent;
            this.account = account;
        }

        @Override
        public void onPositive() {
            // The delete runs before onAccountNotFound, so the callback is told to continue only
            // after the old account is removed.
            Controller.getInstance(parent.fragment.context)
                    .deleteAccount(account.mId, parent.fragment.context);
            parent.onAccountNotFound(account.mEmailAddress);
        }

        @Override
        public void onNegative() {
        }
    }
