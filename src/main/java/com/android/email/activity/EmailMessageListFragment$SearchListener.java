package com.android.email.activity;

import com.android.email.RefreshManager$LoadMoreState;
import com.android.email.RefreshManager$SearchListener;

public class EmailMessageListFragment$SearchListener implements RefreshManager$SearchListener {
    final EmailMessageListFragment fragment;

    public EmailMessageListFragment$SearchListener(EmailMessageListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Each search update refreshes the footer text from the current load state. Once a page of the
     * server's matches is stored, the search runs again, so that they are listed.
     */
    @Override
    public void onSearchUpdated() {
        fragment.updateSearchFooter();
        RefreshManager$LoadMoreState state = fragment.refreshManager.getLoadMoreState();
        if (fragment.isSearching() && state != RefreshManager$LoadMoreState.VIRGIN
                && state != RefreshManager$LoadMoreState.LOADING) {
            fragment.callback.onSearch(fragment.mailboxId, fragment.searchQuery);
        }
    }
}
