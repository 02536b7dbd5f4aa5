/*
 * Runs ExchangeService under Robolectric against a live EAS server. It covers validation, folder
 * sync and push, sync callbacks, attachments, meeting invitations, read-flag upload and outbox
 * sending. setUp reuses the first stored EAS account or inserts one, starts the service, and
 * blocks until the type 0 mailbox has a sync key other than "0". Every test therefore begins after
 * an initial sync. tearDown destroys the service and waits for its singleton to clear. Mail enters
 * through SMTP via deliver and is checked on the server over IMAP via serverFlags; localMessage
 * reads the app's own message table. Each test puts a random UUID in its subject, so earlier
 * messages in the shared mailbox never match.
 */
package com.android.exchange;

import static com.android.email.repository.DataTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.android.email.repository.AccountDao;
import com.android.email.repository.AttachmentDao;
import com.android.email.repository.MailboxDao;
import com.android.email.repository.MessageDao;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.mail.PackedString;
import com.android.emailcommon.provider.AccountBean;
import com.android.emailcommon.provider.AttachmentBean;
import com.android.emailcommon.provider.BodyBean;
import com.android.emailcommon.provider.HostAuthBean;
import com.android.emailcommon.provider.MailboxBean;
import com.android.emailcommon.provider.MessageBean;
import com.android.emailcommon.service.IEmailServiceCallback;

import jakarta.mail.Flags;
import jakarta.mail.Folder;
import jakarta.mail.Message;
import jakarta.mail.Session;
import jakarta.mail.Store;
import jakarta.mail.Transport;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.search.SubjectTerm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * ExchangeService against the loopback SOGo of src/test/servers (EAS on 10080, its Dovecot IMAP on
 * 10143 and Postfix SMTP on 10025; user alice@example.test / secret).
 */
@RunWith(RobolectricTestRunner.class)
public class ExchangeServiceTest {
    /**
     * Serves as the account address, the SMTP recipient in deliver and the IMAP login in
     * serverFlags.
     */
    private static final String USER = "alice@example.test";

    private Context context;
    private ServiceController<ExchangeService> controller;
    /**
     * Either the first EAS account already stored or the one setUp inserts; tests look up its
     * mailboxes by type.
     */
    private AccountBean account;

    /**
     * Builds EAS receive credentials for the fixed loopback host and port with the given password;
     * the validation test passes both a right and a wrong one.
     */
    private static HostAuthBean hostAuth(String password) {
        HostAuthBean hostAuth = new HostAuthBean();
        hostAuth.setConnection(HostAuthBean.PROTOCOL_EAS, "127.0.0.1", 10080, HostAuthBean.FLAG_NONE);
        hostAuth.setLogin("alice", password);
        return hostAuth;
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Reuses a stored EAS account when one exists, so repeated setUp calls insert at most one.
        List<AccountBean> accounts = AccountDao.getInstance(context).getEasAccounts();
        if (accounts.isEmpty()) {
            account = new AccountBean();
            account.mDisplayName = "Alice";
            account.mEmailAddress = USER;
            account.mSyncInterval = AccountBean.CHECK_INTERVAL_PUSH;
            account.mHostAuthRecv = hostAuth("secret");
            AccountDao.getInstance(context).insertAccount(account, true);
        } else {
            account = accounts.get(0);
        }
        // Creates the service and delivers one start command with no flags and start id 1.
        controller = Robolectric.buildService(ExchangeService.class).create().startCommand(0, 1);
        // A non-null sync key other than "0" on the type 0 mailbox is taken to mean the initial
        // sync has finished.
        waitFor("inbox synced", () -> {
            MailboxBean inbox = MailboxDao.getInstance(context).findByAccountAndType(account, 0);
            return inbox != null && inbox.mSyncKey != null && !inbox.mSyncKey.equals("0");
        });
    }

    @After
    public void tearDown() throws Exception {
        controller.destroy();
        // Waiting for the singleton to clear keeps the next test's service from overlapping this
        // one.
        waitFor("service stopped", () -> ExchangeService.getInstance() == null);
    }

