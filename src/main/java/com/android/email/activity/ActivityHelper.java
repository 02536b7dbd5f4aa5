/*
 * Static helpers used by activities: open a link either as a new message or in a viewer, open the
 * calendar at a time, set window flags for hardware acceleration and screenshot protection, and
 * start the account security screen. The private constructor means the class is used only through
 * these static methods.
 */
package com.android.email.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.view.WindowManager;

import com.android.email.Email;
import com.android.email.activity.setup.AccountSecurity;

import java.util.Locale;

public final class ActivityHelper {

    private ActivityHelper() {

    }

    /**
     * A mailto link is handed to MessageCompose.actionCompose and its result returned. Any other
     * link is opened with a browsable VIEW intent, returning true once it starts and false when no
     * activity can handle it.
     */
    public static boolean openLink(Activity act, String link, long accountId) {
        // Lowercasing with Locale.US lets "MAILTO:" match whatever the device's default locale is.
        if (link != null && link.toLowerCase(Locale.US).startsWith("mailto:")) {
            return MessageCompose.actionCompose(act, link, accountId);
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));

        intent.addCategory(Intent.CATEGORY_BROWSABLE);

        intent.putExtra(Browser.EXTRA_APPLICATION_ID, act.getPackageName());
        // The started activity is cleared from this task when the task is reset, so returning from
        // the launcher shows the mail app instead of the viewer.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        try {
            act.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException ex) {
            return false;
        }
    }

    public static void openCalendar(Activity act, long time) {
        String uri = "content://com.android.calendar/time/" + time;
        Intent calendar = new Intent(Intent.ACTION_VIEW);
        calendar.setData(Uri.parse(uri));
        calendar.putExtra("VIEW", "DAY");
        calendar.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        // Unlike openLink, a missing handler is not caught here, so ActivityNotFoundException
        // reaches the caller.
        act.startActivity(calendar);
    }

    public static void setupHardwareAcceleration(Activity activity) {
        // Hardware acceleration is switched off when the app-wide setting asks for it
        if (Email.disableHardwareAcceleration) {
            // Setting the value 0 under the mask clears the flag; the else branch sets it.
            activity.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        } else {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
    }

    /**
     * Keeps the window's content out of screenshots and of the recent-apps thumbnails.
     */
    public static void setSecureFlag(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
    }

    public static void openAccountSecurity(Activity activity, long accountId) {
        activity.startActivity(AccountSecurity.actionUpdateSecurityIntent(activity, accountId, true));
    }
}
