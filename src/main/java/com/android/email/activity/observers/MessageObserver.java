package com.android.email.activity.observers;

import android.content.Context;
import android.os.Handler;

import com.android.email.activity.EmailActivity$ListCategory;
import com.android.email.activity.MessageLoader;
import com.android.email.database.DatabaseObserver;
import com.android.emailcommon.provider.MessageBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The messages of a list of mailboxes, newest first, in step with the message table. Its filter
 * is the set of mailbox ids and, while a search runs, the query: only messages that pass it join
 * the list. getMessages gives the part of the category the observer was made for.
 */
public class MessageObserver extends AbstractMessageObserver
        implements AbstractMessageObserver$CategorizedObserverInterface {
    private final EmailActivity$ListCategory category;
    private final Set<Long> mailboxIds = new HashSet<Long>();
    private String searchQuery;
    private final List<MessageBean> messages = new ArrayList<MessageBean>();

    public MessageObserver(Context context, Handler handler, long mailboxId,
            EmailActivity$ListCategory category) {
        super(context, handler, mailboxId);
        this.category = category;
        mailboxIds.add(mailboxId);
    }

    /** The ids of the mailboxes whose messages belong to the list. */
    public Collection<Long> getMailboxIds() {
        return mailboxIds;
    }

    /** While a query is set, only messages whose sender or subject hold it join the list. */
    public void setSearchQuery(String query) {
        searchQuery = query;
    }

    public void setMessages(List list) {
        messages.clear();
        messages.addAll(list);
    }

    public List getMessages() {
        if (category == EmailActivity$ListCategory.UNREAD_LIST) {
            return getUnreadItems();
        }
        return category == EmailActivity$ListCategory.STAR_LIST ? getStarredItems()
                : new ArrayList<MessageBean>(messages);
    }

    public int getCount() {
        return getMessages().size();
    }

    public MessageBean findMessageById(long id) {
        for (MessageBean message : messages) {
            if (message.mId == id) {
                return message;
            }
        }
        return null;
    }

    @Override
    public List getUnreadItems() {
        List<MessageBean> unread = new ArrayList<MessageBean>();
        for (MessageBean message : messages) {
            if (!message.mFlagRead) {
                unread.add(message);
            }
        }
        return unread;
    }

    @Override
    public List getStarredItems() {
        List<MessageBean> starred = new ArrayList<MessageBean>();
        for (MessageBean message : messages) {
            if (message.mFlagFavorite) {
                starred.add(message);
            }
        }
        return starred;
    }

    /** Tells the callback to show the list again. */
    public void reload() {
        notifyChanged();
    }

    /** Sorts the list again after its messages were changed in place. */
    public void notifyDataChanged() {
        MessageBean.sortByTime(messages);
    }

    @Override
    protected Collection<MessageBean> currentMessages() {
        return messages;
    }

    @Override
    protected boolean accepts(MessageBean message) {
        if (!mailboxIds.contains(message.getMailboxId())) {
            return false;
        }
        if (searchQuery == null || searchQuery.isEmpty()) {
            return true;
        }
        String query = searchQuery.toLowerCase(Locale.ROOT);
        return (message.mSubject != null && message.mSubject.toLowerCase(Locale.ROOT).contains(query))
                || (message.mFrom != null && message.mFrom.toLowerCase(Locale.ROOT).contains(query));
    }

    @Override
    protected boolean apply(DatabaseObserver.Operation operation, MessageBean message) {
        MessageBean listed = findMessageById(message.mId);
        if (operation == DatabaseObserver.Operation.Insert && (listed != null || suppressed)) {
            return false;
        }
        if (listed != null) {
            messages.remove(listed);
        }
        if (operation != DatabaseObserver.Operation.Delete && accepts(message)) {
            MessageLoader.formatMessage(context, message);
            messages.add(message);
            MessageBean.sortByTime(messages);
            return true;
        }
        return listed != null;
    }
}
