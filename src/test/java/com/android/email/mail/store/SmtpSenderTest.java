/*
 * Sends a message through SmtpSender to a GreenMail server on a dynamic port, then reads the
 * delivery back through GreenMail's IMAP inbox manager. The test builds a MessageBean, converts it
 * with BeanConversions.toMessage, and calls open, sendMessage and close in that order. tearDown
 * stops the server that the test stored in the shared greenMail field.
 */
package com.android.email.mail.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.android.email.mail.BeanConversions;
import com.android.emailcommon.provider.MessageBean;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmtpSenderTest {
    GreenMail greenMail;

    @After
    public void tearDown() {
        greenMail.stop();
    }

    @Test
    public void sentMessageLandsInRecipientsInbox() throws Exception {
        greenMail = new GreenMail(ServerSetup.dynamicPort(ServerSetup.SMTP_IMAP));
        greenMail.start();
        greenMail.setUser("user@example.com", "user", "secret");
        GreenMailUser bob = greenMail.setUser("bob@example.com", "bob", "pw");
        GreenMailUser carol = greenMail.setUser("carol@example.com", "carol", "pw");
        MessageBean bean = new MessageBean();
        // A non-ASCII subject checks that the header is encoded and decoded back to the same text.
        bean.mSubject = "Hi 你好";
        bean.mFrom = "Me <user@example.com>";
        bean.mTo = "Bob <bob@example.com>";
        bean.mBcc = "carol@example.com";

        SmtpSender sender = new SmtpSender(ImapStoreTest.account("imap", 0, "secret", greenMail.getSmtp().getPort()));
        sender.open();
        sender.sendMessage(BeanConversions.toMessage(bean, null, null));
        sender.close();

        // Two deliveries are awaited before any inbox is read, one for Bob and one for the Bcc
        // recipient Carol.
        greenMail.waitForIncomingEmail(5000, 2);
        MimeMessage received = greenMail.getManagers().getImapHostManager().getInbox(bob).getMessages().get(0)
                .getMimeMessage();
        assertEquals("Hi 你好", received.getSubject());
        // Carol still receives a copy, while the delivered message carries no Bcc header.
        assertNull(received.getHeader("Bcc"));
        assertEquals(1, greenMail.getManagers().getImapHostManager().getInbox(carol).getMessageCount());
    }
}