    /** Mails alice a text, followed by the part when one is given. */
    private static void deliver(String subject, MimeBodyPart part) throws Exception {
        // No authentication properties are set, so the SMTP server must accept unauthenticated
        // mail for this recipient.
        Properties props = new Properties();
        props.put("mail.smtp.host", "127.0.0.1");
        props.put("mail.smtp.port", "10025");
        MimeMessage message = new MimeMessage(Session.getInstance(props));
        message.setFrom("bob@example.test");
        message.setRecipients(Message.RecipientType.TO, USER);
        message.setSubject(subject);
        // Without a part the message is plain text; with one it becomes a multipart with the text
        // first and the given part second.
        if (part == null) {
            message.setText("Body of " + subject);
        } else {
            MimeBodyPart text = new MimeBodyPart();
            text.setText("Body of " + subject);
            message.setContent(new MimeMultipart(text, part));
        }
        Transport.send(message);
    }

    /** The flags of the server's INBOX message with this subject, or null if there is none. */
    private static Flags serverFlags(String subject) throws Exception {
        // Opens a new IMAP connection on every call, so each poll inside waitFor sees current
        // server state; finally closes it even if the search throws.
        Store store = Session.getInstance(new Properties()).getStore("imap");
        store.connect("127.0.0.1", 10143, USER, "secret");
        try {
            Folder inbox = store.getFolder("INBOX");
            inbox.open(Folder.READ_ONLY);
            Message[] found = inbox.search(new SubjectTerm(subject));
            // Only the first match is read; the unique subjects keep matches to one.
            return found.length == 0 ? null : found[0].getFlags();
        } finally {
            store.close();
        }
    }

    private MessageBean localMessage(String subject) throws Exception {
        // Null when no row matches, which lets waitFor poll for a message appearing or, in the
        // outbox test, disappearing.
        List found = MessageDao.getInstance(context, false).queryForEq("subject", subject);
        return found.isEmpty() ? null : (MessageBean) found.get(0);
    }

    @Test
    public void validationAcceptsTheRightPasswordAndRefusesAWrongOne() {
        ExchangeService service = controller.get();
        // validate answers with a Bundle whose validate_result_code holds a MessagingException
        // code.
        assertEquals(MessagingException.NO_ERROR,
                service.validate(hostAuth("secret")).getInt("validate_result_code"));
        assertEquals(MessagingException.AUTHENTICATION_FAILED,
                service.validate(hostAuth("wrong")).getInt("validate_result_code"));
    }

    @Test
    public void folderSyncCreatesTheMailboxesAndPingBringsNewMail() throws Exception {
        MailboxDao mailboxDao = MailboxDao.getInstance(context);
        // The folder sync from setUp must already have created mailboxes of types 5, 6 and 4.
        assertNotNull(mailboxDao.findByAccountAndType(account, 5));
        assertNotNull(mailboxDao.findByAccountAndType(account, 6));
        assertNotNull(mailboxDao.findByAccountAndType(account, 4));
        String subject = "pushed " + UUID.randomUUID();
        deliver(subject, null);
        // Nothing here requests a sync, so the message has to arrive through the service's own
        // background sync started in setUp.
        waitFor("pushed mail synced", () -> localMessage(subject) != null);
        MessageBean message = localMessage(subject);
        assertEquals(mailboxDao.findByAccountAndType(account, 0).mId, message.getMailboxId());
        // mFrom is kept in packed form; unpacking it gives the sender as the first Address.
        assertEquals("bob@example.test", Address.unpack(message.mFrom)[0].getAddress());
        assertEquals(MessageBean.getTitleKey(subject), message.mTitleKey);
    }

