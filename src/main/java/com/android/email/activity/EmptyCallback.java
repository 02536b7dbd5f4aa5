/*
 * Implements every message list fragment callback with an empty body, so any call through INSTANCE
 * has no effect and returns nothing.
 */
package com.android.email.activity;

import java.util.List;

/**
 * The callback of a list fragment whose host gave none: it does nothing.
 */
class EmptyCallback implements MessageListFragment.MessageListFragmentCallback {
    /**
     * The class keeps no state, so this single shared instance can serve every list fragment that
     * lacks a real callback.
     */
    static final MessageListFragment.MessageListFragmentCallback INSTANCE = new EmptyCallback();

    @Override
    public void onMessageListChanged() {
    }

    @Override
    public void loadMessages(long mailboxId, long titleKey, String contactEmail, int listMode) {
    }

    @Override
    public void onEnterBatchEdit() {
    }

    @Override
    public void onExitBatchEdit() {
    }

    @Override
    public void onMessageOpen(List messages, int position) {
    }

    @Override
    public void onSwipeStateChanged(boolean canSlide) {
    }

    @Override
    public void onExitSearch() {
    }

    @Override
    public void onSearch(long mailboxId, String query) {
    }

    @Override
    public void onOpenSearchResult(long mailboxId, long titleKey, int count, String query,
            boolean isLocal) {
    }
}
