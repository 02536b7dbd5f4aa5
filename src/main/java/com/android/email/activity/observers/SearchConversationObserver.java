/*
 * Keeps a search's hits beside the mailbox's conversations. A database change goes through
 * super.apply to the mailbox list and then to the hits list as well, except an insert whose
 * subject and sender both miss the query. getConversationList and currentMessages each join the
 * two lists, mailbox part first.
 */
package com.android.email.activity.observers;

import android.app.Activity;
import android.os.Handler;

import com.android.email.activity.EmailActivity$ListCategory;
import com.android.email.activity.SortedConversationList;
import com.android.email.database.DatabaseObserver;
import com.android.emailcommon.provider.MessageBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * The conversations of a search: the whole mailbox's conversations first, then the hits. The
 * hits start at getConversationCount(). New messages join the hits when they hold the query.
 */
public class SearchConversationObserver extends ConversationObserver {
    /**
     * Starts empty, so getConversationList and currentMessages work before setSearchResults is
     * called.
     */
    private SortedConversationList searchResults = new SortedConversationList();
    private String query;

    public SearchConversationObserver(Activity activity, Handler handler, long mailboxId,
            String searchKey) {
        super(activity, handler, mailboxId, EmailActivity$ListCategory.ALL_LIST);
        query = searchKey;
    }

    public void setConversations(SortedConversationList all) {
        conversations = all;
    }

    public void setSearchResults(SortedConversationList results) {
        searchResults = results;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    /** The index at which the hits start. */
    public int getConversationCount() {
        return conversations.size();
    }

    @Override
    public List getConversationList() {
        // With 10 mailbox conversations and 3 hits, the list has 13 entries and the hits sit at 10
        // to 12.
        List all = new ArrayList(conversations);
        all.addAll(searchResults);
        return all;
    }

    @Override
    protected Collection<MessageBean> currentMessages() {
        Collection<MessageBean> messages = super.currentMessages();
        messages.addAll(searchResults.getMessages());
        return messages;
    }

    @Override
    protected boolean apply(DatabaseObserver.Operation operation, MessageBean message) {
        boolean changed = super.apply(operation, message);
        // Updates and deletes skip this test and always reach the hits list; the result ORs the
        // changed flags of both lists.
        if (operation == DatabaseObserver.Operation.Insert && !holdsQuery(message)) {
            return changed;
        }
        return apply(searchResults, operation, message) | changed;
    }

    private boolean holdsQuery(MessageBean message) {
        // Both sides are lower-cased with Locale.ROOT: query "Re" becomes "re" and is found in the
        // subject "RE: lunch".
        String q = query == null ? "" : query.toLowerCase(Locale.ROOT);
        return (message.mSubject != null && message.mSubject.toLowerCase(Locale.ROOT).contains(q))
                || (message.mFrom != null && message.mFrom.toLowerCase(Locale.ROOT).contains(q));
    }
}
