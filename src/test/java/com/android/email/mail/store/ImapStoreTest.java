/*
 * Exercises ImapStore against GreenMail's IMAP server, which is started on dynamic ports before
 * each test and stopped after. The tests cover listing folders, fetching a multipart message first
 * as envelope and then in full, converting it through BeanConversions into message, body and
 * attachment beans, setting a flag and appending a message with the server's copies checked
 * through GreenMail's managers, decoding folder names, and mapping a bad password to an
 * authentication failure. RAW and account() are package-visible so Pop3StoreTest reuses them.
 */
package com.android.email.mail.store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.android.email.mail.BeanConversions;
import com.android.emailcommon.mail.Flag;
import com.android.emailcommon.mail.Folder;
import com.android.emailcommon.mail.Folder$OpenMode;
import com.android.emailcommon.mail.Message;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.AccountBean;
import com.android.emailcommon.provider.AttachmentBean;
import com.android.emailcommon.provider.BodyBean;
import com.android.emailcommon.provider.HostAuthBean;
import com.android.emailcommon.provider.MessageBean;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.Flags;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImapStoreTest {
    /**
     * A MIME message with encoded-word From and Subject headers and a multipart/mixed body with
     * boundary b. It holds a quoted-printable text part and a base64 attachment part, with CRLF
     * line ends throughout.
     */
    static final String RAW = "From: =?UTF-8?B?5byg5LiJ?= <zhang@example.com>\r\n"
            + "To: user@example.com\r\nSubject: =?UTF-8?B?5L2g5aW9?= report\r\n"
            + "Date: Mon, 1 Jan 2024 10:00:00 +0000\r\nMessage-ID: <1@example.com>\r\nMIME-Version: 1.0\r\n"
            + "Content-Type: multipart/mixed; boundary=\"b\"\r\n\r\n"
            + "--b\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Transfer-Encoding: quoted-printable\r\n\r\n"
            + "Hello =E4=BD=A0\r\n"
            + "--b\r\nContent-Type: application/octet-stream; name=\"data.bin\"\r\n"
            + "Content-Disposition: attachment; filename=\"data.bin\"\r\nContent-Transfer-Encoding: base64\r\n\r\n"
            + "AAECAw==\r\n--b--\r\n";

    GreenMail greenMail;
    GreenMailUser user;

    /** An account whose receive side is protocol on the port, and whose send side is SMTP. */
    static AccountBean account(String protocol, int port, String password, int smtpPort) {
        AccountBean account = new AccountBean();
        account.mHostAuthRecv = new HostAuthBean();
        account.mHostAuthRecv.setConnection(protocol, "127.0.0.1", port, HostAuthBean.FLAG_NONE);
        account.mHostAuthRecv.setLogin("user", password);
        account.mHostAuthSend = new HostAuthBean();
        account.mHostAuthSend.setConnection("smtp", "127.0.0.1", smtpPort, HostAuthBean.FLAG_NONE);
        account.mHostAuthSend.setLogin("user", password);
        return account;
    }

    @Before
    public void setUp() {
        greenMail = new GreenMail(ServerSetup.dynamicPort(ServerSetup.SMTP_POP3_IMAP));
        greenMail.start();
        // The login user and the password secret match what account() and store() send.
        user = greenMail.setUser("user@example.com", "user", "secret");
    }

    @After
    public void tearDown() {
        greenMail.stop();
    }

    ImapStore store(String password) {
        // The SMTP port is 0, because these tests never use the send side.
        return new ImapStore(account("imap", greenMail.getImap().getPort(), password, 0));
    }

    @Test
    public void listsFoldersAndFetchesEnvelopeBodyAndAttachment() throws Exception {
        user.deliver(GreenMailUtil.newMimeMessage(RAW));
        ImapStore store = store("secret");
        Folder[] folders = store.getAllFolders();
        // INBOX is expected first among the listed folders.
        assertEquals("INBOX", folders[0].getName());

        Folder inbox = store.getFolder("INBOX");
        inbox.open(Folder$OpenMode.READ_WRITE);
        assertEquals(1, inbox.getMessageCount());
        Message[] messages = inbox.getMessages(1, 1);
        // false fetches only the envelope, so the bean is marked FLAG_LOADED_UNLOADED after this
        // pass.
        inbox.fetch(messages, false);
        MessageBean bean = new MessageBean();
        BeanConversions.updateMessageFields(bean, messages[0], store.getAccount(), null);
        assertEquals("你好 report", bean.mSubject);
        assertEquals("张三", bean.mDisplayName);
        // The bean's server id is the IMAP uid of the message.
        assertEquals(messages[0].uid, bean.mServerId);
        assertEquals(MessageBean.FLAG_LOADED_UNLOADED, bean.mFlagLoaded);

        // The full fetch fills the parts, so updating the same bean again now sets
        // mFlagAttachment.
        inbox.fetch(messages, true);
        BeanConversions.updateMessageFields(bean, messages[0], store.getAccount(), null);
        assertTrue(bean.mFlagAttachment);
        BodyBean body = BeanConversions.toBodyBean(messages[0]);
        assertEquals("Hello 你", body.mTextContent.trim());
        List<AttachmentBean> attachments = BeanConversions.toAttachmentBeans(messages[0], 1);
        assertEquals("data.bin", attachments.get(0).mFileName);
        assertArrayEquals(new byte[] {0, 1, 2, 3}, attachments.get(0).mContentBytes);
        // The attachment is the second part of the multipart message, so its IMAP part number is
        // 2.
        assertEquals("2", attachments.get(0).mLocation);
        inbox.close(false);
    }

    @Test
    public void flagChangeAndAppendReachTheServer() throws Exception {
        user.deliver(GreenMailUtil.newMimeMessage(RAW));
        ImapStore store = store("secret");
        Folder inbox = store.getFolder("INBOX");
        inbox.open(Folder$OpenMode.READ_WRITE);
        // SEEN is set on message 1 and then checked on GreenMail's stored copy after the folder
        // closes.
        inbox.setFlags(inbox.getMessages(1, 1), new Flag[] {Flag.SEEN}, true);
        inbox.close(false);
        assertTrue(greenMail.getManagers().getImapHostManager().getInbox(user).getMessages().get(0)
                .getFlags().contains(Flags.Flag.SEEN));

        MessageBean outgoing = new MessageBean();
        outgoing.mSubject = "Sent copy";
        outgoing.mFrom = "Me <user@example.com>";
        outgoing.mTo = "bob@example.com";
        ImapFolder sent = (ImapFolder) store.getFolder("Sent");
        // The Sent folder is created before anything is appended to it.
        sent.create();
        sent.appendMessages(new Message[] {BeanConversions.toMessage(outgoing, null, null)});
        sent.close(false);
        jakarta.mail.internet.MimeMessage onServer = greenMail.getManagers().getImapHostManager()
                .getFolder(user, "Sent").getMessages().get(0).getMimeMessage();
        assertEquals("Sent copy", onServer.getSubject());
    }

    @Test
    public void folderNamesDecodeFromModifiedUtf7() {
        // Modified UTF-7 is used for IMAP folder names. &- stands for a literal &, and / passes
        // through unchanged.
        assertEquals("日本語/A&B", ImapStore.decodeFolderName("&ZeVnLIqe-/A&-B"));
    }

    @Test
    public void wrongPasswordIsAnAuthenticationFailure() {
        try {
            store("wrong").checkSettings();
            // Reached only if checkSettings returns without throwing.
            fail();
        } catch (MessagingException e) {
            // A wrong password must give AUTHENTICATION_FAILED rather than some other failure
            // type.
            assertEquals(MessagingException.AUTHENTICATION_FAILED, e.getExceptionType());
        }
    }
}
