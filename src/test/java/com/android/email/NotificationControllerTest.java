/*
 * Stores messages for one account's inbox through MessageDao and reads back what the shadow
 * notification manager holds. After each store, the looper behind NotificationController.handler
 * is idled so the controller's queued work is done before anything is checked. The tests inflate
 * the RemoteViews to read texts and layout ids, click the mark-read button, mute, and post a
 * download failure directly.
 */
package com.android.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.email.repository.AccountDao;
import com.android.email.repository.AttachmentDao;
import com.android.email.repository.DataTestSupport;
import com.android.email.repository.MailboxDao;
import com.android.email.repository.MessageDao;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.provider.AccountBean;
import com.android.emailcommon.provider.AttachmentBean;
import com.android.emailcommon.provider.MailboxBean;
import com.android.emailcommon.provider.MessageBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * New mail in an inbox, as the sync code stores it, raises the notification once notifications
 * are switched on.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationControllerTest extends DataTestSupport {
    private AccountBean account;
    private MailboxBean inbox;

    @Before
    public void startNotifications() throws Exception {
        clearSingletons(MessageDao.class, AttachmentDao.class, Preferences.class, Controller.class);
        account = new AccountBean();
        account.mDisplayName = "Work";
        AccountDao.getInstance(context).saveAccount(account, false);
        inbox = new MailboxBean();
        inbox.mAccount = account;
        inbox.mType = 0;
        inbox.mDisplayName = "INBOX";
        MailboxDao.getInstance(context).insertBean(inbox);
        // Switching on is followed by a wait, so that queued work is done before the first message
        // arrives.
        NotificationController.getInstance(context).setNotificationsEnabled(true);
        waitForNotificationThread();
    }

    private static void waitForNotificationThread() {
        // idle runs only the tasks already queued on that looper, so each store needs its own call
        // afterwards.
        shadowOf(NotificationController.handler.getLooper()).idle();
    }

    private MessageBean receive(String from, String subject) throws Exception {
        MessageBean message = new MessageBean();
        message.mAccount = account;
        message.mMailbox = inbox;
        // The display name, not the address, is what the notification title shows later.
        message.mFrom = Address.pack(new Address[] {new Address("sender@example.com", from)});
        message.mSubject = subject;
        message.mSnippet = "snippet of " + subject;
        message.mFlagLoaded = MessageBean.FLAG_LOADED_COMPLETE;
        // Storing through the DAO is what the controller reacts to, and the idle after it lets the
        // notification be posted before the caller looks.
        MessageDao.getInstance(context, false).createMessage(message, true);
        waitForNotificationThread();
        return message;
    }

    private List<Notification> posted() {
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void newMessageShowsItsSenderAndSubject() throws Exception {
        receive("Alice", "Lunch");

        assertEquals(1, posted().size());
        Notification notification = posted().get(0);
        // apply inflates the RemoteViews into a real view tree so its TextViews can be read, with
        // the FrameLayout only as parent.
        View view = notification.contentView.apply(context, new FrameLayout(context));
        assertEquals("Alice", text(view, R.id.notification_title));
        assertEquals("Lunch", text(view, R.id.notification_subtitle));
        // With one new message the expanded view uses the single-message layout.
        assertEquals(R.layout.notification_single, notification.bigContentView.getLayoutId());
        assertEquals("email_alert", notification.getChannelId());
    }

    @Test
    public void secondMessageTurnsItIntoTheMultipleMessageForm() throws Exception {
        receive("Alice", "Lunch");
        receive("Bob", "Report");

        // Still one notification, because the second message changes the existing one and no
        // second post appears.
        assertEquals(1, posted().size());
        Notification notification = posted().get(0);
        assertEquals(R.layout.notification_multiple, notification.bigContentView.getLayoutId());
        View view = notification.bigContentView.apply(context, new FrameLayout(context));
        assertEquals("2 new messages", text(view, R.id.notification_title));
        // The list container holds one row per new message.
        assertEquals(2, ((ViewGroup) view.findViewById(R.id.notification_msgs)).getChildCount());
    }

    @Test
    public void markReadButtonMarksTheMessageRead() throws Exception {
        MessageBean message = receive("Alice", "Lunch");
        View view = posted().get(0).bigContentView.apply(context, new FrameLayout(context));

        // The click runs the button's action, and the read flag may not be stored yet, so the loop
        // polls the DAO for up to 100 rounds of 50 ms.
        view.findViewById(R.id.notification_mark_read_single).performClick();
        MessageDao dao = MessageDao.getInstance(context, false);
        for (int i = 0; i < 100 && !((MessageBean) dao.queryById(message.mId)).mFlagRead; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertTrue(((MessageBean) dao.queryById(message.mId)).mFlagRead);
        waitForNotificationThread();
        // Once the message is read, no notification is left.
        assertEquals(0, posted().size());
    }

    @Test
    public void mutedWhileTheListShowsPostsNothing() throws Exception {
        // Muting comes before the store, so the message arrives while muted.
        NotificationController.getInstance(context).setMuted(true);
        receive("Alice", "Lunch");

        assertEquals(0, posted().size());
    }

    @Test
    public void aFailedDownloadNotificationSoundsLikeNewMail() throws Exception {
        AttachmentBean attachment = new AttachmentBean();
        attachment.mFileName = "report.pdf";
        // Posted with no message or account stored first.
        NotificationController.getInstance(context).notifyDownloadFailed(attachment);

        assertEquals(1, posted().size());
        Notification notification = posted().get(0);
        // Lights plus sound, the same defaults new mail gets while quiet hours are off, as
        // QuietHoursSettingTest shows.
        assertEquals(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND, notification.defaults);
        assertEquals("email_alert", notification.getChannelId());
    }
}
