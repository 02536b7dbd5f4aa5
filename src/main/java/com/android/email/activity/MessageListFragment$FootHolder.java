/*
 * Holds the inflated footer row and its text view. Every state change goes through update, which
 * turns the state into a string through getFootTextRes. A subclass may override getFootTextRes to
 * change the texts.
 */
package com.android.email.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.email.R;
import com.android.email.RefreshManager$LoadMoreState;

/**
 * The "load more" row under a message list: its text follows the load-more state. The fragment
 * adds and removes the row; a tap on it reaches the list's item click listener.
 */
public class MessageListFragment$FootHolder {
    final MessageListFragment fragment;
    final View footerView;
    private final TextView textView;
    /**
     * Starts as WAITING, so the constructor's update shows the load-more action text.
     */
    protected RefreshManager$LoadMoreState state = RefreshManager$LoadMoreState.WAITING;

    public MessageListFragment$FootHolder(MessageListFragment fragment, int footLayoutId,
            ListView listView) {
        this.fragment = fragment;
        // Inflated with the list as parent but not attached, so the list's layout params apply
        // while the row itself is not added to the list here.
        footerView = LayoutInflater.from(listView.getContext()).inflate(footLayoutId, listView,
                false);
        textView = UiUtilities.findViewOrThrow(footerView, R.id.text1);
        update();
    }

    public void reset() {
        state = RefreshManager$LoadMoreState.WAITING;
        update();
    }

    public void setLoadMoreState(RefreshManager$LoadMoreState state) {
        this.state = state;
        update();
    }

    private void update() {
        textView.setText(getFootTextRes(state));
    }

    protected int getFootTextRes(RefreshManager$LoadMoreState state) {
        // A null state throws NullPointerException here, because a switch on an enum reads its
        // ordinal.
        switch (state) {
            case LOADING:
                return R.string.status_loading_messages;
            case ERROR:
                return R.string.status_loading_error;
            case NOMORE:
                return R.string.status_loading_nomore;
            // WAITING, and any state not listed, shows the action that asks for another load.
            default:
                return R.string.message_list_load_more_messages_action;
        }
    }
}
