package com.android.email.activity.menu;

/**
 * The host of the sliding menu: what is shown now, and what the user picked.
 */
public interface SlidingMenuTreeFragment$SlidingMenuCallback {
    /** An account, or the combined view, was picked. */
    void setAccountId(long accountId);

    void setAccountAndMailbox(long accountId, long mailboxId);

    long getAccountId();

    long getMailboxId();
}
