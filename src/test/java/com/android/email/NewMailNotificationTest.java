/*
 * Runs the whole path from a local IMAP server to a posted notification. A GreenMail server on a
 * free port holds one message, and an account pointing at it is stored. The app start then
 * launches the sync service, and the test polls until a notification whose ticker names the
 * subject appears. The service and the server are torn down even when an assertion fails.
 */
package com.android.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.email.repository.AccountDao;
import com.android.email.repository.AttachmentDao;
import com.android.email.repository.DataTestSupport;
import com.android.email.repository.MessageDao;
import com.android.email.service.ImapPopService;
import com.android.emailcommon.provider.AccountBean;
import com.android.emailcommon.provider.HostAuthBean;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

/** The app as it starts: its sync service brings in new mail, and the notification shows it. */
@RunWith(RobolectricTestRunner.class)
public class NewMailNotificationTest extends DataTestSupport {
    @Test
    public void mailSyncedByTheServiceLoopIsNotified() throws Exception {
        clearSingletons(MessageDao.class, AttachmentDao.class, MessagingController.class, Controller.class);
        // dynamicPort picks a free port, so the account below must read it back from getImap() and
        // not assume a fixed one.
        GreenMail mail = new GreenMail(ServerSetup.dynamicPort(new ServerSetup[] {ServerSetup.IMAP}));
        mail.start();
        ServiceController<ImapPopService> service = null;
        try {
            // The login created here is the one the account uses, and the single message with
            // subject Lunch is waiting before any sync starts.
            mail.setUser("user@example.com", "user", "secret").deliver(GreenMailUtil.newMimeMessage(
                    "From: Alice <alice@example.com>\r\nSubject: Lunch\r\n\r\nAt noon\r\n"));
            AccountBean account = new AccountBean();
            account.mEmailAddress = "user@example.com";
            account.mSyncInterval = 15;
            account.autoSync = true;
            account.mHostAuthRecv = new HostAuthBean();
            // Points the receiving side at the local server, with the credentials set on it above.
            account.mHostAuthRecv.setConnection("imap", "127.0.0.1", mail.getImap().getPort(), 0);
            account.mHostAuthRecv.setLogin("user", "secret");
            AccountDao.getInstance(context).insertAccount(account, true);
            // The application's start, again on this test's fresh data, then the services it starts.
            ((Email) context).onCreate();
            Email.startServices(context);
            // Takes the service intent that startServices recorded, so the service is built from
            // the same intent the app sent.
            Intent intent = shadowOf((Email) context).getNextStartedService();
            service = Robolectric.buildService(ImapPopService.class, intent).create();
            service.startCommand(0, 1);
            NotificationManager manager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            List<Notification> posted = shadowOf(manager).getAllNotifications();
            // Gives the service up to 300 rounds of about 100 ms, some 30 s in all, idling the
            // main looper each round so posted work runs, and stops at the first notification.
            for (int i = 0; i < 300 && posted.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
                posted = shadowOf(manager).getAllNotifications();
            }
            assertEquals(1, posted.size());
            assertTrue(posted.get(0).tickerText.toString().contains("Lunch"));
        } finally {
            // service stays null if a step failed before buildService, so destroy runs only on a
            // service that was created.
            if (service != null) {
                service.destroy();
            }
            mail.stop();
        }
    }
}
