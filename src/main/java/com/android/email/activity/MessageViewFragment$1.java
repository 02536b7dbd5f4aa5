/*
 * Runnable handed to the controller when toggling a favorite; when run, it sets the favorite
 * view's activated state to the new value.
 */
package com.android.email.activity;

class MessageViewFragment$1 implements Runnable {
    final MessageViewFragment fragment;
    final boolean activated;

    MessageViewFragment$1(final MessageViewFragment fragment, boolean activated) {
        this.fragment = fragment;
        this.activated = activated;
    }

    @Override
    public void run() {
        fragment.mFavoriteView.setActivated(activated);
    }
}
