package com.android.emailcommon.mail;

/**
 * Reads a string of key/value pairs packed as key\u0002value\u0001key\u0002value, as the
 * meeting information of a message is stored.
 */
public class PackedString {
    private static final char DELIMITER_ELEMENT = '\1';
    private static final char DELIMITER_TAG = '\2';

    private final String mString;

    public PackedString(final String string) {
        mString = string;
    }

    /** The value of a key, or null when the key is absent. */
    public String get(final String key) {
        if (mString == null) {
            return null;
        }
        for (final String element : mString.split(String.valueOf(DELIMITER_ELEMENT))) {
            final int tag = element.indexOf(DELIMITER_TAG);
            if (tag >= 0 && element.substring(0, tag).equals(key)) {
                return element.substring(tag + 1);
            }
        }
        return null;
    }
}
