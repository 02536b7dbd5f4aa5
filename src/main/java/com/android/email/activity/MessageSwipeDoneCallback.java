/*
 * Stores the fragment, the swiped row and an action code that is fixed at construction.
 * onSwipeDone reads the row's state only when the slide ends, so each toggle goes against what the
 * row shows at that moment. Row actions pass a map keyed by message id from rowMessages. List
 * actions first select every row, then act on the fragment's selection.
 */
package com.android.email.activity;

import com.android.emailcommon.provider.MessageBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs a row action once the swiped row has slid back: 0 deletes the row's messages, 1 toggles
 * their read flag, 2 their favourite flag, 3 deletes the whole shown list, 4 applies the menu's
 * read target to the whole shown list.
 */
class MessageSwipeDoneCallback implements SwipeTouchListener.ISwipeDoneCallback {
    private final MessageListFragment fragment;
    private final MessageListItem item;
    private final int action;

    MessageSwipeDoneCallback(MessageListFragment fragment, MessageListItem item, int action) {
        this.fragment = fragment;
        this.item = item;
        this.action = action;
    }

    @Override
    public void onSwipeDone() {
        switch (action) {
            case 0:
                fragment.deleteMessages(rowMessages());
                break;
            case 1:
                // A read row becomes unread. A row with any unread message, including one in a
                // conversation, becomes read.
                fragment.setMessagesRead(rowMessages(), !item.isRead());
                break;
            case 2:
                // A row with any starred message, including one in a conversation, gets unstarred;
                // otherwise it gets starred.
                fragment.applyBatchState(rowMessages(), !item.isFavorite());
                break;
            case 3:
                // selectAll must come before getSelectedItems, so the delete covers every shown
                // message; the activity is then closed.
                fragment.selectAll();
                fragment.deleteMessages(fragment.getSelectedItems());
                fragment.getActivity().finish();
                break;
            case 4:
                fragment.selectAll();
                fragment.setMessagesRead(fragment.getSelectedItems(),
                        fragment.actionBarMenuWrapper.targetRead);
                break;
            // Any other code does nothing.
            default:
                break;
        }
    }

    /**
     * A conversation adds each of its messages, so a repeated id keeps only the last one. A single
     * message gives a one-entry map.
     */
    private Map<Long, MessageBean> rowMessages() {
        Map<Long, MessageBean> messages = new HashMap<Long, MessageBean>();
        if (item.isConversation()) {
            for (MessageBean message : (List<MessageBean>) item.getConversation().messages) {
                messages.put(message.mId, message);
            }
        } else {
            messages.put(item.getMessageId(), item.getMessage());
        }
        return messages;
    }
}
