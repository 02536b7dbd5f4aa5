/*
 * Drives the real settings screen to switch always-quiet on, then checks both ways a notification
 * can sound. The first is the defaults applySoundDefaults writes, and the second is the sound of
 * the channel a message notification is posted on, which decides on Android 8 and later.
 */
package com.android.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.android.email.activity.setting.SettingActivity;
import com.android.email.repository.AccountDao;
import com.android.email.repository.DataTestSupport;
import com.android.email.repository.MailboxDao;
import com.android.emailcommon.provider.AccountBean;
import com.android.emailcommon.provider.MailboxBean;
import com.android.emailcommon.provider.MessageBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Quiet hours set on the settings screen are the ones the notifications keep. */
@RunWith(RobolectricTestRunner.class)
public class QuietHoursSettingTest extends DataTestSupport {
    /**
     * Applies the controller's current sound settings to a blank notification and returns the
     * defaults bits it set, so each call reflects the latest preference.
     */
    private int soundDefaults() {
        Notification notification = new Notification();
        NotificationController.getInstance(context).applySoundDefaults(notification);
        return notification.defaults;
    }

    @Test
    public void alwaysQuietSwitchedOnInSettingsSilencesNewMail() throws Exception {
        clearSingletons(Preferences.class, NotificationController.class);
        AccountBean account = new AccountBean();
        account.mDisplayName = "Work";
        AccountDao.getInstance(context).saveAccount(account, false);
        MailboxBean inbox = new MailboxBean();
        inbox.mAccount = account;
        MailboxDao.getInstance(context).insertBean(inbox);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Before any change, new mail gets both lights and sound.
        assertEquals(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND, soundDefaults());

        activity.findViewById(R.id.notification_setting).performClick();
        // Opening the notification settings can queue work on the main looper, and idling it lets
        // the quiet switch be present before it is clicked.
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.notification_always_quiet_enabled).performClick();

        // Sound is dropped and lights stay.
        assertEquals(Notification.DEFAULT_LIGHTS, soundDefaults());
        // from Android 8 on the channel decides: new mail goes on a silent one
        MessageBean message = new MessageBean();
        message.mAccount = account;
        message.mMailbox = inbox;
        Notification quiet =
                NotificationController.getInstance(context).createMessageNotification(message);
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A null sound on the channel means the channel itself is silent.
        assertNull(manager.getNotificationChannel(quiet.getChannelId()).getSound());
    }
}
