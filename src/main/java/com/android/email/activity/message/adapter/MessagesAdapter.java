/*
 * Backs the message list in one of two modes, a flat list of messages or a list of conversations,
 * chosen by whichever of setMessages or setConversations ran last. Selection is tracked twice:
 * each item's own selected flag, and adapter-side sets holding the selected ids, the selected
 * messages by message id, and their account ids. A separate counter feeds getSelectedCount and
 * allSelected. toggleSelection, selectAll and deselectAll keep flags, sets and counter in step and
 * then notify so rows rebind. getView reuses MessageListItem rows unless a row asks to be rebuilt.
 */
package com.android.email.activity.message.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.android.email.activity.MessageListFragment;
import com.android.email.activity.MessageListItem;
import com.android.emailcommon.provider.Conversation;
import com.android.emailcommon.provider.MessageBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Messages adapter for the list of messages
 */
public class MessagesAdapter extends BaseMessageAdapter {

    private List<MessageBean> messages;
    private List<Conversation> conversations;
    private boolean conversationMode;
    /**
     * The trimmed subject of the first message from the last non-empty setMessages call.
     */
    private String subject;

    /**
     * Holds message ids in message mode and conversation titleKeys in conversation mode.
     */
    private final HashSet<Long> selectedIds;
    /**
     * In conversation mode this holds every message of each selected conversation.
     */
    private final HashMap<Long, MessageBean> selectedMessages;
    private final HashSet<Long> selectedAccountIds;
    /**
     * Kept apart from the sets and moved by one per toggle, so it counts selected items, not
     * messages.
     */
    private int selectedCount;

    /**
     * Constructor
     */
    public MessagesAdapter(Context context, MessageListFragment fragment) {
        super(context, fragment);

        messages = new ArrayList<MessageBean>();
        conversations = new ArrayList<Conversation>();
        conversationMode = false;

        selectedIds = new HashSet<Long>();
        selectedMessages = new HashMap<Long, MessageBean>();
        selectedAccountIds = new HashSet<Long>();
        selectedCount = 0;

    }

    /**
     * Sets the messages that form the list. Disables conversation mode.
     */
    public void setMessages(List<MessageBean> messages) {
        // A null or empty list keeps the previous subject.
        if (messages != null && messages.size() > 0) {
            subject = MessageBean.trimSubject(messages.get(0).mSubject);
        }

        this.messages = messages;
        // The selection sets and counter are left as they are when the mode switches.
        conversationMode = false;
        notifyDataSetChanged();
    }

    /**
     * Sets the conversations that form the list. Enables conversation mode.
     */
    public void setConversations(List<Conversation> conversations) {
        this.conversations = conversations;
        conversationMode = true;
        notifyDataSetChanged();
    }

    public boolean hasItems() {
        // Checks both lists whatever the current mode.
        return (!conversations.isEmpty()) || (!messages.isEmpty());
    }

    public void toggleSelection(int position) {
        boolean selected;
        if (conversationMode) {
            Conversation conversation = (Conversation)getItem(position);
            // toggleSelected returns the item's new state, which decides whether it is added to or
            // removed from the sets.
            selected = conversation.toggleSelected();
            updateConversationSelection(selected, conversation);
        } else {
            MessageBean message = (MessageBean)getItem(position);
            selected = message.toggleSelected();
            updateSelection(selected, message);
        }

        // For example, with 2 selected, switching one item off leaves 1.
        selectedCount += selected ? +1 : -1;
        notifyDataSetChanged();
    }

    private void setAllSelected(boolean selected) {
        if (conversationMode) {
            for (Conversation conversation : conversations) {
                conversation.setSelected(selected);
            }
        } else {
            for (MessageBean message : messages) {
                message.setSelected(selected);
            }
        }

        notifyDataSetChanged();
    }

    public void selectAll() {
        setAllSelected(true);
        // The counter is set to the item count, and the sets are emptied before being refilled, so
        // no entries from earlier selections or the other mode remain.
        selectedCount = getCount();
        clearSelection();
        addAllToSelection();
    }

    public void deselectAll() {
        setAllSelected(false);
        selectedCount = 0;
        clearSelection();
    }

