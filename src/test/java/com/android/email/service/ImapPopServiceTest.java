/*
 * Each test starts a GreenMail server with SMTP, POP3 and IMAP on dynamic ports and one user, adds
 * an account pointing at it, and usually starts ImapPopService. It then polls the database or the
 * server until the expected state appears. setUp clears the singletons listed here in addition to
 * those DataTestSupport clears. tearDown destroys the service and waits for its instance to go
 * before stopping the server. The helpers read messages by account and mailbox type, and deliver
 * plain messages straight into the user's server inbox.
 */
package com.android.email.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.email.Controller;
import com.android.email.Controller$Result;
import com.android.email.Email;
import com.android.email.MessagingController;
import com.android.email.RefreshManager;
import com.android.email.RefreshManager$LoadMoreState;
import com.android.email.repository.AccountDao;
import com.android.email.repository.AttachmentDao;
import com.android.email.repository.DataTestSupport;
import com.android.email.repository.MailboxDao;
import com.android.email.repository.MessageDao;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.AccountBean;
import com.android.emailcommon.provider.AttachmentBean;
import com.android.emailcommon.provider.BodyBean;
import com.android.emailcommon.provider.HostAuthBean;
import com.android.emailcommon.provider.MailboxBean;
import com.android.emailcommon.provider.MessageBean;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import jakarta.mail.Flags;
import jakarta.mail.internet.MimeMessage;

/**
 * The IMAP/POP service started as the app starts it, syncing against GreenMail through
 * MessagingController, with the screens' requests coming through Controller and RefreshManager.
 */
@RunWith(RobolectricTestRunner.class)
public class ImapPopServiceTest extends DataTestSupport {
    /**
     * These process-wide instances are dropped before each test so they are rebuilt for the new
     * application; MessageDao and AttachmentDao are in DataTestSupport's list as well.
     */
    private static final Class<?>[] SINGLETONS = {MessageDao.class, AttachmentDao.class,
            MessagingController.class, Controller.class, RefreshManager.class};

    GreenMail greenMail;
    GreenMailUser user;
    Application app;
    ServiceController<ImapPopService> service;

    @Before
    public void setUp() throws Exception {
        clearSingletons(SINGLETONS);
        app = RuntimeEnvironment.getApplication();
        greenMail = new GreenMail(ServerSetup.dynamicPort(ServerSetup.SMTP_POP3_IMAP));
        greenMail.start();
        // This login must match the setLogin calls in addAccount.
        // refusedLoginIsReportedAsAnAuthenticationFailure changes the password here to make the
        // next login fail.
        user = greenMail.setUser("user@example.com", "user", "secret");
    }

