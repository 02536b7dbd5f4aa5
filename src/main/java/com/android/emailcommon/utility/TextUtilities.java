/*
 * Null-tolerant string checks: null counts as empty, two nulls are equal, and null never equals a
 * non-null string.
 */
package com.android.emailcommon.utility;

/**
 * Null-safe string helpers.
 */
public class TextUtilities {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean areEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