    @Test
    public void aRequestedSyncTellsTheCallbackItsEnd() throws Exception {
        List<String> reports = new CopyOnWriteArrayList<String>();
        // A dynamic proxy implements the callback interface without a stub class. Only
        // syncMailboxStatus calls are recorded, as "mailboxId:status", and every method returns
        // null. A CopyOnWriteArrayList is used because callbacks come from service threads while
        // the test thread reads.
        controller.get().setCallback((IEmailServiceCallback) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {IEmailServiceCallback.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("syncMailboxStatus")) {
                        reports.add(args[0] + ":" + args[1]);
                    }
                    return null;
                }));
        long inbox = MailboxDao.getInstance(context).findByAccountAndType(account, 0).mId;
        controller.get().startSync(inbox, true);
        // For an inbox id of 3, a status 0 report records "3:0"; the test waits for exactly that
        // pair.
        waitFor("sync end reported", () -> reports.contains(inbox + ":0"));
    }

    @Test
    public void attachmentIsSyncedAndLoadedOnRequest() throws Exception {
        String subject = "attached " + UUID.randomUUID();
        MimeBodyPart file = new MimeBodyPart();
        file.setText("day 1: lake");
        file.setFileName("notes.txt");
        deliver(subject, file);
        waitFor("mail synced", () -> localMessage(subject) != null);
        assertTrue(localMessage(subject).mFlagAttachment);
        AttachmentDao dao = AttachmentDao.getInstance(context);
        // The attachment rows are looked up by the synced message's id; the first row must be the
        // file part.
        AttachmentBean attachment = dao.listByMessageKey(localMessage(subject).mId).get(0);
        assertEquals("notes.txt", attachment.mFileName);
        controller.get().loadAttachment(attachment.mId, false);
        // The bytes are read right after loadAttachment returns, so that call must have stored
        // them in the attachment row before returning.
        byte[] loaded = ((AttachmentBean) dao.queryById(attachment.mId)).mContentBytes;
        assertEquals("day 1: lake", new String(loaded, StandardCharsets.UTF_8));
    }

    @Test
    public void invitationBringsItsMeeting() throws Exception {
        String subject = "meeting " + UUID.randomUUID();
        MimeBodyPart invitation = new MimeBodyPart();
        // setText with subtype "calendar" makes the part text/calendar in UTF-8, the form the
        // invitation handling is tested against.
        invitation.setText("BEGIN:VCALENDAR\r\nVERSION:2.0\r\nMETHOD:REQUEST\r\nBEGIN:VEVENT\r\nUID:" + subject
                + "\r\nDTSTAMP:20310301T080000Z\r\nDTSTART:20310310T090000Z\r\nDTEND:20310310T100000Z\r\n"
                + "SUMMARY:" + subject + "\r\nLOCATION:Room 1\r\nORGANIZER:mailto:bob@example.test\r\n"
                + "END:VEVENT\r\nEND:VCALENDAR\r\n", "utf-8", "calendar");
        deliver(subject, invitation);
        waitFor("invitation synced", () -> localMessage(subject) != null);
        MessageBean message = localMessage(subject);
        assertTrue((message.mFlags & MessageBean.FLAG_INCOMING_MEETING_INVITE) != 0);
        PackedString info = new PackedString(message.mMeetingInfo);
        // The iCalendar basic-form DTSTART comes back as ISO 8601 with milliseconds; LOCATION is
        // stored under LOC and SUMMARY under TITLE.
        assertEquals("2031-03-10T09:00:00.000Z", info.get("DTSTART"));
        assertEquals("Room 1", info.get("LOC"));
        assertEquals(subject, info.get("TITLE"));
    }

    @Test
    public void readFlagSetInTheAppReachesTheServer() throws Exception {
        String subject = "read " + UUID.randomUUID();
        deliver(subject, null);
        // Asks for an explicit inbox sync rather than waiting for push to bring the message.
        controller.get().startSync(MailboxDao.getInstance(context).findByAccountAndType(account, 0).mId, true);
        waitFor("mail synced", () -> localMessage(subject) != null);
        // The read flag is changed only in the local database; the service must notice it and
        // schedule an upload alarm.
        MessageDao.getInstance(context, true).updateColumn(localMessage(subject).mId, "flagRead", true);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // peekNextScheduledAlarm leaves the alarm in place. getNextScheduledAlarm then takes it,
        // and its PendingIntent is fired by hand, because Robolectric does not fire alarms on its
        // own.
        waitFor("upload alarm", () -> shadowOf(alarms).peekNextScheduledAlarm() != null);
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        // Polls the server over IMAP until the message carries \Seen.
        waitFor("read flag on the server", () -> serverFlags(subject).contains(Flags.Flag.SEEN));
    }

    @Test
    public void outboxMessageIsSent() throws Exception {
        String subject = "sent " + UUID.randomUUID();
        MessageBean message = new MessageBean();
        message.mAccount = account;
        // Places the message in the type 4 mailbox, which sendOutbox is expected to drain.
        message.mMailbox = MailboxDao.getInstance(context).findByAccountAndType(account, 4);
        message.mFrom = USER;
        message.mTo = USER;
        message.mSubject = subject;
        message.mBody = new BodyBean();
        message.mBody.mTextContent = "Sent over EAS";
        MessageDao.getInstance(context, true).createMessage(message, true);
        controller.get().sendOutbox(account.mId);
        // The local copy vanishing shows the message left the outbox. Because it is addressed to
        // the account itself, it reaching the server inbox proves delivery.
        waitFor("outbox emptied", () -> localMessage(subject) == null);
        waitFor("mail delivered", () -> serverFlags(subject) != null);
    }
}
