/*
 * Builds and posts the app's notifications through one process-wide instance: new-mail notices
 * under one fixed id, and attachment-failure and account-security notices under small fixed ids.
 * Enabling notifications starts a looper thread. Its static handler runs the message and account
 * observers: the account observer switches the message observer on and off, and the message
 * observer calls back into createMessageNotification or createMultiMessageNotification. Sound and
 * vibration follow the ringer mode and the always-quiet and quiet-hours preferences read by
 * loadPreferences. A fifteen-second window since the last new-mail notice stops a burst of mail
 * from alerting repeatedly, and on Android 8 and later that choice also picks one of two channels.
 */
package com.android.email;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.widget.RemoteViews;

import com.android.email.activity.MessageCompose;
import com.android.email.activity.Welcome;
import com.android.email.activity.setting.TimeItem;
import com.android.email.activity.setup.AccountSecurity;
import com.android.email.repository.AccountDao;
import com.android.email.repository.MailContactDao;
import com.android.email.repository.MessageDao;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.provider.AccountBean;
import com.android.emailcommon.provider.AttachmentBean;
import com.android.emailcommon.provider.MailContactBean;
import com.android.emailcommon.provider.MessageBean;
import com.android.mail.utils.Clock;
import com.android.mail.utils.LogUtils;
import com.google.common.annotations.VisibleForTesting;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Posts and cancels new-mail, attachment and account security notifications.
 */
public class NotificationController {
    /**
     * Holds the application context, not the one passed in, so the process-wide singleton does not
     * keep the caller's context alive; the observers and DAOs all receive this one.
     */
    final Context context;
    /**
     * Package-visible so the observers can post and cancel the new-mail notice directly.
     */
    final NotificationManager notificationManager;
    private final AudioManager audioManager;

    private final Bitmap largeIcon;
    /**
     * Supplies the time for createBuilder's setWhen and for the fifteen-second alert window; the
     * package constructor lets tests pass their own.
     */
    private final Clock clock;

    /**
     * Caps the rows in the expanded multi-message view. The count in the title and the archive and
     * delete actions still cover every displayed message.
     */
    private static final int MAX_DISPLAYED_MESSAGE_COUNT = 5;

    /**
     * From Android 8 on a notification needs a channel, and the channel, not defaults, decides its
     * sound: what sounds or vibrates goes on the alerting channel, the rest on the silent one.
     */
    private static final String CHANNEL_ID = "email";
    private static final String ALERT_CHANNEL_ID = "email_alert";

    /**
     * Clock time in milliseconds of the last new-mail notice built. It starts at zero, so the
     * first notice passes the fifteen-second check.
     */
    private long lastNotificationTime;

    private boolean alwaysQuiet = false;
    private boolean quietHoursEnabled = false;

    /**
     * Set by getInstance. The observers reach the controller only through this field.
     */
    static NotificationController instance;
    /**
     * Written by setMuted. While it is set, the message observer skips all notification work but
     * still updates the launcher badge.
     */
    boolean muted = false;
    static boolean enabled = true;

    /**
     * Null whenever messages are not being watched. registerMessageObserver and
     * unregisterMessageObserver use it to guard against double registration, and the message
     * observer gives up when it finds it null.
     */
    NotificationController$MessageObserver messageObserver;
    NotificationController$AccountObserver accountObserver;

    private String quietStart;
    private String quietEnd;

    /**
     * Shared by every instance and created lazily by ensureThread. setNotificationsEnabled(false)
     * quits it and sets it back to null, so the next ensureThread builds a new thread and a new
     * handler.
     */
    static NotificationController$NotificationThread notificationThread;
    /**
     * Bound to the current worker thread's looper. Posted tasks and both observers run there.
     */
    static Handler handler;

    /**
     * Static singleton accessor method.
     */
    public static synchronized NotificationController getInstance(Context context) {
        // Creation happens under the class lock, so concurrent first callers share one instance;
        // later calls ignore their context argument.
        if (instance == null) {
            instance = new NotificationController(context, Clock.INSTANCE);
        }
        return instance;
    }

