/*
 * Checks Pop3Store against GreenMail's POP3 server. Two delivered messages get distinct uids, a
 * full fetch parses the shared RAW message and a second message whose body line starts with a dot,
 * and a message marked deleted by its uid alone on a new connection is gone from the server once
 * the folder closes with true.
 */
package com.android.email.mail.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.android.email.mail.BeanConversions;
import com.android.emailcommon.mail.Flag;
import com.android.emailcommon.mail.Folder;
import com.android.emailcommon.mail.Folder$OpenMode;
import com.android.emailcommon.mail.Message;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Pop3StoreTest {
    GreenMail greenMail;

    @After
    public void tearDown() {
        greenMail.stop();
    }

    @Test
    public void listsRetrievesAndDeletes() throws Exception {
        // The server is created inside the test, and tearDown stops it.
        greenMail = new GreenMail(ServerSetup.dynamicPort(ServerSetup.SMTP_POP3));
        greenMail.start();
        GreenMailUser user = greenMail.setUser("user@example.com", "user", "secret");
        user.deliver(GreenMailUtil.newMimeMessage(ImapStoreTest.RAW));
        // POP3 byte-stuffs a line that starts with a dot, so this body checks that the store
        // strips the extra dot again.
        user.deliver(GreenMailUtil.newMimeMessage("Subject: second\r\n\r\n.dot line\r\n"));
        Folder inbox = new Pop3Store(ImapStoreTest.account("pop3", greenMail.getPop3().getPort(), "secret", 0))
                .getFolder("INBOX");
        inbox.open(Folder$OpenMode.READ_WRITE);
        assertEquals(2, inbox.getMessageCount());
        Message[] messages = inbox.getMessages(1, 2);
        // Uids must differ, since deletion below finds a message by its uid alone.
        assertNotEquals(messages[0].uid, messages[1].uid);

        inbox.fetch(messages, true);
        assertEquals("你好 report", messages[0].getSubject());
        assertEquals("data.bin", BeanConversions.toAttachmentBeans(messages[0], 1).get(0).mFileName);
        assertEquals(".dot line", BeanConversions.toBodyBean(messages[1]).mTextContent.trim());

        inbox.close(false);
        // by its uid alone, on a new connection, as a deletion made in the app reaches the server
        inbox.open(Folder$OpenMode.READ_WRITE);
        // A Message built only from the uid stands in for the one the app knows. close(true) then
        // applies the deletion on the server.
        inbox.setFlags(new Message[] {new Message(messages[0].uid)}, new Flag[] {Flag.DELETED}, true);
        inbox.close(true);
        // GreenMail keeps one mailbox for POP3 and IMAP, so its IMAP manager shows the count
        // falling from 2 to 1.
        assertEquals(1, greenMail.getManagers().getImapHostManager().getInbox(user).getMessageCount());
    }
}
