package com.android.email;

import android.app.Application;
import android.util.Log;

import com.android.emailcommon.Logging;

/**
 * The application: its debug switches, and the start of what runs for the whole process.
 */
public class Email extends Application {
    public static boolean DEBUG = false;

    /** Set when the device's WebView draws badly with hardware acceleration. */
    public static boolean disableHardwareAcceleration = false;

    private static boolean firstLaunch = true;

    public static void setFirstLaunch(boolean isFirstLaunch) {
        firstLaunch = isFirstLaunch;
    }

    public static void log(String message) {
        Log.d(Logging.LOG_TAG, message);
    }
}
