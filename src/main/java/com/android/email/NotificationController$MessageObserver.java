package com.android.email;

import android.app.Notification;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.android.email.database.DatabaseObserver;
import com.android.email.database.DatabaseObserver.Operation;
import com.android.email.repository.MailboxDao;
import com.android.email.repository.MessageDao;
import com.android.emailcommon.provider.MessageBean;

import java.util.List;

/**
 * Updates the new-mail notification when messages change.
 */
class NotificationController$MessageObserver extends DatabaseObserver {

    private final Context context;

    @Override
    public void onChange(DatabaseObserver.Operation operation, Object value) {
        // The value must be a MessageBean.
        onMessageChanged(operation, (MessageBean) value);
    }

    public NotificationController$MessageObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
    }

    @Override
    public void onPullChanged() {
        updateNotifications(context);
    }

    public void onMessageChanged(DatabaseObserver.Operation operation, MessageBean message) {
        updateNotifications(context);
    }

    @Override
    public void onBatchChange(DatabaseObserver.Operation operation, List value) {
        updateNotifications(context);
    }

    private void updateNotifications(Context context) {
        // The badge is updated before the mute check, so it stays current while muted.
        LauncherBadgeController.updateBadge(context);
        if (NotificationController.instance.muted) {
            return;
        }
        // A callback can still arrive after unregistration. It is ignored then.
        if (NotificationController.instance.messageObserver == null) {
            Log.w("Email", "Received notification when observer data was null");
            return;
        }

        long lastNotifiedId = Preferences.getPreferences(context).getLastNotifiedMessageId();
        // Get previous unread count
        int lastNotifiedCount = Preferences.getPreferences(context).getLastNotifiedCount();
        int unNotifiedCount;
        long notifiedId = 0;
        long lastSeenMessageKey = MailboxDao.getInstance(context).getMaxLastSeenMessageKey();

        // Only unread messages after the max last-seen message key count toward the notification.
        List<MessageBean> openMessages = MessageDao.getInstance(context, false).getUnreadMessagesAfter(lastSeenMessageKey);

        // if there are new messages, remember the newest one so we know what
        // not to notify the user about
        unNotifiedCount = openMessages.size();
        if (unNotifiedCount > 0) {
            // Element 0 is stored as the notified id. Later comparisons treat it as the newest.
            notifiedId = openMessages.get(0).mId;
        }

        // If there are no unread messages, cancel current notification.
        Notification notification;
        if (unNotifiedCount == 0) {
            NotificationController.instance.notificationManager.cancel(NotificationController.instance.getNotificationId());

            // Notify only if the count changed or the newest message differs from the last notified one
        } else if (unNotifiedCount != lastNotifiedCount
                || notifiedId != 0L && notifiedId != lastNotifiedId) {

            if (1 == unNotifiedCount) {
                // if only 1 unread, provide different text without mentioning the summary count
                notification = NotificationController.instance.createMessageNotification(openMessages.get(0));
            } else {
                // fewer messages than before and no newer one: build a notification without alert
                boolean fewerThanBefore = unNotifiedCount < lastNotifiedCount;
                boolean styleInvisible = fewerThanBefore && (notifiedId <= lastNotifiedId);
                notification = NotificationController.instance.createMultiMessageNotification(openMessages, styleInvisible);
            }
            // null means the VIP filter left nothing to show.
            if (notification != null) {
                NotificationController.instance.notificationManager.notify(
                        NotificationController.instance.getNotificationId(), notification);
            }
        }
        // Save away the new values
        Preferences.getPreferences(context).setLastNotifiedMessageId(notifiedId);
        Preferences.getPreferences(context).setLastNotifiedCount(unNotifiedCount);
    }
}
