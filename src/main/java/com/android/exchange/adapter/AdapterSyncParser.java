package com.android.exchange.adapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Parses the Sync response of a calendar or contacts collection: keeps its Status and SyncKey and
 * hands each Add, Change and Delete to the adapter, with the ApplicationData values it reads.
 */
public class AdapterSyncParser extends Parser {
    private final AbstractSyncAdapter adapter;
    private final Set<Integer> fields = new HashSet<Integer>();
    public int status = 1;
    public String syncKey;

    public AdapterSyncParser(InputStream in, AbstractSyncAdapter adapter) {
        super(in);
        this.adapter = adapter;
        for (int field : adapter.fields()) {
            fields.add(field);
        }
    }

    /** Returns true when the server has more changes (MoreAvailable). */
    @Override
    public boolean parseSettings() throws IOException {
        if (nextTag(0) != Tags.SYNC_SYNC) {
            throw new IOException();
        }
        boolean moreAvailable = false;
        while (nextTag(0) != END) {
            if (tag == Tags.SYNC_STATUS) {
                status = getValueInt();
            } else if (tag == Tags.SYNC_SYNC_KEY) {
                syncKey = getValue();
            } else if (tag == Tags.SYNC_MORE_AVAILABLE) {
                moreAvailable = true;
            } else if (tag == Tags.SYNC_RESPONSES) {
                skipTag();
            } else if (tag == Tags.SYNC_ADD || tag == Tags.SYNC_CHANGE || tag == Tags.SYNC_DELETE
                    || tag == Tags.SYNC_SOFT_DELETE) {
                command(tag);
            }
        }
        return moreAvailable;
    }

    private void command(int command) {
        String serverId = null;
        Map<Integer, String> values = new HashMap<Integer, String>();
        while (nextTag(command) != END) {
            if (tag == Tags.SYNC_SERVER_ID) {
                serverId = getValue();
            } else if (tag == Tags.CALENDAR_EXCEPTIONS) {
                // Exceptions repeat the event's own tags for single occurrences.
                skipTag();
            } else if (fields.contains(tag)) {
                values.put(tag, getValue());
            }
        }
        if (serverId == null) {
            return;
        }
        if (command == Tags.SYNC_ADD || command == Tags.SYNC_CHANGE) {
            adapter.addOrReplace(serverId, values);
        } else {
            adapter.delete(serverId);
        }
    }
}
