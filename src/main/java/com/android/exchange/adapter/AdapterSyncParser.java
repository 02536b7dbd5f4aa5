package com.android.exchange.adapter;

import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Parses the Sync response of a calendar or contacts collection: keeps its Status and SyncKey and
 * hands each Add, Change and Delete to the adapter, with the ApplicationData values it reads.
 */
public class AdapterSyncParser extends SyncResponseParser {
    private final AbstractSyncAdapter adapter;
    private final Set<Integer> fields = new HashSet<Integer>();

    public AdapterSyncParser(InputStream in, AbstractSyncAdapter adapter) {
        super(in);
        this.adapter = adapter;
        for (int field : adapter.fields()) {
            fields.add(field);
        }
    }

    @Override
    protected void command(int command) {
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
