/*
 * Shows search results as one list, with local results first and server results after them.
 * Positions below the local count index the local list, and the rest index the server list,
 * shifted by that count. A conversation whose expanded flag is set is drawn as a header row, whose
 * text depends on which half it falls in. Every other conversation becomes a MessageListItem row.
 * setResults swaps both lists, and clear empties them and resets the selection fields and header
 * flags.
 */
package com.android.email.activity.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.email.R;
import com.android.email.activity.MessageListFragment;
import com.android.email.activity.MessageListItem;
import com.android.emailcommon.provider.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Search results adapter
 */
public class SearchAdapter extends BaseMessageAdapter {

    private List<Conversation> localResults;
    private List<Conversation> serverResults;

    private final HashSet<Long> selectedIds;
    private final HashMap selectedMessages;
    private final HashSet<Long> selectedAccountIds;
    private int selectedCount;

    private boolean localHeaderPending;
    private boolean remoteHeaderPending;
    private String localResultsHeader;
    private String remoteResultsHeader;

    /**
     * Constructor.
     */
    public SearchAdapter(Context context, MessageListFragment fragment) {
        super(context, fragment);

        localResults = new ArrayList<Conversation>();
        serverResults = new ArrayList<Conversation>();

        selectedIds = new HashSet<Long>();
        selectedMessages = new HashMap();
        selectedAccountIds = new HashSet<Long>();
        selectedCount = 0;

        localHeaderPending = true;
        remoteHeaderPending = true;
        // Header texts are resolved once here, so getView only picks one of them.
        localResultsHeader = context.getResources().getString(R.string.local_search_results);
        remoteResultsHeader = context.getResources().getString(R.string.server_search_results);
    }

    /**
     * Sets the local and server results
     */
    public void setResults(List<Conversation> localResults, List<Conversation> serverResults) {
        // The lists are kept as given, so clear() later empties the caller's own list objects.
        this.localResults = localResults;
        this.serverResults = serverResults;

        notifyDataSetChanged();
    }

    @Override
     public int getCount() {
        // For example, 3 local and 2 server results give 5 rows.
        return localResults.size() + serverResults.size();
    }

    @Override
     public Object getItem(int position) {
        // With 3 local results, position 4 returns the server list's item at index 1.
        return position < localResults.size() ? localResults.get(position) : serverResults
                .get(position - localResults.size());
    }

    @Override
     public long getItemId(int position) {
        return position;
    }

    @Override
     public View getView(int position, View convertView, ViewGroup parent) {
         View rowView;
        final Conversation conversation = (Conversation)getItem(position);

        // Header rows are inflated fresh on every call, without a parent and without reusing
        // convertView.
        if (conversation.expanded) {
            LayoutInflater inflater = (LayoutInflater)context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            TextView v = (TextView)inflater.inflate(R.layout.search_seperator_item, null);
            rowView = v;

            // A header at or past the local count belongs to the server half.
            if (position >= localResults.size()) {
                v.setText(remoteResultsHeader);
            } else {
                v.setText(localResultsHeader);
            }
        } else {
            // Only a MessageListItem that doesn't ask for reinflating is reused, so a recycled
            // header is never bound as a message row.
            if (convertView == null || !(convertView instanceof MessageListItem)
                    || ((MessageListItem)convertView).getNeedInflate()) {
                rowView = new MessageListItem(context, fragment);
            } else {
                rowView = convertView;
            }

            ((MessageListItem)rowView).bindConversation(conversation);
        }

        return rowView;
    }

    /**
     * Empties the results, selection state and header flags, then notifies so the list redraws
     * empty.
     */
    public void clear() {
        localResults.clear();
        serverResults.clear();

        selectedIds.clear();
        selectedMessages.clear();
        selectedCount = 0;

        remoteHeaderPending = true;
        localHeaderPending = true;

        notifyDataSetChanged();
    }

    /**
     * Whether the item in the specified position is from local results or not.
     *
     * @return True if local result, false otherwise
     */
    public boolean isLocalResult(int position) {
        // With 3 local results, positions 0 to 2 are local, while 3 and any negative position are
        // not.
        return position >= 0 && position < localResults.size();
    }
}
