/*
 * Reacts to edits in the action bar search box: any text hides the clear button, stores the text
 * as the query, resets the refresh manager's server search and asks the callback to search the
 * current mailbox; empty text shows the clear button again.
 */
package com.android.email.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

class EmailMessageListFragment$7 implements ActionBarController.ActionbarSearchCallback {
    final EmailMessageListFragment fragment;

    EmailMessageListFragment$7(EmailMessageListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSearchTextChanged(Editable s) {
        if (s.length() > 0) {
            fragment.clearSearchButton.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(s)) {
                fragment.searchQuery = s.toString();
                fragment.refreshManager.resetSearch();
                fragment.callback.onSearch(fragment.mailboxId, fragment.searchQuery);
            }
        } else {
            fragment.clearSearchButton.setVisibility(View.VISIBLE);
        }
    }
}
