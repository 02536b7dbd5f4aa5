package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for Umeng's update agent (no registry serves Umeng), under the names the app calls.
 * Its check asks no server and always reports that there is no update.
 */
public class UmengUpdateAgent {
    private static UmengUpdateListener listener;

    /** Whether the check runs only on Wi-Fi. */
    public static void a(boolean updateOnlyWifi) {
    }

    /** Whether the agent shows its own dialog. */
    public static void b(boolean autoPopup) {
    }

    public static void a(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    /** Checks for an update: there never is one. */
    public static void a(Context context) {
        if (listener != null) {
            listener.a(1, null);
        }
    }

    /** Offers the given update to the user. */
    public static void a(Context context, UpdateResponse response) {
    }
}
