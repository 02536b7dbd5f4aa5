/*
 * Keeps one inflated empty-list view and sets its text from three pieces of state that
 * showEmptyState replaces together, while refresh reapplies the current state. Loading outranks
 * the category, and the category outranks the mailbox type, so a starred list that is still
 * loading shows the loading text.
 */
package com.android.email.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.email.R;

/**
 * The view a message list shows while it has no rows: what is empty (the mailbox by its type, the
 * unread or starred category) or that the list is still loading.
 */
class MessageListEmptyListController {
    private final View emptyView;
    private final TextView emptyText;
    private int mailboxType;
    /**
     * With mailboxType at 0 and loading false, the constructor's first refresh falls through to
     * the switch and shows the text for type 0.
     */
    private EmailActivity$ListCategory category = EmailActivity$ListCategory.ALL_LIST;
    private boolean loading;

    MessageListEmptyListController(LayoutInflater inflater) {
        emptyView = inflater.inflate(R.layout.message_list_empty_view, null);
        emptyText = UiUtilities.findViewOrThrow(emptyView, R.id.emptyText);
        refresh();
    }

    View getEmptyView() {
        return emptyView;
    }

    void showEmptyState(int mailboxType, EmailActivity$ListCategory category, boolean loading) {
        this.mailboxType = mailboxType;
        this.category = category;
        this.loading = loading;
        refresh();
    }

    void refresh() {
        emptyText.setText(getTextRes());
    }

    private int getTextRes() {
        // Checked first, so a list that is still loading never claims to be empty.
        if (loading) {
            return R.string.empty_list_loading;
        }
        if (category == EmailActivity$ListCategory.STAR_LIST) {
            return R.string.empty_list_star;
        }
        if (category == EmailActivity$ListCategory.UNREAD_LIST) {
            return R.string.empty_list_unread;
        }
        // Reached only when not loading and the category is neither starred nor unread; any type
        // not listed, negative ones included, gets the generic text.
        switch (mailboxType) {
            case 0:
                return R.string.empty_list_inbox;
            case 3:
                return R.string.empty_list_draft;
            case 4:
                return R.string.empty_list_outbox;
            case 6:
                return R.string.empty_list_deleted;
            case 7:
                return R.string.empty_list_junk;
            default:
                return R.string.empty_list_other;
        }
    }
}
