package com.android.mail.utils;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

/**
 * Debug logging and the analytics events of the app.
 */
public class LogUtils {
    /** True in builds given to users: they hide the debug screen. */
    public static final boolean RELEASE_BUILD = false;

    /** The release name sent with feedback. */
    public static final String release = "1.0";

    public static boolean DEBUG = false;

    /** Silences the message loader's timing logs. */
    public static boolean QUIET = true;

    /** Sends the analytics events and sessions. */
    public static boolean statsEnabled = true;

    public static void logEvent(Context context, String event) {
        if (statsEnabled) {
            MobclickAgent.onEvent(context, event);
        }
    }

    public static void onEvent(Context context, String event) {
        logEvent(context, event);
    }

    public static void logDebug(String tag, String message) {
        if (DEBUG) {
            Log.d(tag, message);
        }
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
