/*
 * Completion callback for moving the message to another mailbox; it notifies the fragment's
 * listener through notifyCallback.
 */
package com.android.email.activity;

class MessageViewFragment$4 implements Runnable {
    final MessageViewFragment fragment;

    MessageViewFragment$4(final MessageViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.notifyCallback();
    }
}
