/*
 * Reads a MoveItems response. For each Response block with Status 3, it records the source message
 * id mapped to its new destination id in newIds. parse returns whether at least one move was
 * recorded.
 */
package com.android.exchange.adapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Parses a MoveItems response into the new server id of each message moved (Status 3).
 */
public class MoveItemsParser extends Parser {
    /**
     * Keyed by source id; if a source id repeats, the later destination wins.
     */
    public final Map<String, String> newIds = new HashMap<String, String>();

    public MoveItemsParser(InputStream in) {
        super(in);
    }

    @Override
    public boolean parse() throws IOException {
        if (nextTag(0) != Tags.MOVE_MOVE_ITEMS) {
            throw new IOException();
        }
        while (nextTag(0) != END) {
            if (tag == Tags.MOVE_RESPONSE) {
                String src = null;
                String dst = null;
                // Values are reset for each Response, so a block missing its Status or either id
                // is dropped.
                int status = 0;
                while (nextTag(Tags.MOVE_RESPONSE) != END) {
                    if (tag == Tags.MOVE_SRCMSGID) {
                        src = getValue();
                    } else if (tag == Tags.MOVE_DSTMSGID) {
                        dst = getValue();
                    } else if (tag == Tags.MOVE_STATUS) {
                        status = getValueInt();
                    }
                }
                if (status == 3 && src != null && dst != null) {
                    newIds.put(src, dst);
                }
            }
        }
        return !newIds.isEmpty();
    }
}
