package com.android.email;

import android.content.Context;
import android.content.Intent;

import com.android.email.repository.MessageDao;

/**
 * Shows the number of unread inbox messages on the launcher icon, through the badge broadcast that
 * launchers with icon badges listen for.
 */
public class LauncherBadgeController {

    public static void updateBadge(Context context) {
        Intent launchIntent = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent == null) {
            return;
        }
        // Every loaded unread message of an inbox counts, as in the new-mail notification.
        int unread = MessageDao.getInstance(context, false).getUnreadMessagesAfter(-1L).size();
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", unread);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launchIntent.getComponent().getClassName());
        context.sendBroadcast(intent);
    }
}
