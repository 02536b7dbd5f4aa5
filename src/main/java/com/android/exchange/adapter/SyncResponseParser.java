package com.android.exchange.adapter;

import java.io.IOException;
import java.io.InputStream;

/**
 * Parses the Sync response of one collection: keeps its Status and SyncKey and hands each Add,
 * Change and Delete to command.
 */
public abstract class SyncResponseParser extends Parser {
    public int status = 1;
    public String syncKey;

    public SyncResponseParser(InputStream in) {
        super(in);
    }

    /** Returns true when the server has more changes (MoreAvailable). */
    @Override
    public boolean parse() throws IOException {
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

    /** Reads one Add, Change, Delete or SoftDelete and applies it. */
    protected abstract void command(int command);
}
