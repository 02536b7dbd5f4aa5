/*
 * Handles taps in the search result list. A tap on the footer view asks for more server results.
 * Any other tap hides the keyboard, and for a message row other than the selected item it opens
 * that result with the query and whether the row came from local storage.
 */
package com.android.email.activity;

import android.view.View;
import android.widget.AdapterView;

import com.android.emailcommon.provider.MessageBean;

class EmailMessageListFragment$8 implements AdapterView.OnItemClickListener {
    final EmailMessageListFragment fragment;

    EmailMessageListFragment$8(EmailMessageListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (view == fragment.searchFootHolder.footerView) {
            fragment.loadMoreSearch();
        } else {
            fragment.actionBarController.hideSearchKeyboard();
            if (view instanceof MessageListItem) {
                MessageListItem item = (MessageListItem) view;
                if (item != fragment.selectedItem) {
                    MessageBean localMsg = item.getMessage();
                    boolean isLocalResult = fragment.searchAdapter.isLocalResult(position);
                    fragment.callback.onOpenSearchResult(fragment.mailboxId, localMsg.mTitleKey, item.getMessageCount(), fragment.searchQuery, isLocalResult);
                }

            }
        }
    }
}
