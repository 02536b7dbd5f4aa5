package com.android.email.activity.observers;

import android.app.Activity;
import android.os.Handler;

import com.android.email.activity.EmailActivity$ListCategory;
import com.android.email.activity.MessageLoader;
import com.android.email.activity.SortedConversationList;
import com.android.email.database.DatabaseObserver;
import com.android.emailcommon.provider.Conversation;
import com.android.emailcommon.provider.MessageBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A mailbox's messages grouped into conversations, newest first, in step with the message table.
 * In the unread and starred categories only such messages join; a listed one stays while it is
 * read or unstarred.
 */
public class ConversationObserver extends AbstractMessageObserver {
    private final EmailActivity$ListCategory category;
    protected SortedConversationList conversations = new SortedConversationList();

    public ConversationObserver(Activity activity, Handler handler, long mailboxId,
            EmailActivity$ListCategory category) {
        super(activity, handler, mailboxId);
        this.category = category;
    }

    public void setMessages(List messages) {
        conversations = new SortedConversationList(messages);
    }

    public List getConversationList() {
        return conversations;
    }

    /** The number of conversations. */
    public int getCount() {
        return getConversationList().size();
    }

    @Override
    protected Collection<MessageBean> currentMessages() {
        return new ArrayList<MessageBean>(conversations.getMessages());
    }

    @Override
    protected boolean accepts(MessageBean message) {
        return inMailbox(message) && (category == EmailActivity$ListCategory.UNREAD_LIST
                ? !message.mFlagRead
                : category != EmailActivity$ListCategory.STAR_LIST || message.mFlagFavorite);
    }

    /** The mailbox's messages; for the combined view (-2), those of every inbox. */
    private boolean inMailbox(MessageBean message) {
        return mailboxId == -2
                ? MessageLoader.getAllInboxIds(context).contains(message.getMailboxId())
                : message.getMailboxId() == mailboxId;
    }

    @Override
    protected boolean apply(DatabaseObserver.Operation operation, MessageBean message) {
        return apply(conversations, operation, message);
    }

    /** Applies a change to one list of conversations. */
    protected boolean apply(SortedConversationList list, DatabaseObserver.Operation operation,
            MessageBean message) {
        MessageBean listed = list.getMessage(message.mId);
        if (operation == DatabaseObserver.Operation.Insert && (listed != null || suppressed)) {
            return false;
        }
        // A changed message keeps its place, in its conversation object, which a viewer holds.
        Conversation held = list.findConversation(message.mTitleKey);
        if (listed != null) {
            list.removeMessage(listed);
        }
        if (operation != DatabaseObserver.Operation.Delete
                && (listed != null ? inMailbox(message) : accepts(message))) {
            MessageLoader.formatMessage(context, message);
            if (held != null && held.count == 0) {
                held.addMessage(message);
                list.insertSorted(Collections.singletonList(held));
            } else {
                list.addMessage(message);
            }
            return true;
        }
        return listed != null;
    }
}
