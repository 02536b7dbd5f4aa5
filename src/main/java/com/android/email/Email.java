package com.android.email;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.email.service.ImapPopService;
import com.android.emailcommon.Logging;
import com.android.exchange.ExchangeService;

import java.util.List;

/**
 * The application: its debug switches, and the start of what runs for the whole process.
 */
public class Email extends Application {
    public static boolean DEBUG = false;

    /** Set when the device's WebView draws badly with hardware acceleration. */
    public static boolean disableHardwareAcceleration = false;

    private static boolean firstLaunch = true;

    /** New-mail notifications run from the start, as the saved setting asks. */
    @Override
    public void onCreate() {
        super.onCreate();
        NotificationController.getInstance(this)
                .setNotificationsEnabled(Preferences.getPreferences(this).getNotification() != 0);
    }

    public static void setFirstLaunch(boolean isFirstLaunch) {
        firstLaunch = isFirstLaunch;
    }

    public static void log(String message) {
        Log.d(Logging.LOG_TAG, message);
    }

    /** Starts the mail services: IMAP/POP and Exchange. */
    public static void startServices(Context context) {
        context.startService(new Intent(context, ImapPopService.class));
        context.startService(new Intent(context, ExchangeService.class));
    }

    /** Starts the services that sync, after an account's sync settings changed. */
    public static void startSyncService(Context context) {
        startServices(context);
    }

    /** After a change of the sync settings: the services run, list folders and push again. */
    public static void updateServices(Context context) {
        startServices(context);
        ImapPopService.requestRefresh();
    }

    /** The running syncs of these accounts stop, to start again with their new settings. */
    public static void notifyAccountsChanged(List<Long> accountIds) {
        for (long accountId : accountIds) {
            ImapPopService.refreshAccountSync(accountId);
        }
        ImapPopService.kick("accounts changed");
    }
}
