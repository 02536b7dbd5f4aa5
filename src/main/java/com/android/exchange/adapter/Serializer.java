package com.android.exchange.adapter;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes a WBXML 1.3 document of EAS tags (page << 6 | token), UTF-8, with no string table. A
 * start tag is written when its first child or text comes, so an empty tag gets no content flag.
 */
public class Serializer {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private int page = 0;
    private int pending = -1;

    public Serializer() {
        out.write(0x03); // WBXML 1.3
        out.write(0x01); // unknown public id
        out.write(106); // UTF-8
        out.write(0x00); // no string table
    }

    public Serializer start(int tag) {
        flushPending(true);
        pending = tag;
        return this;
    }

    public Serializer end() {
        if (pending >= 0) {
            flushPending(false);
        } else {
            out.write(0x01);
        }
        return this;
    }

    public Serializer tag(int tag) {
        return start(tag).end();
    }

    public Serializer text(String text) {
        flushPending(true);
        out.write(0x03);
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.write(bytes, 0, bytes.length);
        out.write(0x00);
        return this;
    }

    public Serializer data(int tag, String value) {
        return start(tag).text(value).end();
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }

    private void flushPending(boolean withContent) {
        if (pending < 0) {
            return;
        }
        int tagPage = pending >> 6;
        if (tagPage != page) {
            out.write(0x00);
            out.write(tagPage);
            page = tagPage;
        }
        out.write((pending & 0x3F) | (withContent ? 0x40 : 0));
        pending = -1;
    }
}
