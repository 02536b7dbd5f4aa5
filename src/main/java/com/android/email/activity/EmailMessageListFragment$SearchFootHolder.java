/*
 * Footer for the search result list whose text follows the server search load state. It starts in
 * VIRGIN, and reset returns it there after the base class reset, so a new search shows the initial
 * prompt again; getFootTextRes maps each state to a string.
 */
package com.android.email.activity;

import android.widget.ListView;

import com.android.email.R;
import com.android.email.RefreshManager$LoadMoreState;

public class EmailMessageListFragment$SearchFootHolder extends MessageListFragment$FootHolder {
    final EmailMessageListFragment fragment;

    public EmailMessageListFragment$SearchFootHolder(EmailMessageListFragment fragment, int footLayoutId,
            ListView listView) {
        super(fragment, footLayoutId, listView);
        this.fragment = fragment;
        this.state = RefreshManager$LoadMoreState.VIRGIN;
    }

    @Override
    public void reset() {
        super.reset();
        this.state = RefreshManager$LoadMoreState.VIRGIN;
    }

    @Override
    protected int getFootTextRes(RefreshManager$LoadMoreState state) {
        int footTextRes;
        switch (state) {
            case ERROR:
                footTextRes = R.string.search_load_error;
                break;
            case WAITING:
                footTextRes = R.string.search_load_waiting;
                break;
            case LOADING:
                footTextRes = R.string.search_load_loading;
                break;
            case NOMORE:
                footTextRes = R.string.search_load_all;
                break;
            // VIRGIN, and any state not listed above, shows the load-more prompt.
            default:
                footTextRes = R.string.search_load_more;
        }

        return footTextRes;
    }
}
