/*
 * Completion callback for deleting the message; it notifies the fragment's listener through
 * notifyCallback that the message closed.
 */
package com.android.email.activity;

class MessageViewFragment$5 implements Runnable {

    final MessageViewFragment fragment;

    MessageViewFragment$5(final MessageViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.notifyCallback();
    }
}
