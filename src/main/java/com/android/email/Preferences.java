/*
 * Reads and writes app-wide settings in one private SharedPreferences file through a single lazily
 * created instance. Each getter returns a fixed default until its key has been written. Each
 * setter saves with apply(), which updates the in-memory values at once and writes to disk in the
 * background. Times and the pull interval are stored as strings, and this class never parses or
 * checks them.
 */
package com.android.email;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's global settings, kept in one SharedPreferences file.
 */
public class Preferences {
    private static final String PREFERENCES_FILE = "AndroidMail.Main";

    private static final String LAST_USED_ACCOUNT_ID = "lastUsedAccountId";
    private static final String AUTO_ADVANCE = "autoAdvance";
    private static final String AUTO_LOAD_PICTURE = "autoLoadPicture";
    private static final String PUSH = "push";
    private static final String PULL_INTERVAL = "pullInterval";
    private static final String AUTO_DOWNLOAD_ATTACHMENT = "autoDownloadAttachment";
    private static final String AUTO_SYNC = "autoSync";
    private static final String SYNC_ONLY_WIFI = "syncOnlyWifi";
    private static final String NOTIFICATION = "notification";
    private static final String QUIET_HOURS = "quietHours";
    private static final String ALWAYS_QUIET = "alwaysQuiet";
    private static final String QUIET_START = "quietStart";
    private static final String QUIET_END = "quietEnd";
    private static final String SHAKE = "shake";
    private static final String LAST_NOTIFIED_MESSAGE_ID = "lastNotifiedMessageId";
    private static final String LAST_NOTIFIED_COUNT = "lastNotifiedCount";

    /**
     * Set on the first getPreferences call and then reused for the rest of the process.
     */
    private static Preferences preferences;

    private final SharedPreferences sharedPreferences;

    private Preferences(Context context) {
        sharedPreferences = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads racing on the first call cannot build two instances. The
     * application context is kept, not the caller's, so the long-lived instance holds no Activity.
     */
    public static synchronized Preferences getPreferences(Context context) {
        if (preferences == null) {
            preferences = new Preferences(context.getApplicationContext());
        }
        return preferences;
    }

    public long getLastUsedAccountId() {
        // Returns -1 until an account id has been stored.
        return sharedPreferences.getLong(LAST_USED_ACCOUNT_ID, -1L);
    }

    public void setLastUsedAccountId(long accountId) {
        // A read made right after this call already sees the new value, even though the disk write
        // may still be pending.
        sharedPreferences.edit().putLong(LAST_USED_ACCOUNT_ID, accountId).apply();
    }

    /** Where the viewer goes after an action: 0 default, 1 previous, 2 next, 3 back to the list. */
    public int getAutoAdvance() {
        return sharedPreferences.getInt(AUTO_ADVANCE, 0);
    }

    public void setAutoAdvance(int direction) {
        sharedPreferences.edit().putInt(AUTO_ADVANCE, direction).apply();
    }

    public int getAutoLoadPicture() {
        return sharedPreferences.getInt(AUTO_LOAD_PICTURE, 0);
    }

    public void setAutoLoadPicture(int value) {
        sharedPreferences.edit().putInt(AUTO_LOAD_PICTURE, value).apply();
    }

    public boolean getPush() {
        // Push is on until it is turned off.
        return sharedPreferences.getBoolean(PUSH, true);
    }

    public void setPush(boolean push) {
        sharedPreferences.edit().putBoolean(PUSH, push).apply();
    }

    /** The pull interval in minutes, as a numeric string. */
    public String getPullInterval() {
        // The default "15" means 15 minutes. setPullInterval stores whatever string it is given
        // without checking that it is numeric.
        return sharedPreferences.getString(PULL_INTERVAL, "15");
    }

    public void setPullInterval(String minutes) {
        sharedPreferences.edit().putString(PULL_INTERVAL, minutes).apply();
    }

    public boolean getAutoDownloadAttachment() {
        return sharedPreferences.getBoolean(AUTO_DOWNLOAD_ATTACHMENT, false);
    }

    public void setAutoDownloadAttachment(boolean value) {
        sharedPreferences.edit().putBoolean(AUTO_DOWNLOAD_ATTACHMENT, value).apply();
    }

    public boolean getAutoSync() {
        return sharedPreferences.getBoolean(AUTO_SYNC, true);
    }

    public void setAutoSync(boolean value) {
        sharedPreferences.edit().putBoolean(AUTO_SYNC, value).apply();
    }

    public boolean getSyncOnlyWifi() {
        // Off by default, so sync is not limited to Wi-Fi.
        return sharedPreferences.getBoolean(SYNC_ONLY_WIFI, false);
    }

    /** New-mail notifications: 0 off, 1 every message, 2 only messages from VIPs. */
    public int getNotification() {
        // The default 1 notifies for every message.
        return sharedPreferences.getInt(NOTIFICATION, 1);
    }

    public void setNotification(int value) {
        sharedPreferences.edit().putInt(NOTIFICATION, value).apply();
    }

    public boolean isQuietHoursEnabled() {
        // Quiet hours are off by default. The always-quiet flag is a separate key with its own
        // default.
        return sharedPreferences.getBoolean(QUIET_HOURS, false);
    }

    public void setQuietHoursEnabled(boolean enabled) {
        sharedPreferences.edit().putBoolean(QUIET_HOURS, enabled).apply();
    }

    public boolean isAlwaysQuiet() {
        return sharedPreferences.getBoolean(ALWAYS_QUIET, false);
    }

    public void setAlwaysQuiet(boolean alwaysQuiet) {
        sharedPreferences.edit().putBoolean(ALWAYS_QUIET, alwaysQuiet).apply();
    }

    /** The start of the quiet hours as "H:mm". */
    public String getQuietHoursStart() {
        // The default window runs from 22:00 to 7:00, so it crosses midnight. The start is written
        // by setQuietStart under the same key, even though the method names differ.
        return sharedPreferences.getString(QUIET_START, "22:00");
    }

    public void setQuietStart(String time) {
        sharedPreferences.edit().putString(QUIET_START, time).apply();
    }

    public String getQuietHoursEnd() {
        // The hour is not zero-padded, as in "7:00".
        return sharedPreferences.getString(QUIET_END, "7:00");
    }

    public void setQuietEnd(String time) {
        sharedPreferences.edit().putString(QUIET_END, time).apply();
    }

    public boolean getShake() {
        return sharedPreferences.getBoolean(SHAKE, true);
    }

    public void setShake(boolean shake) {
        sharedPreferences.edit().putBoolean(SHAKE, shake).apply();
    }

    public long getLastNotifiedMessageId() {
        // Returns 0 until a notified message id is stored.
        return sharedPreferences.getLong(LAST_NOTIFIED_MESSAGE_ID, 0L);
    }

    public void setLastNotifiedMessageId(long messageId) {
        // The id and the count are saved by separate calls, each with its own apply(), so they are
        // not stored as one unit.
        sharedPreferences.edit().putLong(LAST_NOTIFIED_MESSAGE_ID, messageId).apply();
    }

    public int getLastNotifiedCount() {
        // Returns 0 until a count has been stored.
        return sharedPreferences.getInt(LAST_NOTIFIED_COUNT, 0);
    }

    public void setLastNotifiedCount(int count) {
        sharedPreferences.edit().putInt(LAST_NOTIFIED_COUNT, count).apply();
    }
}
