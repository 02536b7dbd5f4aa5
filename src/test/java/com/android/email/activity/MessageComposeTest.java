/*
 * Exercises the compose screen end to end: setUp starts an in-process GreenMail server for SMTP
 * and IMAP, points a new account's receive and send settings at its ports, stores the account and
 * syncs it. Each test asks a plain caller activity to open the screen, and opened() builds
 * MessageCompose from the intent that caller started. The test then fills in fields and clicks
 * send or back. Results are read from GreenMail's received mail when startService() has run first,
 * or otherwise from the DAOs, by mailbox type through messagesIn().
 */
package com.android.email.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.android.email.Controller;
import com.android.email.Email;
import com.android.email.MessagingController;
import com.android.email.R;
import com.android.email.RefreshManager;
import com.android.email.repository.AccountDao;
import com.android.email.repository.AttachmentDao;
import com.android.email.repository.BodyDao;
import com.android.email.repository.DataTestSupport;
import com.android.email.repository.MailContactDao;
import com.android.email.repository.MailboxDao;
import com.android.email.repository.MessageDao;
import com.android.email.service.ImapPopService;
import com.android.emailcommon.provider.AccountBean;
import com.android.emailcommon.provider.AttachmentBean;
import com.android.emailcommon.provider.BodyBean;
import com.android.emailcommon.provider.HostAuthBean;
import com.android.emailcommon.provider.MessageBean;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

/** The compose screen opened through its static entry points, as its callers open it. */
@RunWith(RobolectricTestRunner.class)
public class MessageComposeTest extends DataTestSupport {
    /**
     * Classes whose shared instances setUp clears at the start of every test, before any of them
     * is asked for again.
     */
    private static final Class<?>[] SINGLETONS = {MessageDao.class, AttachmentDao.class,
            MessagingController.class, Controller.class, RefreshManager.class};

    /**
     * Started in setUp and stopped in tearDown, so each test gets its own server on fresh ports.
     */
    GreenMail greenMail;
    AccountBean account;
    Activity caller;
    /**
     * Stays null unless a test called startService(); tearDown only waits for the service when
     * this is set.
     */
    ServiceController<ImapPopService> service;

    @Before
    public void setUp() throws Exception {
        clearSingletons(SINGLETONS);
        // dynamicPort picks free ports, so the account below must read the ports back from the
        // server rather than use fixed ones.
        greenMail = new GreenMail(ServerSetup.dynamicPort(ServerSetup.SMTP_IMAP));
        greenMail.start();
        // The login set here matches the setLogin calls on both host settings, so both IMAP and
        // SMTP authenticate as this user.
        greenMail.setUser("user@example.com", "user", "secret");
        account = new AccountBean();
        account.mEmailAddress = "user@example.com";
        account.mSenderName = "User";
        account.mSyncInterval = 15;
        account.autoSync = true;
        account.mHostAuthRecv = new HostAuthBean();
        account.mHostAuthRecv.setConnection("imap", "127.0.0.1", greenMail.getImap().getPort(), 0);
        account.mHostAuthRecv.setLogin("user", "secret");
        account.mHostAuthSend = new HostAuthBean();
        account.mHostAuthSend.setConnection("smtp", "127.0.0.1", greenMail.getSmtp().getPort(), 0);
        account.mHostAuthSend.setLogin("user", "secret");
        AccountDao.getInstance(context).insertAccount(account, true);
        MessagingController.getInstance(context).syncAccount(account.mId);
        // Built through setup() so it is resumed; its shadow records the activities it starts, and
        // opened(null) reads them from there.
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // After destroy, this polls every 100 ms for up to 30 seconds until
        // ImapPopService.getInstance() returns null, so the next test does not see this test's
        // instance.
        if (service != null) {
            service.destroy();
            long end = System.currentTimeMillis() + 30000;
            while (ImapPopService.getInstance() != null && System.currentTimeMillis() < end) {
                Thread.sleep(100);
            }
        }
        greenMail.stop();
    }

