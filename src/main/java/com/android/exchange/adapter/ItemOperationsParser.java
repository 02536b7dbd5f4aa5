package com.android.exchange.adapter;

import java.io.IOException;
import java.io.InputStream;

/**
 * Parses an ItemOperations response to one Fetch: its Status (1 is success) and the fetched
 * item's Data (base64).
 */
public class ItemOperationsParser extends Parser {
    public int status = 0;
    public String data;

    public ItemOperationsParser(InputStream in) {
        super(in);
    }

    @Override
    public boolean parse() throws IOException {
        if (nextTag(0) != Tags.ITEMS_ITEMS) {
            throw new IOException();
        }
        while (nextTag(0) != END) {
            if (tag == Tags.ITEMS_STATUS) {
                status = getValueInt();
            } else if (tag == Tags.ITEMS_DATA) {
                data = getValue();
            }
        }
        return status == 1 && data != null;
    }
}
