package com.android.email;

import android.content.Context;

/**
 * The global switches of background mail: push (IMAP IDLE) and automatic sync.
 */
public class Pushability {
    public static boolean isPushEnabled(Context context) {
        return Preferences.getPreferences(context).getPush();
    }

    public static boolean isSyncAllowed(Context context) {
        return Preferences.getPreferences(context).getAutoSync();
    }
}
