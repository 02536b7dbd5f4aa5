package com.android.exchange.adapter;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayDeque;

/**
 * Reads a WBXML document of EAS tags. Tags are page << 6 | token. A read failure is thrown as
 * UncheckedIOException, since the parse helpers declare no checked exception.
 */
public abstract class Parser {
    /** Returned by nextTag at the end of the block it was asked about, or of the document. */
    public static final int END = 3;

    private final InputStream in;
    private final ArrayDeque<Integer> open = new ArrayDeque<Integer>();
    private boolean headerRead = false;
    private int page = 0;
    /** True when the last start tag has no content and so no end token (and is not open). */
    private boolean noContent = false;
    protected int tag;

    public Parser(InputStream in) {
        this.in = in;
    }

    /** Parses the whole document; returns the command's result. */
    public abstract boolean parse() throws IOException;

    /**
     * Returns the next start tag inside the current block, or END once the block of endingTag (0
     * for the document) or the document ends.
     */
    public int nextTag(int endingTag) {
        while (true) {
            int id = nextToken();
            if (id == -1) {
                return END;
            } else if (id >= 0) {
                return tag;
            } else if (id != -2 && -id - 2 == endingTag) {
                return END;
            }
        }
    }

    /** Reads the text of the current tag and consumes its end. */
    public String getValue() {
        if (noContent) {
            noContent = false;
            return "";
        }
        String value = "";
        int id;
        while ((id = nextToken()) == -2) {
            value = text;
        }
        if (id >= 0) {
            throw new UncheckedIOException(new IOException("Tag inside value " + tag));
        }
        return value;
    }

    public int getValueInt() {
        String value = getValue();
        return value.length() == 0 ? 0 : Integer.parseInt(value.trim());
    }

    /** Skips the rest of the current tag, nested tags included. */
    public void skipTag() {
        if (noContent) {
            noContent = false;
            return;
        }
        int depth = open.size();
        while (open.size() >= depth) {
            if (nextToken() == -1) {
                return;
            }
        }
    }

    private String text;

    /**
     * Returns 0 or more for a start tag (then in tag), -2 for text (then in text), -1 at the end
     * of the document, and -(ended tag) - 2 for an end token.
     */
    private int nextToken() {
        try {
            if (!headerRead) {
                readHeader();
            }
            noContent = false;
            while (true) {
                int b = in.read();
                switch (b) {
                    case -1:
                        if (!open.isEmpty()) {
                            throw new EOFException();
                        }
                        return -1;
                    case 0x00: // SWITCH_PAGE
                        page = readByte();
                        break;
                    case 0x01: // END
                        return -open.pop() - 2;
                    case 0x03: // STR_I
                        text = readInline();
                        return -2;
                    case 0xC3: // OPAQUE
                        byte[] data = new byte[readInt()];
                        for (int i = 0; i < data.length; i++) {
                            data[i] = (byte) readByte();
                        }
                        text = new String(data, "UTF-8");
                        return -2;
                    default:
                        tag = (page << 6) | (b & 0x3F);
                        noContent = (b & 0x40) == 0;
                        if (!noContent) {
                            open.push(tag);
                        }
                        return tag;
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void readHeader() throws IOException {
        headerRead = true;
        readByte(); // version
        readInt(); // public id
        readInt(); // charset
        int tableLength = readInt();
        for (int i = 0; i < tableLength; i++) {
            readByte();
        }
    }

    private int readByte() throws IOException {
        int b = in.read();
        if (b == -1) {
            throw new EOFException();
        }
        return b;
    }

    private int readInt() throws IOException {
        int result = 0;
        int b;
        do {
            b = readByte();
            result = (result << 7) | (b & 0x7F);
        } while ((b & 0x80) != 0);
        return result;
    }

    private String readInline() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int b;
        while ((b = readByte()) != 0) {
            out.write(b);
        }
        return out.toString("UTF-8");
    }
}
