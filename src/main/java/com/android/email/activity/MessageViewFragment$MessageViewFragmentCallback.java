package com.android.email.activity;

/**
 * Notifications to the owner. onMessageShown fires on every resume. onMessageClosed fires after a
 * move, a delete, mark unread, or result code 2.
 */
public interface MessageViewFragment$MessageViewFragmentCallback {

    /** Called when the message is shown. */
    public void onMessageShown();

    /** Called when the message is closed. */
    public void onMessageClosed();
}
