package com.android.email.mail.store.imap;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * A parenthesized IMAP list. Its elements are Strings (atoms and quoted strings), byte[]
 * (literals) and nested ImapLists.
 */
public class ImapList extends ArrayList<Object> {

    /** True when element index is a String equal to keyword, in any case. */
    public boolean is(int index, String keyword) {
        return index < size() && get(index) instanceof String && ((String) get(index)).equalsIgnoreCase(keyword);
    }

    /** Element index as text (a literal is read as UTF-8), or null. */
    public String getString(int index) {
        Object o = index < size() ? get(index) : null;
        return o instanceof byte[] ? new String((byte[]) o, StandardCharsets.UTF_8) : o instanceof String ? (String) o : null;
    }

    /** Element index as a list; an empty list when it is none. */
    public ImapList getList(int index) {
        Object o = index < size() ? get(index) : null;
        return o instanceof ImapList ? (ImapList) o : new ImapList();
    }

    /** The element that follows the given key (as in FETCH's "UID 5"), or null. */
    public Object getKeyedValue(String key) {
        for (int i = 0; i < size() - 1; i++) {
            if (is(i, key)) {
                return get(i + 1);
            }
        }
        return null;
    }
}
