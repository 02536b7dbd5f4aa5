package com.android.emailcommon.service;

/**
 * A server search: its text, the mailbox searched (an unknown id searches every mailbox of the
 * account) and the page asked for. mTotalCount receives the number of matches found.
 */
public class SearchParams {
    public long mMailboxId;
    public String mFilter;
    public long mCallbackHandle;
    public int mOffset;
    public int mLimit = 10;
    public int mTotalCount;

    public SearchParams(long mailboxId, String filter, long callbackHandle) {
        mMailboxId = mailboxId;
        mFilter = filter;
        mCallbackHandle = callbackHandle;
    }
}
