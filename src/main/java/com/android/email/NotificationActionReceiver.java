package com.android.email;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.emailcommon.provider.MessageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes the buttons of the new-mail notification: archive marks the messages read, delete moves
 * them to the trash. The message observer then updates or cancels the notification.
 */
public class NotificationActionReceiver extends BroadcastReceiver {
    private static final String ACTION_ARCHIVE = "com.eldaren.email.NOTIFICATION_ARCHIVE";
    private static final String ACTION_DELETE = "com.eldaren.email.NOTIFICATION_DELETE";
    private static final String EXTRA_MESSAGE_IDS = "MESSAGE_IDS";

    public static PendingIntent createArchivePendingIntent(Context context,
            List<MessageBean> messages) {
        return createPendingIntent(context, ACTION_ARCHIVE, messages);
    }

    public static PendingIntent createDeletePendingIntent(Context context,
            List<MessageBean> messages) {
        return createPendingIntent(context, ACTION_DELETE, messages);
    }

    private static PendingIntent createPendingIntent(Context context, String action,
            List<MessageBean> messages) {
        long[] ids = new long[messages.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = messages.get(i).mId;
        }
        Intent intent = new Intent(action, null, context, NotificationActionReceiver.class);
        intent.putExtra(EXTRA_MESSAGE_IDS, ids);
        // The actions differ, so archive and delete keep separate PendingIntents; each new
        // notification replaces the ids of the one before.
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        List<Long> ids = new ArrayList<Long>();
        for (long id : intent.getLongArrayExtra(EXTRA_MESSAGE_IDS)) {
            ids.add(id);
        }
        if (ACTION_DELETE.equals(intent.getAction())) {
            Controller.getInstance(context).deleteMessages(ids, null);
        } else {
            Controller.getInstance(context).setMessagesRead(ids, true, null);
        }
    }
}
