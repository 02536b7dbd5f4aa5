package com.android.email;

/**
 * The state of loading more: a mailbox's older messages, or the next page of a server search.
 */
public enum RefreshManager$LoadMoreState {
    VIRGIN, WAITING, LOADING, ERROR, NOMORE
}