    private void updateSelection(boolean selected, MessageBean message) {
        // Adding an account id is direct, but removing one needs a recount, because other selected
        // messages may share that account.
        if (selected) {
            selectedIds.add(message.mId);
            selectedMessages.put(message.mId, message);
            selectedAccountIds.add(message.mAccount.mId);
        } else {
            selectedIds.remove(message.mId);
            selectedMessages.remove(message.mId);
            recountAccounts();
        }
    }

    private void updateConversationSelection(boolean selected, Conversation conversation) {
        if (selected) {
            // A conversation is selected under its titleKey, while each of its messages goes into
            // the map by message id.
            selectedIds.add(conversation.titleKey);

            for (MessageBean message : (List<MessageBean>)conversation.messages) {
                selectedMessages.put(message.mId, message);
            }

            selectedAccountIds.addAll(conversation.getAccountIds());
        } else {
            selectedIds.remove(conversation.titleKey);

            for (MessageBean message : (List<MessageBean>)conversation.messages) {
                selectedMessages.remove(message.mId);
            }

            recountAccounts();
        }
    }

    /** An account stays selected while any selected message is of it. */
    private void recountAccounts() {
        // Rebuilds the set from scratch. For example, if A and B of account 1 are selected,
        // deselecting A keeps 1, and deselecting B empties the set.
        selectedAccountIds.clear();
        for (MessageBean message : selectedMessages.values()) {
            selectedAccountIds.add(message.mAccount.mId);
        }
    }

    private void addAllToSelection() {
        if (conversationMode) {
            for (Conversation conversation : conversations) {
                updateConversationSelection(true, conversation);
            }
        } else {
            for (MessageBean message : messages) {
                updateSelection(true, message);
            }
        }
    }

    private void clearSelection() {
        selectedMessages.clear();
        selectedAccountIds.clear();
        selectedIds.clear();
    }

    @Override
     public int getCount() {
        // Both count and lookup follow the current mode, so positions index only the active list.
        return conversationMode ? conversations.size() : messages.size();
    }

    @Override
     public Object getItem(int position) {
        return conversationMode ? conversations.get(position) : messages.get(position);
    }

    @Override
     public long getItemId(int position) {
        return position;
    }

    @Override
     public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is built when there is nothing to recycle or the recycled row reports that it
        // needs inflating.
        if (convertView == null) {
            convertView = new MessageListItem(context, fragment);
        } else if (((MessageListItem)convertView).getNeedInflate()) {
            convertView = new MessageListItem(context, fragment);
        }

        if (conversationMode) {
            ((MessageListItem)convertView).bindConversation(conversations.get(position));
        } else {
            ((MessageListItem)convertView).bindMessage(messages.get(position));
        }

        return convertView;
    }

    /**
     * Get selected messages keyed by message Id
     */
    public HashMap<Long, MessageBean> getSelectedMessages() {
        // Returns the adapter's own map, so callers see later selection changes.
        return selectedMessages;
    }

    /**
     * Get selected accounts Ids
     */
    public HashSet<Long> getSelectedAccountIds() {
        return selectedAccountIds;
    }

    /**
     * Get message Id of first message in mailbox
     */
    public long getFirstMessageId() {
        long messageId = -1;
        // Reads the message list whatever the mode, and returns -1 when it is null or empty.
        if (messages != null && messages.size() > 0) {
            messageId = messages.get(0).mId;
        }

        return messageId;
    }

    public String getSubject() {
        return subject;
    }

    /**
     * An empty list counts as all read.
     */
    public boolean allRead() {
        if (conversationMode) {
            for (Conversation conversation : conversations) {
                if (conversation.hasUnread()) {
                    return false;
                }
            }
        } else {
            for (MessageBean message : messages) {
                if (!message.mFlagRead) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * An empty list has no favorite.
     */
    public boolean anyFavorite() {
        if (conversationMode) {
            for (Conversation conversation : conversations) {
                if (conversation.hasFavorite()) {
                    return true;
                }
            }
        } else {
            for (MessageBean message : messages) {
                if (message.mFlagFavorite) {
                    return true;
                }
            }
        }

        return false;
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    public boolean allSelected() {
        // Compares the counter with the current item count, so an empty adapter with nothing
        // selected reports true.
        return selectedCount == this.getCount();
    }
}