    @VisibleForTesting
    NotificationController(Context context, Clock clock) {
        this.context = context.getApplicationContext();
        this.notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        largeIcon = BitmapFactory.decodeResource(
                this.context.getResources(), 2130837730);
        this.clock = clock;
        // Quiet settings are read once here. Later preference changes apply only after another
        // loadPreferences call.
        loadPreferences();
        // Both channels must exist before newBuilder names them. Older releases have no channels
        // and rely on the defaults bits alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(ALERT_CHANNEL_ID,
                    this.context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            NotificationChannel quiet = new NotificationChannel(CHANNEL_ID, this.context.getString(
                    R.string.settings_notification), NotificationManager.IMPORTANCE_DEFAULT);
            // Clearing the sound makes this the silent channel, which newBuilder picks when no
            // sound or vibrate default is set.
            quiet.setSound(null, null);
            notificationManager.createNotificationChannel(quiet);
        }
    }

    /**
     * A builder with the sound defaults that showAlert, the ringer and quiet hours allow, on the
     * channel that goes with them.
     */
    @SuppressLint("NewApi")
    private Notification.Builder newBuilder(boolean showAlert) {
        // A throwaway Notification only carries the defaults bits that applySoundDefaults writes.
        // Its defaults start at zero, so without showAlert no defaults are set at all.
        Notification sound = new Notification();
        if (showAlert) {
            applySoundDefaults(sound);
        }
        // Lights alone do not count as an alert. Example: with the ringer on vibrate and no quiet
        // hours, the defaults are LIGHTS|VIBRATE, so alert is true and the alerting channel is
        // used; in silent mode only LIGHTS is set and the silent channel is used.
        boolean alert = (sound.defaults & (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)) != 0;
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, alert ? ALERT_CHANNEL_ID : CHANNEL_ID)
                : new Notification.Builder(context)).setDefaults(sound.defaults);
    }

    /**
     * Only the security-needed notice, id 1, is posted as ongoing, so the user cannot swipe it
     * away. It stays until cancelSecurityNeeded or cancelAccountNotification clears it.
     */
    private boolean isOngoingId(int notificationId) {
        return notificationId == 1;
    }

    @SuppressLint("NewApi")
    private Notification createNotification(String tickerText, RemoteViews contentView,
                                            RemoteViews bigContentView, Intent intent, boolean showAlert) {
        PendingIntent pendingIntent = null;

        // Without an intent the notice has no content action. Request code 0 with
        // FLAG_UPDATE_CURRENT means a later PendingIntent for an equal intent replaces the extras
        // of an earlier one.
        if (intent != null) {
            pendingIntent = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        // The builder sets only the icon, ticker, time and sound defaults; the custom layouts and
        // the content intent are set afterwards on the built Notification.
        Notification notification = newBuilder(showAlert)
                .setSmallIcon(2130837730).setTicker(tickerText)
                .setWhen(System.currentTimeMillis()).getNotification();
        notification.contentView = contentView;
        // The expanded layout is attached only from Jelly Bean on; earlier releases show just
        // contentView.
        if (supportsBigViews()) {
            notification.bigContentView = bigContentView;
        }
        notification.contentIntent = pendingIntent;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        LogUtils.logEvent(context, "base_notification");
        return notification;
    }

    private Notification.Builder createBuilder(String tickerText, CharSequence title,
                                               String text, Intent intent, Bitmap largeIcon, Integer number, boolean showAlert, boolean showOngoing) {
        PendingIntent pendingIntent = null;
        if (intent != null) {
            pendingIntent = PendingIntent.getActivity(
                    context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        Notification.Builder builder = newBuilder(showAlert)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setLargeIcon(largeIcon)
                .setSmallIcon(2130837734)
                .setWhen(clock.getTime())
                .setTicker(tickerText)
                .setOngoing(showOngoing);
        LogUtils.logEvent(context, "base_notification");
        return builder;
    }

    private void notifyAccount(String tickerText, String title, String text, Intent intent,
                               int notificationId) {
        // Account notices always ask for an alert, but newBuilder and applySoundDefaults can still
        // reduce that to lights only.
        Notification.Builder builder = createBuilder(tickerText, title, text, intent, null /* largeIcon */,
                null /* number */, true, isOngoingId(notificationId));
        notificationManager.notify(notificationId, builder.getNotification());
        LogUtils.logEvent(context, "account_notification");
    }

    /**
     * One id serves every new-mail notice, single or multi, so each post replaces the previous one
     * and a single cancel clears it. It stays apart from the small ids 1, 3, 4 and 5 used by the
     * account notices.
     */
    final int getNotificationId() {
        return 0x10000000;
    }

    /**
     * Enable or disable notifications globally: registers or unregisters the message and
     * account observers and starts or stops the worker thread.
     */
    public void setNotificationsEnabled(boolean enabled) {
        if (Email.DEBUG) {
            Log.i("Email", "Notifications being toggled: " + enabled);
        }
        // Runs when enabling, or when disabling while a thread exists. Example: enabled false with
        // notificationThread null gives false | false, so no thread is started only to be quit.
        if (enabled | (notificationThread != null)) {
            ensureThread();
            final NotificationController controller = this;
            // All registration work runs on the worker thread in post order, so enable and disable
            // calls take effect in the order they were made.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Copies the posted parameter, which shadows the static field of the same
                    // name, into that field.
                    NotificationController.enabled = enabled;
                    if (!enabled) {
                        // unregister for notifications and stop the thread
                        controller.unregisterMessageObserver();
                        if (controller.accountObserver != null) {
                            AccountDao.getInstance(controller.context).unregisterObserver(controller.accountObserver);
                            controller.accountObserver = null;
                        }
                        // Quitting from inside a task on the same looper still lets this task
                        // finish. Clearing the static field makes the next ensureThread build a
                        // fresh thread and handler.
                        notificationThread.quit();
                        notificationThread = null;
                    } else {
                        // register for notifications and create account observer to notice changes
                        controller.registerMessageObserver();
                        // This guard stops repeated enables from registering a second account
                        // observer.
                        if (controller.accountObserver == null) {
                            if (Email.DEBUG) {
                                Log.i("Email", "Observing account changes for notifications");
                            }
                            controller.accountObserver = new NotificationController$AccountObserver(controller.context, handler);
                            AccountDao.getInstance(controller.context).registerObserver(controller.accountObserver);
                        }
                    }
                }
            });
        }
    }

    /**
     * Enable or disable notification mute.  When muted, notifications are not shown.
     */
    public void setMuted(boolean muted) {
        // Acts only on a change of state. Unmuting does not restore a cancelled notification; the
        // next message change rebuilds it. The cancel runs on the worker thread, after any
        // notification it is building, which sees the mute from then on.
        if (muted != this.muted) {

            this.muted = muted;
            if (muted) {
                // The worker thread is needed even while notifications are disabled, because the
                // cancel is posted to its handler.
                ensureThread();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notificationManager.cancel(getNotificationId());
                    }
                });
            }
        }
    }

    /**
     * Starts the message add/delete processing thread, if needed
     */
    private static synchronized void ensureThread() {
        // The NotificationThread constructor blocks until its looper exists, so getLooper below
        // does not return null here.
        if (notificationThread == null) {
            notificationThread = new NotificationController$NotificationThread();
            handler = new Handler(notificationThread.getLooper());
        }
    }

    final void registerMessageObserver() {
        // Repeat calls do nothing, so each change is delivered to a single observer.
        if (messageObserver == null) {
            if (Email.DEBUG) {
                Log.i("Email", "Registering for notifications ");
            }
            // The observer takes the shared worker handler, so ensureThread must have run before
            // this.
            messageObserver = new NotificationController$MessageObserver(context, handler);
            // registerObserverOnSingletons reaches only DAOs that exist; one made later copies its observers.
            MessageDao.getInstance(context, false);
            // Update message count here, so we don't flicker when service starts
            MessageDao.registerObserverOnSingletons(messageObserver);
            // Runs updateNotifications at once on the calling thread, which posts or cancels the
            // new-mail notice and updates the badge before any change arrives.
            messageObserver.onPullChanged();
        }
    }

    final void unregisterMessageObserver() {
        if (Email.DEBUG) {
            Log.i("Email", "Unregistering notifications ");
        }
        // Only detaches the observer. The posted new-mail notice stays until a caller cancels it,
        // as the account observer does.
        if (messageObserver != null) {
            MessageDao.unregisterObserverOnSingletons(messageObserver);
            messageObserver = null;
        }
    }

    private boolean isVipOnly() {
        // True when the stored notification setting is 2, the setting under which both create
        // methods drop messages that isVipSender rejects.
        return Preferences.getPreferences(context).getNotification() == 2;
    }

    /**
     * Only the first address in the packed From field decides. A null message, no parsable sender,
     * a null address or no matching contact all give false; a contact found by address counts only
     * if it is marked VIP.
     */
    private boolean isVipSender(MessageBean message) {
        boolean isVip = false;
        if (message != null) {
            Address[] senderAddresses = Address.unpack(message.mFrom);
            if (senderAddresses == null || senderAddresses.length < 1) {
                return false;
            }
            String senderAddress = senderAddresses[0].getAddress();
            if (senderAddress != null) {
                MailContactBean contact =
                        MailContactDao.getInstance(context).findByEmailAddress(senderAddress);
                isVip = contact != null && contact.isVip();
            }
        }
        return isVip;
    }

    private void applyNewTaskFlags(Intent intent) {
        // setFlags replaces any flags the intent already had. CLEAR_TASK together with NEW_TASK
        // starts the target in a fresh task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_TASK_ON_HOME);
    }

    private boolean supportsBigViews() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * Helper to build a single message notification.
     *
     * @param message the message to notify about
     * @return the notification object, or null if only VIP senders are notified and this one is not
     */
    public Notification createMessageNotification(MessageBean message) {
        // When VIP-only is set, a non-VIP message yields null and the message observer posts
        // nothing.
        if (isVipOnly() && !isVipSender(message)) {
            return null;
        }
        String sender = Address.toFriendly(Address.unpack(message.mFrom));
        // A null friendly name becomes empty, so the ticker does not read "null" followed by the
        // subject.
        if (sender == null) {
            sender = "";
        }

        String subject = message.mSubject;
        Intent viewIntent = Welcome.createMessageIntent(context, message.mAccount.mId,
                message.mMailbox.mId, message.mId, false);
        applyNewTaskFlags(viewIntent);

        Intent replyIntent = MessageCompose.createReplyIntent(context, message.mAccount.mId, message.mId);
        applyNewTaskFlags(replyIntent);
        PendingIntent pendingReplyIntent = PendingIntent.getActivity(context, 0, replyIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        long time = clock.getTime();
        // Alerts only if more than 15 seconds have passed since the last new-mail notice. Example:
        // last notice at 100000 ms and now 110000 ms gives 10000, so this notice is built without
        // sound or vibration and goes to the silent channel.
        boolean showPopup = time - lastNotificationTime > 15000L;
        String timeString = DateUtils.getRelativeTimeSpanString(context, time).toString();

        RemoteViews bigContentView = new RemoteViews(context.getPackageName(),
                2130968651);
        bigContentView.setTextViewText(2131493220, sender);
        bigContentView.setTextViewText(2131493215, timeString);
        bigContentView.setTextViewText(2131493221, subject);
        bigContentView.setTextViewText(2131493222, message.mSnippet);

        // Archive and delete take a list, so the same receiver helpers serve both the single and
        // the multi notice.
        List<MessageBean> messages = new ArrayList<MessageBean>();
        messages.add(message);

        bigContentView.setOnClickPendingIntent(2131493223,
                NotificationActionReceiver.createArchivePendingIntent(context, messages));
        bigContentView.setOnClickPendingIntent(2131493225,
                NotificationActionReceiver.createDeletePendingIntent(context, messages));
        bigContentView.setOnClickPendingIntent(2131493224, pendingReplyIntent);

        RemoteViews contentView = new RemoteViews(context.getPackageName(),
                2130968650);
        contentView.setTextViewText(2131493214, sender);
        contentView.setTextViewText(2131493216, subject);
        contentView.setTextViewText(2131493215, timeString);

        Notification notification = createNotification(sender + subject, contentView, bigContentView,
                viewIntent, showPopup);
        // Updated whether or not this notice alerted. Example: mail arriving every ten seconds
        // alerts only for the first notice, because each gap is 10000 ms.
        lastNotificationTime = time;
        LogUtils.logEvent(context, "single_message_notification");
        return notification;
    }

    /**
     * Helper to build a multiple unread message notification.
     *
     * @param messages list of messages to seed the notification with
     * @param invisible whether to skip sound and vibration for this notification
     * @return the notification object, or null if no message is to be shown
     */
    public Notification createMultiMessageNotification(List messages,
                                                       boolean invisible) {
        // LinkedHashSet drops repeated sender and account names while keeping first-seen order.
        Set<String> fromSetVips = new LinkedHashSet<String>();
        Set<String> fromSetNotVips = new LinkedHashSet<String>();
        Set<String> accountNames = new LinkedHashSet<String>();
        boolean vipOnly = isVipOnly();

        List<MessageBean> messagesToDisplay =
                new ArrayList<MessageBean>(MAX_DISPLAYED_MESSAGE_COUNT);
        int displayedMessageCount = 0;
        for (MessageBean message : (List<MessageBean>) messages) {
            final boolean vip = isVipSender(message);
            if (vipOnly && !vip) {
                continue;
            }
            // Counts the messages that pass the VIP filter, so it always equals
            // messagesToDisplay.size().
            ++displayedMessageCount;
            messagesToDisplay.add(message);

            String sender = Address.toFriendly(Address.unpack(message.mFrom));
            String accountName = null;
            try {
                // Reloads the account row to get its display name. On SQLException the name stays
                // null and that account is left out of the title.
                AccountDao.getInstance(context).refresh(message.mAccount);
                accountName = message.mAccount.mDisplayName;

            } catch (SQLException e) {
                e.printStackTrace();
            }
            if (sender != null) {
                if (vip) {
                    fromSetVips.add(sender);
                } else {
                    fromSetNotVips.add(sender);
                }
            }
            if (accountName != null) {
                accountNames.add(accountName);
            }
        }
        // If every message is filtered out, the result is null and nothing is posted. If exactly
        // one is left, the single-message layout is used, with its own alert rule and without the
        // invisible flag.
        if (displayedMessageCount == 0) return null;
        if (1 == displayedMessageCount) {
            return createMessageNotification(messagesToDisplay.get(0));
        }

        // put the vips first, then the not-vips
        fromSetVips.addAll(fromSetNotVips);

        // Example: VIP sender Ann, then non-VIP senders Bob and Cy, gives "Ann,Bob,Cy".
        String senders = TextUtils.join(",", fromSetVips);

        // The title takes the filtered count, not the size of the list passed in. Account names
        // follow in parentheses, joined by commas, only if at least one was loaded.
        String title = context.getString(2131558452,
                displayedMessageCount);
        String accountsList = "";
        String fullTitle = title;

        if (accountNames.size() > 0) {
            accountsList = TextUtils.join(",", accountNames);
            fullTitle = title + "(" + accountsList + ")";
        }

        Intent viewIntent = Welcome.createIntent(context);
        applyNewTaskFlags(viewIntent);
        long time = clock.getTime();
        // invisible is set by the message observer when the count fell and nothing newer arrived.
        // It turns off sound and vibration whatever the fifteen-second window says.
        boolean showAlert = !invisible && time - lastNotificationTime > 15000L;
        String timeString = DateUtils.getRelativeTimeSpanString(context, time).toString();
        String packageName = context.getPackageName();
        RemoteViews bigContentView =
                new RemoteViews(packageName, 2130968649);
        bigContentView.setTextViewText(2131493214, title);
        bigContentView.setTextViewText(2131493215, timeString);
        bigContentView.setTextViewText(2131493216, accountsList);
        // Empties the row container of the inflated layout before at most
        // MAX_DISPLAYED_MESSAGE_COUNT rows are added in list order.
        bigContentView.removeAllViews(2131493217);
        for (int i = 0; i < MAX_DISPLAYED_MESSAGE_COUNT && i < messagesToDisplay.size(); i++) {
            MessageBean message = messagesToDisplay.get(i);
            RemoteViews row =
                    new RemoteViews(packageName, 2130968648);
            row.setTextViewText(2131493212, buildSummary(context, message));
            bigContentView.addView(2131493217, row);
        }

        // Archive and delete cover every displayed message, including those beyond the five rows
        // shown.
        bigContentView.setOnClickPendingIntent(2131493218,
                NotificationActionReceiver.createArchivePendingIntent(context, messagesToDisplay));
        bigContentView.setOnClickPendingIntent(2131493219,
                NotificationActionReceiver.createDeletePendingIntent(context, messagesToDisplay));

        RemoteViews contentView =
                new RemoteViews(context.getPackageName(), 2130968650);
        contentView.setTextViewText(2131493214, senders);
        contentView.setTextViewText(2131493216, fullTitle);
        contentView.setTextViewText(2131493215, timeString);

        Notification notification = createNotification(fullTitle, contentView, bigContentView,
                viewIntent, showAlert);
        lastNotificationTime = time;
        LogUtils.logEvent(context, "multi_message_notification");
        return notification;
    }

    /**
     * Helper for creating the styled summary text to display in the big notification.
     * The sender name and the subject (or snippet, if there is no subject) are emphasized.
     * @param context the context
     * @param message the email message itself.
     * @return the summary text to be placed in the large notification
     */
    private static CharSequence buildSummary(Context context, MessageBean message) {
        String subject = message.mSubject;
        CharSequence sequence = subject;
        String snippet = message.mSnippet;
        String sendername = Address.toFriendly(Address.unpack(message.mFrom));

        // no subject: show the snippet instead
        if (TextUtils.isEmpty(sequence)) {
            subject = snippet;
            sequence = subject;
        }

        // darkSpan styles the sender name, and darkSenderSpan below styles the subject or snippet.
        TextAppearanceSpan darkSpan = new TextAppearanceSpan(context, 2131230814);

        // With no sender name, the subject or snippet is returned unstyled. With a name but
        // neither subject nor snippet, the styled name alone is returned.
        if (!TextUtils.isEmpty(sendername)) {
            if (TextUtils.isEmpty(sequence)) {
                SpannableString result = new SpannableString(sendername);
                sequence = result;
                result.setSpan(darkSpan, 0, sendername.length(), 0);
            } else {
                // The format places the sender as %1$s and the subject as %2$s. Example: a format
                // "%1$s: %2$s" with sender "Ann" and subject "Hi" gives "Ann: Hi", with the sender
                // spanning 0–3 and the subject 5–7.
                String senderExpansionFormat = context.getResources().getString(2131558715);
                TextAppearanceSpan darkSenderSpan = new TextAppearanceSpan(context, 2131230815);

                String text = String.format(senderExpansionFormat, sendername, sequence);
                SpannableString result = new SpannableString(text);

                boolean bodyBeforeAddress =
                        senderExpansionFormat.indexOf("%2$s") < senderExpansionFormat.indexOf("%1$s");
                // When the subject comes first in the format, both values are searched from the
                // end of the text; otherwise both are searched from the start.
                int senderOffset = bodyBeforeAddress ? text.lastIndexOf(sendername) : text.indexOf(sendername);
                int subOffset = bodyBeforeAddress ? text.lastIndexOf(subject) : text.indexOf(subject);
                result.setSpan(darkSpan, senderOffset, sendername.length() + senderOffset, 0);
                result.setSpan(darkSenderSpan, subOffset, subject.length() + subOffset, 0);
                sequence = result;
            }
        }
        return sequence;
    }

    @VisibleForTesting
    int getRingerMode() {
        return audioManager.getRingerMode();
    }

    /**
     * Sets up notification defaults (sound, lights, vibrate) based on the preferences and
     * the current ringer mode.
     */
    @VisibleForTesting
    void applySoundDefaults(Notification notification) {
        // Lights are always kept. Sound or vibration is added only when neither the always-quiet flag nor
        // active quiet hours mute it.
        boolean mute =
                alwaysQuiet || (quietHoursEnabled && isInQuietHours());
        int defaults = Notification.DEFAULT_LIGHTS;
        if (!mute) {
            // A normal ringer adds sound only and vibrate mode adds vibration only. Silent mode,
            // or any other mode, keeps lights alone.
            if (AudioManager.RINGER_MODE_NORMAL == getRingerMode()) {
                defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND;
            } else if (AudioManager.RINGER_MODE_VIBRATE == getRingerMode()) {
                defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE;
            }
        }
        notification.defaults = defaults;
    }

    /**
     * Alert the user if an attachment failed to download.
     */
    public void notifyDownloadFailed(AttachmentBean attachment) {
        // Uses id 3 with no intent, so tapping the notice opens nothing. A second failure replaces
        // the first and shows only the latest file name.
        notifyAccount(context.getString(2131558579), context.getString(2131558580),
                attachment.mFileName, null, 3);
        LogUtils.logEvent(context, "download_forward_failed_notification");
    }

    private int getSecurityNotificationId(final long accountId) {
        return 0x20000000 + (int) accountId;
    }

    public void onAccountRemoved(long accountId) {
    }

    /**
     * Hide the security notification of the given accountId.
     */
    public void cancelAccountNotification(final long accountId) {
        // notifySecurityNeeded posts under id 1, whichever the account.
        cancelSecurityNeeded();
    }

    /**
     * @param accountId the account id of who will expire.
     */
    public void notifyPasswordExpiring(long accountId) {
        // A missing account drops the notice without a message. Ids 4 and 5 are shared by all
        // accounts, so a later account's notice replaces an earlier one.
        final AccountBean account = AccountDao.getInstance(context).getById(accountId);
        if (account == null) return;

        Intent intent = AccountSecurity.createPasswordExpirationIntent(context, accountId, false);
        String accountName = account.mDisplayName;
        String ticker = context.getString(2131558663, accountName);
        String title = context.getString(2131558664);
        notifyAccount(ticker, title, accountName, intent, 4);
        LogUtils.logEvent(context, "password_expiring_notification");
    }

    /**
     * @param accountId the account id of who did expire.
     */
    public void notifyPasswordExpired(long accountId) {
        final AccountBean account = AccountDao.getInstance(context).getById(accountId);
        if (account == null) return;
        Intent intent = AccountSecurity.createPasswordExpirationIntent(context, accountId, true);
        String ticker = context.getString(2131558665);
        String title = context.getString(2131558666);
        notifyAccount(ticker, title, account.mDisplayName, intent, 5);
        LogUtils.logEvent(context, "password_expired_notification");
    }

    /**
     * Clears the expiring and expired password notices for every account at once, since both use
     * fixed ids.
     */
    public void cancelSecurityNotifications() {
        notificationManager.cancel(4);
        notificationManager.cancel(5);
    }

    /**
     * Show "security needed" (provisioning error) notification
     */
    public void notifySecurityNeeded(AccountBean account) {
        LogUtils.logEvent(context, "security_needed_notification");
        // Unlike the password notices, this uses the bean as given, without reloading it, and
        // posts under id 1, the id isOngoingId makes ongoing.
        Intent intent = AccountSecurity.createSecurityIntent(context, account.mId, true);
        String accountName = account.mDisplayName;

        String ticker = context.getString(2131558659, accountName);
        String title = context.getString(2131558660);
        notifyAccount(ticker, title, accountName, intent, 1);
    }

    public void cancelSecurityNeeded() {
        notificationManager.cancel(1);
    }

    /**
     * The constructor calls this. It must be called again after the settings change for
     * applySoundDefaults to see the new values.
     */
    public void loadPreferences() {
        final Preferences prefs = Preferences.getPreferences(context);
        alwaysQuiet = prefs.isAlwaysQuiet();
        quietHoursEnabled = prefs.isQuietHoursEnabled();
        quietStart = prefs.getQuietHoursStart();
        quietEnd = prefs.getQuietHoursEnd();
    }

    private boolean isInQuietHours() {
        boolean mute = false;

        Calendar c = Calendar.getInstance();
        // Minutes since local midnight; the bounds are converted the same way. Example: 22:00 is
        // 1320 and 07:00 is 420.
        int currentHourMin = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);

        int startHour = TimeItem.getHour(quietStart);
        int startMin = TimeItem.getMinute(quietStart);
        int startTime = startHour * 60 + startMin;
        int endHour = TimeItem.getHour(quietEnd);
        int endMin = TimeItem.getMinute(quietEnd);
        int endTime = endHour * 60 + endMin;

        // Both bounds are inclusive. Example: with start 09:00 (540) and end 17:00 (1020), 12:00
        // (720) mutes and 17:01 (1021) does not.
        if (startTime < endTime) {
            // quiet hours within one day
            if (currentHourMin >= startTime && currentHourMin <= endTime) {
                mute = true;
            }
        } else {
            // quiet hours span midnight
            if (currentHourMin <= endTime || currentHourMin >= startTime) {
                // Example: with start 22:00 (1320) and end 07:00 (420), 23:30 (1410) and 06:00
                // (360) mute, while 12:00 (720) does not. Equal bounds land here and mute the
                // whole day.
                mute = true;
            }
        }

        return mute;
    }
}
