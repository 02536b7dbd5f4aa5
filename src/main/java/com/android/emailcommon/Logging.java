package com.android.emailcommon;

/**
 * Log switches shared by the app and its services.
 */
public class Logging {
    public static final String LOG_TAG = "Email";

    /** Verbose logging of the mail code. */
    public static boolean DEBUG = false;

    /** Logs activity and fragment lifecycle calls. */
    public static boolean DEBUG_LIFECYCLE = false;

    /** Logs what the settings screens change. */
    public static boolean logEnabled = false;
}