    @After
    public void tearDown() throws Exception {
        if (service != null) {
            service.destroy();
            // Waits until the service's static instance is cleared, so the server is stopped only
            // after the service has shut down.
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return ImapPopService.getInstance() == null;
                }
            });
        }
        greenMail.stop();
    }

    /**
     * Inserts an auto-syncing account with sync interval 15. It receives over the given protocol
     * and port and sends through GreenMail's SMTP port, and both connections log in as user/secret
     * with flags 0. The flags argument is ORed onto the account's own, for options such as search
     * or IDLE support.
     */
    AccountBean addAccount(String protocol, int port, int flags) {
        AccountBean account = new AccountBean();
        account.mDisplayName = "user";
        account.mEmailAddress = "user@example.com";
        account.mSyncInterval = 15;
        account.mFlags |= flags;
        account.autoSync = true;
        account.mHostAuthRecv = new HostAuthBean();
        account.mHostAuthRecv.setConnection(protocol, "127.0.0.1", port, 0);
        account.mHostAuthRecv.setLogin("user", "secret");
        account.mHostAuthSend = new HostAuthBean();
        account.mHostAuthSend.setConnection("smtp", "127.0.0.1", greenMail.getSmtp().getPort(), 0);
        account.mHostAuthSend.setLogin("user", "secret");
        AccountDao.getInstance(app).insertAccount(account, true);
        return account;
    }

    /** Starts the services as the app does, and runs the IMAP/POP one it asked for. */
    void startServices() {
        // Under Robolectric the start request is only recorded, so the test takes it from the
        // shadow application and runs the service itself.
        Email.startServices(app);
        Intent intent = shadowOf(app).getNextStartedService();
        // The first service the app asks to start must be ImapPopService.
        assertEquals(ImapPopService.class.getName(), intent.getComponent().getClassName());
        service = Robolectric.buildService(ImapPopService.class, intent).create();
        // Calling startCommand after create does what the system does when it delivers the start
        // intent to the service.
        service.startCommand(0, 1);
        // A later bind with this action inside the app's package then receives this running
        // service's binder, not a new instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.eldaren.email.IMAPPOP_SERVICE_INTENT").setPackage(app.getPackageName()),
                new ComponentName(app, ImapPopService.class), service.get().onBind(intent));
    }

    /**
     * Polls the condition and idles the main looper between checks so posted callbacks run,
     * failing after 30 seconds. Unlike DataTestSupport.waitFor, it checks before idling, so a
     * condition that is already true returns at once.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    /**
     * An account with no mailbox of that type yet gives an empty list, so waiting can begin before
     * the first sync has created any mailboxes.
     */
    List<MessageBean> messagesIn(AccountBean account, int type) {
        MailboxBean mailbox = MailboxDao.getInstance(app).findByAccountAndType(account, type);
        return mailbox == null ? Collections.<MessageBean>emptyList()
                : MessageDao.getInstance(app, false).getMessages(mailbox);
    }

    /**
     * Waits for an exact count, not a minimum; waiting for 0 in the trash succeeds only once the
     * message has left it.
     */
    List<MessageBean> waitForMessages(final AccountBean account, final int type, final int count)
            throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return messagesIn(account, type).size() == count;
            }
        });
        return messagesIn(account, type);
    }

    /**
     * Builds a minimal message with CRLF line ends and places it straight into the server inbox
     * without going through SMTP.
     */
    void deliver(String subject, String text) throws Exception {
        user.deliver(GreenMailUtil.newMimeMessage(
                "From: sender@example.com\r\nSubject: " + subject + "\r\n\r\n" + text + "\r\n"));
    }

    @Test
    public void imapInboxIsSyncedByTheServiceLoop() throws Exception {
        // The message is on the server before the account exists, so it can only arrive through
        // the service's own sync.
        deliver("hello", "first message");
        AccountBean account = addAccount("imap", greenMail.getImap().getPort(), 0);
        startServices();
        MessageBean message = waitForMessages(account, 0, 1).get(0);
        assertEquals("hello", message.mSubject);
        // The stored sender is read with Address.parseFirst, and only its address part is
        // compared.
        assertEquals("sender@example.com", com.android.emailcommon.mail.Address.parseFirst(message.mFrom).getAddress());
    }

    @Test
    public void readFlagAndDeleteThroughControllerReachTheServer() throws Exception {
        deliver("one", "a");
        deliver("two", "b");
        AccountBean account = addAccount("imap", greenMail.getImap().getPort(), 0);
        startServices();
        List<MessageBean> messages = waitForMessages(account, 0, 2);
        Controller controller = Controller.getInstance(app);
        final String readSubject = messages.get(0).mSubject;
        // Marks only the first message read. The wait below finds that message on the server by
        // subject rather than by position.
        controller.setMessagesRead(Collections.singletonList(messages.get(0).mId), true, null);
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                for (StoredMessage stored : inbox()) {
                    if (readSubject.equals(stored.getMimeMessage().getSubject())) {
                        return stored.getFlags().contains(Flags.Flag.SEEN);
                    }
                }
                return false;
            }
        });
        // After the delete, the server inbox must shrink to one message, and the message left must
        // be the one marked read.
        controller.deleteMessages(Collections.singletonList(messages.get(1).mId), null);
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return inbox().size() == 1;
            }
        });
        assertEquals(messages.get(0).mSubject, inbox().get(0).getMimeMessage().getSubject());
    }

    List<StoredMessage> inbox() throws Exception {
        return greenMail.getManagers().getImapHostManager().getInbox(user).getMessages();
    }

    @Test
    public void outboxIsSentByTheLoopAndFiledInSent() throws Exception {
        // syncAccount runs before the service starts, so the type 4 mailbox already exists when it
        // is looked up for the outgoing message.
        final AccountBean account = addAccount("imap", greenMail.getImap().getPort(), 0);
        MessagingController.getInstance(app).syncAccount(account.mId);
        MessageBean message = new MessageBean();
        message.mAccount = account;
        message.mMailbox = MailboxDao.getInstance(app).findByAccountAndType(account, 4);
        message.mFrom = "user@example.com";
        message.mTo = "friend@example.com";
        message.mSubject = "outgoing";
        message.mBody = new BodyBean();
        message.mBody.mTextContent = "sent text";
        // The message is stored in the type 4 mailbox before the service starts. The test then
        // expects it in type 5, gone from type 4, and received by GreenMail over SMTP with its
        // recipient and body.
        MessageDao.getInstance(app, false).createMessage(message, true);
        startServices();
        MessageBean sent = waitForMessages(account, 5, 1).get(0);
        assertEquals("outgoing", sent.mSubject);
        assertTrue(messagesIn(account, 4).isEmpty());
        MimeMessage received = greenMail.getReceivedMessages()[0];
        assertArrayEquals(new String[] {"friend@example.com"},
                new String[] {received.getAllRecipients()[0].toString()});
        assertTrue(GreenMailUtil.getBody(received).contains("sent text"));
    }

    @Test
    public void pop3AccountIsSynced() throws Exception {
        // Follows the IMAP sync test but reads the inbox over the POP3 port.
        deliver("by pop", "pop text");
        AccountBean account = addAccount("pop3", greenMail.getPop3().getPort(), 0);
        startServices();
        assertEquals("by pop", waitForMessages(account, 0, 1).get(0).mSubject);
    }

    @Test
    public void pop3MessageDeletedHereComesNoMoreAndLeavesTheServerOnDelete() throws Exception {
        deliver("one", "a");
        deliver("two", "b");
        AccountBean account = addAccount("pop3", greenMail.getPop3().getPort(), 0);
        // Here the sync is driven directly through MessagingController rather than by the service
        // loop, so each synchronizeMailbox call is one controlled step.
        MessagingController sync = MessagingController.getInstance(app);
        sync.syncAccount(account.mId);
        MailboxBean inbox = MailboxDao.getInstance(app).findByAccountAndType(account, 0);
        sync.synchronizeMailbox(account, inbox);
        List<MessageBean> messages = messagesIn(account, 0);
        // kept on the server, the message in the trash is not brought again by the next sync,
        // nor once deleted from the trash
        Controller.getInstance(app).deleteMessage(messages.get(0).mId, null);
        // The first delete is awaited until the message shows up in the type 6 mailbox.
        waitForMessages(account, 6, 1);
        sync.synchronizeMailbox(account, inbox);
        // Under the delete policy the account starts with, the message stays on the server, yet
        // the resync keeps the inbox at one message instead of fetching it again.
        assertEquals(1, messagesIn(account, 0).size());
        // Deleting the same id again removes it from the type 6 mailbox, which the wait for 0
        // confirms.
        Controller.getInstance(app).deleteMessage(messages.get(0).mId, null);
        waitForMessages(account, 6, 0);
        sync.synchronizeMailbox(account, inbox);
        assertEquals(1, messagesIn(account, 0).size());
        // Both messages are still on the server after these deletes.
        assertEquals(2, inbox().size());

        // with "delete from server" the next one leaves the server
        account.setDeletePolicy(AccountBean.DELETE_POLICY_ON_DELETE);
        // The policy is kept in mFlags, so the flags column is updated for the stored account to
        // carry it.
        AccountDao.getInstance(app).updateColumn(account.mId, "flags", account.mFlags);
        Controller.getInstance(app).deleteMessage(messages.get(1).mId, null);
        waitForMessages(account, 6, 1);
        sync.synchronizeMailbox(account, inbox);
        // After this sync the server keeps only the message that was not deleted.
        assertEquals(1, inbox().size());
    }

    @Test
    public void refusedLoginIsReportedAsAnAuthenticationFailure() throws Exception {
        AccountBean account = addAccount("pop3", greenMail.getPop3().getPort(), 0);
        // not polled: only the request below syncs
        AccountDao.getInstance(app).updateColumn(account.mId, "syncInterval",
                AccountBean.CHECK_INTERVAL_NEVER);
        // Syncs once while the password is still right, so the inbox mailbox exists for the lookup
        // below.
        MessagingController.getInstance(app).syncAccount(account.mId);
        user.setPassword("changed");
        final MessagingException[] failure = new MessagingException[1];
        Controller controller = Controller.getInstance(app);
        controller.addResultCallback(new Controller$Result() {
            @Override
            public void syncMailboxStatus(MessagingException result, long accountId, long mailboxId,
                    int progress) {
                // Keeps the latest non-null exception; calls with a null result leave an earlier
                // failure in place.
                failure[0] = result == null ? failure[0] : result;
            }
        });
        startServices();
        // Requests a sync of the inbox by its mailbox id; the outcome comes back through the
        // callback added above.
        controller.updateMailbox(account.mId,
                MailboxDao.getInstance(app).findByAccountAndType(account, 0).mId, true);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return failure[0] != null;
            }
        });
        assertEquals(MessagingException.AUTHENTICATION_FAILED, failure[0].getExceptionType());
    }

    @Test
    public void serverSearchFillsItsPageThroughRefreshManager() throws Exception {
        deliver("apple pie", "fruit");
        deliver("pear", "fruit");
        deliver("apple tart", "fruit");
        // Sets the search flag on the account, as this test searches on the server.
        AccountBean account = addAccount("imap", greenMail.getImap().getPort(),
                AccountBean.FLAGS_SUPPORTS_SEARCH);
        startServices();
        waitForMessages(account, 0, 3);
        final RefreshManager refreshManager = RefreshManager.getInstance(app);
        // The search runs in the background, and the test waits until the load state is NOMORE
        // before reading results.
        refreshManager.startSearch("apple");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return refreshManager.getLoadMoreState() == RefreshManager$LoadMoreState.NOMORE;
            }
        });
        List<String> subjects = new ArrayList<String>();
        // Results are read from the type 8 mailbox, and the subjects are sorted so the check does
        // not depend on their order.
        for (MessageBean found : messagesIn(account, 8)) {
            subjects.add(found.mSubject);
        }
        Collections.sort(subjects);
        assertEquals(java.util.Arrays.asList("apple pie", "apple tart"), subjects);
    }

    @Test
    public void attachmentIsLoadedOnRequest() throws Exception {
        // A two-part multipart message whose second part is a base64 attachment named data.bin.
        user.deliver(GreenMailUtil.newMimeMessage("From: sender@example.com\r\nSubject: file\r\n"
                + "MIME-Version: 1.0\r\nContent-Type: multipart/mixed; boundary=b\r\n\r\n"
                + "--b\r\nContent-Type: text/plain\r\n\r\nsee file\r\n"
                + "--b\r\nContent-Type: application/octet-stream; name=data.bin\r\n"
                + "Content-Disposition: attachment; filename=data.bin\r\n"
                + "Content-Transfer-Encoding: base64\r\n\r\nAQIDBA==\r\n--b--\r\n"));
        AccountBean account = addAccount("imap", greenMail.getImap().getPort(), 0);
        startServices();
        MessageBean message = waitForMessages(account, 0, 1).get(0);
        final AttachmentBean attachment =
                AttachmentDao.getInstance(app).listByMessageKey(message.mId).get(0);
        // Syncing lists the attachment but leaves its content unloaded.
        assertNull(attachment.mContentBytes);
        // After the user-request flag is set, the loop below skips other recorded service starts
        // until it finds the request for AttachmentDownloadService.
        AttachmentDao.getInstance(app).updateColumn(attachment.mId, "flags",
                AttachmentBean.FLAG_DOWNLOAD_USER_REQUEST);
        Intent download;
        do {
            download = shadowOf(app).getNextStartedService();
        } while (download.getComponent() == null
                || !AttachmentDownloadService.class.getName().equals(download.getComponent().getClassName()));
        // The download service is run by hand, as ImapPopService is, and then the attachment
        // content is polled for.
        Robolectric.buildService(AttachmentDownloadService.class, download).create().startCommand(0, 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((AttachmentBean) AttachmentDao.getInstance(app).queryById(attachment.mId))
                        .mContentBytes != null;
            }
        });
        // The stored content must equal the attachment bytes after transfer decoding.
        assertArrayEquals(new byte[] {1, 2, 3, 4},
                ((AttachmentBean) AttachmentDao.getInstance(app).queryById(attachment.mId)).mContentBytes);
    }

    @Test
    public void messageDeliveredDuringIdleIsSynced() throws Exception {
        // Sets the IDLE flag on the account, as this test relies on mail pushed while the
        // connection is idle.
        final AccountBean account = addAccount("imap", greenMail.getImap().getPort(),
                AccountBean.FLAGS_SUPPORTS_IMAP_IDLE);
        startServices();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                MailboxBean inbox = MailboxDao.getInstance(app).findByAccountAndType(account, 0);
                // A positive sync time shows that the first inbox sync has finished, before
                // anything has been delivered.
                return inbox != null && inbox.mSyncTime > 0;
            }
        });
        // The pause leaves time for the service to start idling, so the delivery below happens
        // after the first sync is over.
        Thread.sleep(1000);
        deliver("pushed", "via idle");
        assertEquals("pushed", waitForMessages(account, 0, 1).get(0).mSubject);
    }
}
