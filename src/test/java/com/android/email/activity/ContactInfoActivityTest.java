/*
 * Checks the contact info screen against data from a real IMAP sync: a local GreenMail server
 * receives three messages, MessagingController syncs them into the inbox, and the screen opened
 * for one sender must list only that sender's two messages and show the sender's display name. It
 * then toggles the VIP flag through the screen's button and reads it back through MailContactDao,
 * and checks that opening a message and going back restores the contact title. account, inbox,
 * context, waitFor, text and clearSingletons come from ViewerTestSupport.
 */
package com.android.email.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.email.MessagingController;
import com.android.email.R;
import com.android.email.repository.MailContactDao;
import com.android.emailcommon.provider.HostAuthBean;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactInfoActivityTest extends ViewerTestSupport {

    @Test
    public void aSyncedSenderShowsWithTheirMessagesAndTogglesVip() throws Exception {
        // Dynamic ports keep the test off the standard SMTP and IMAP ports; the IMAP port is read
        // back for the account.
        GreenMail mail = new GreenMail(ServerSetup.dynamicPort(ServerSetup.SMTP_IMAP));
        mail.start();
        try {
            mail.setUser("me@example.com", "me", "secret");
            ServerSetup smtp = mail.getSmtp().getServerSetup();
            // Two messages from one sender and one from another, so a list of exactly two shows
            // the screen filters by sender.
            GreenMailUtil.sendTextEmail("me@example.com", "Alice <alice@example.com>", "One", "x", smtp);
            GreenMailUtil.sendTextEmail("me@example.com", "Alice <alice@example.com>", "Two", "y", smtp);
            GreenMailUtil.sendTextEmail("me@example.com", "Bob <bob@example.com>", "Three", "z", smtp);
            account.mHostAuthRecv = new HostAuthBean();
            account.mHostAuthRecv.setConnection("imap", "127.0.0.1", mail.getImap().getPort(), 0);
            account.mHostAuthRecv.setLogin("me", "secret");
            // The cached controller is dropped so getInstance builds one for this test's context;
            // the sync must return 0.
            clearSingletons(MessagingController.class);
            assertEquals(0, MessagingController.getInstance(context).synchronizeMailbox(account, inbox));
        } finally {
            // The server is stopped once synced; the rest of the test uses only the local
            // database.
            mail.stop();
        }

        ContactInfoActivity activity = Robolectric.buildActivity(ContactInfoActivity.class,
                ContactInfoActivity.newIntent(context, "alice@example.com", account.mId)).setup().get();
        // Waits until the list has loaded with exactly the sender's two messages.
        waitFor(() -> activity.getMessageList() != null && activity.getMessageList().size() == 2);
        assertEquals("Alice", text(activity, R.id.tv_contacts_name));
        MailContactDao contacts = MailContactDao.getInstance(context);
        assertFalse(contacts.findByEmailAddress("alice@example.com").isVip());

        // The contact is looked up again after the click, so the assertion sees the stored flag.
        activity.findViewById(R.id.btn_vip).performClick();
        assertTrue(contacts.findByEmailAddress("alice@example.com").isVip());

        // A message opened from the list and closed with Back gives the list its contact bar back.
        activity.messageListCallback.onMessageOpen(activity.getMessageList(), 0);
        // Identity check: the message view fragment itself must be the current one.
        assertTrue(activity.currentFragment == activity.messageViewFragment);
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.title_contact_info), activity.getActionBarController().getTitle());
    }
}
