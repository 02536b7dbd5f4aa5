package com.android.exchange.adapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses a Ping response: its Status (1 nothing changed, 2 changes in the listed folders, 5 a
 * heartbeat out of the server's bounds, 7 the folder list changed) and the changed folder ids.
 */
public class PingParser extends Parser {
    public int status = 0;
    public int heartbeat = 0;
    public final List<String> folders = new ArrayList<String>();

    public PingParser(InputStream in) {
        super(in);
    }

    @Override
    public boolean parse() throws IOException {
        if (nextTag(0) != Tags.PING_PING) {
            throw new IOException();
        }
        while (nextTag(0) != END) {
            if (tag == Tags.PING_STATUS) {
                status = getValueInt();
            } else if (tag == Tags.PING_FOLDER) {
                folders.add(getValue());
            } else if (tag == Tags.PING_HEARTBEAT_INTERVAL) {
                heartbeat = getValueInt();
            }
        }
        return status == 2;
    }
}