    /** The compose screen the caller has just asked for. */
    MessageCompose opened(Intent intent) {
        // With a null intent, this takes the next activity the caller started, so each call uses
        // up one start request; a test that opens two screens must trigger a new start before each
        // call.
        return Robolectric.buildActivity(MessageCompose.class,
                intent != null ? intent : shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly, with no key events, which is enough for the screen to read it on
     * send or save.
     */
    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Looks up the account's mailbox of the given type and lists its messages.
     */
    List<MessageBean> messagesIn(int type) {
        return MessageDao.getInstance(context, false).getMessages(
                MailboxDao.getInstance(context).findByAccountAndType(account, type));
    }

    /**
     * Stores a message in the account's type-0 mailbox from one sender. The To line holds the
     * account's own address plus one other, so a reply can show which addresses get dropped from
     * Cc. The title key comes from the subject, and the id is read from the bean after
     * createMessage, as the tests use source.mId.
     */
    MessageBean source(AttachmentBean attachment) throws Exception {
        MessageBean source = new MessageBean();
        source.mAccount = account;
        source.mMailbox = MailboxDao.getInstance(context).findByAccountAndType(account, 0);
        source.mFrom = "Sender <sender@example.com>";
        source.mTo = "user@example.com, other@example.com";
        source.mSubject = "Re: plan";
        source.mMessageId = "<src@example.com>";
        source.mTitleKey = MessageBean.getTitleKey(source.mSubject);
        source.mBody = new BodyBean();
        source.mBody.mTextContent = "line one";
        if (attachment != null) {
            source.mAttachments = Collections.singletonList(attachment);
        }
        MessageDao.getInstance(context, false).createMessage(source, true);
        return source;
    }

    /**
     * Email.startServices only records a start request under Robolectric. This takes that intent
     * and builds, creates and starts the service by hand. It then maps the bind intent's action to
     * this instance's binder, so the app's bindService reaches it. onBind is called only after
     * create.
     */
    void startService() {
        Email.startServices(context);
        Intent intent = shadowOf((android.app.Application) context).getNextStartedService();
        service = Robolectric.buildService(ImapPopService.class, intent).create();
        service.startCommand(0, 1);
        shadowOf((android.app.Application) context).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.eldaren.email.IMAPPOP_SERVICE_INTENT").setPackage(context.getPackageName()),
                new ComponentName(context, ImapPopService.class), service.get().onBind(intent));
    }

    @Test
    public void newMessageWithAttachmentArrivesAtTheServer() throws Exception {
        startService();
        MessageCompose.startCompose(caller, account.mId);
        MessageCompose compose = opened(null);
        type(compose, R.id.to, "Friend <friend@example.com>");
        type(compose, R.id.subject, "greetings");
        type(compose, R.id.body_text, "hello there");
        File file = new File(context.getCacheDir(), "notes.txt");
        FileUtils.writeStringToFile(file, "attached words", StandardCharsets.UTF_8);
        // The attach button starts a picker, and receiveResult answers that exact request with a
        // file URI, as a real picker would.
        compose.findViewById(R.id.iv_compose_add_attachment).performClick();
        shadowOf(compose).receiveResult(shadowOf(compose).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
        compose.findViewById(R.id.sendmail).performClick();

        // Sending runs off the main thread and posts back to it, so each round idles the main
        // looper before sleeping; it gives up after 30 seconds, and the index below then fails.
        long end = System.currentTimeMillis() + 30000;
        while (greenMail.getReceivedMessages().length == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        MimeMessage received = greenMail.getReceivedMessages()[0];
        assertEquals("greetings", received.getSubject());
        // The regex strips any display name and the angle brackets, leaving the bare address.
        assertEquals("friend@example.com", received.getAllRecipients()[0].toString().replaceAll(".*<|>", ""));
        Multipart parts = (Multipart) received.getContent();
        assertTrue(GreenMailUtil.getBody(parts.getBodyPart(0)).contains("hello there"));
        assertEquals("notes.txt", parts.getBodyPart(1).getFileName());
        assertEquals("attached words", IOUtils.toString(parts.getBodyPart(1).getInputStream(), StandardCharsets.UTF_8));
        // Sending also records the recipient as a contact.
        assertNotNull(MailContactDao.getInstance(context).findByEmailAddress("friend@example.com"));
        assertTrue(compose.isFinishing());
    }

    @Test
    public void replyFromANotificationQuotesTheSourceAndMarksItReplied() throws Exception {
        MessageBean source = source(null);
        Intent intent = MessageCompose.createReplyIntent(context, account.mId, source.mId);
        // Reply intents for different source ids must not count as equal under filterEquals;
        // otherwise one could stand in for the other, for example where intents are matched by
        // filter.
        assertFalse(intent.filterEquals(MessageCompose.createReplyIntent(context, account.mId, source.mId + 1)));
        MessageCompose compose = opened(intent);
        assertEquals("Re: plan", text(compose, R.id.subject));
        assertEquals("Sender <sender@example.com>", text(compose, R.id.to));
        // Cc keeps the source's other To address but leaves out the account's own address.
        assertEquals("<other@example.com>", text(compose, R.id.cc));
        assertTrue(text(compose, R.id.quoted_text).contains("> line one"));
        compose.findViewById(R.id.sendmail).performClick();

        // No service is running here, so the sent reply is read back from the type-4 mailbox.
        MessageBean reply = messagesIn(4).get(0);
        assertEquals("<src@example.com>", reply.mInReplyToId);
        assertEquals(source.mTitleKey, reply.mTitleKey);
        assertTrue(BodyDao.getInstance(context).getByMessageKey(reply.mId).mTextContent.contains("> line one"));
        MessageBean stored = (MessageBean) MessageDao.getInstance(context, false).queryById(source.mId);
        assertTrue((stored.mFlags & MessageBean.FLAG_REPLIED_TO) != 0);
    }

    @Test
    public void forwardCarriesTheSourcesAttachment() throws Exception {
        AttachmentBean attachment = new AttachmentBean();
        attachment.mFileName = "plan.pdf";
        attachment.mLocation = "2";
        MessageBean source = source(attachment);
        MessageCompose.actionForward(caller, source.mId, account.mId);
        MessageCompose compose = opened(null);
        assertEquals("Fwd: plan", text(compose, R.id.subject));
        type(compose, R.id.to, "friend@example.com");
        compose.findViewById(R.id.sendmail).performClick();

        MessageBean forward = messagesIn(4).get(0);
        assertTrue((forward.mFlags & MessageBean.FLAG_TYPE_FORWARD) != 0);
        // The forward's body points back at the source through mSourceKey.
        assertEquals(source.mId, BodyDao.getInstance(context).getByMessageKey(forward.mId).mSourceKey);
        AttachmentBean copy = AttachmentDao.getInstance(context).listByMessageKey(forward.mId).get(0);
        assertEquals("plan.pdf", copy.mFileName);
        // The copied attachment keeps the source's location and carries FLAG_DOWNLOAD_FORWARD
        // instead of content bytes.
        assertEquals("2", copy.mLocation);
        assertTrue((copy.mFlags & AttachmentBean.FLAG_DOWNLOAD_FORWARD) != 0);
        MessageBean stored = (MessageBean) MessageDao.getInstance(context, false).queryById(source.mId);
        assertTrue((stored.mFlags & MessageBean.FLAG_FORWARDED) != 0);
    }

    @Test
    public void savedDraftReopensWithItsFields() throws Exception {
        MessageCompose.actionReply(caller, source(null).mId, false, account.mId);
        MessageCompose compose = opened(null);
        type(compose, R.id.bcc, "hidden@example.com");
        type(compose, R.id.body_text, "my answer");
        // Back with edits shows a dialog; the positive button saves a draft, and idling lets the
        // save finish before the type-3 mailbox is read.
        compose.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MessageBean draft = messagesIn(3).get(0);

        MessageCompose.editDraft(caller, draft.mId);
        MessageCompose reopened = opened(null);
        assertEquals("sender@example.com", text(reopened, R.id.to).replaceAll(".*<|>", ""));
        // The saved address comes back formatted with angle brackets.
        assertEquals("<hidden@example.com>", text(reopened, R.id.bcc));
        assertEquals("Re: plan", text(reopened, R.id.subject));
        assertEquals("my answer", text(reopened, R.id.body_text));
        assertTrue(text(reopened, R.id.quoted_text).contains("> line one"));
        reopened.findViewById(R.id.sendmail).performClick();
        // Sending a reopened draft takes it out of the type-3 mailbox, and the sent message keeps
        // the reply's In-Reply-To id.
        assertTrue(messagesIn(3).isEmpty());
        assertEquals("<src@example.com>", messagesIn(4).get(0).mInReplyToId);
    }

    @Test
    public void noRecipientShowsTheErrorAndSendsNothing() throws Exception {
        // Opening with NO_ACCOUNT still shows the screen, so the missing-recipient check can be
        // reached.
        MessageCompose.startCompose(caller, AccountBean.NO_ACCOUNT);
        MessageCompose compose = opened(null);
        type(compose, R.id.subject, "nobody");
        compose.findViewById(R.id.sendmail).performClick();
        assertEquals(compose.getString(R.string.message_compose_error_no_recipients),
                ((TextView) compose.findViewById(R.id.to)).getError().toString());
        assertTrue(messagesIn(4).isEmpty());
        // The screen stays open so the user can fix the To field.
        assertFalse(compose.isFinishing());
    }
}
