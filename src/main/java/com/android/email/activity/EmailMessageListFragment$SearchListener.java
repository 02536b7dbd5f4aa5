package com.android.email.activity;

import com.android.email.RefreshManager$SearchListener;

public class EmailMessageListFragment$SearchListener implements RefreshManager$SearchListener {
    final EmailMessageListFragment fragment;

    public EmailMessageListFragment$SearchListener(EmailMessageListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Each search update refreshes the footer text from the current load state.
     */
    @Override
    public void onSearchUpdated() {
        fragment.updateHeader();
    }
}
