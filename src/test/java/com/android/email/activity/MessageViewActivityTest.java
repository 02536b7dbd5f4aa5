/*
 * Tests MessageViewActivity using the host activity, inbox, trash and account set up by
 * ViewerTestSupport. Each test stores messages with message(...), opens the viewer either through
 * MessageViewActivity.start or an explicit intent, and waits for the subject to appear, because
 * loading happens asynchronously. It then clicks a view or menu item and checks the stored
 * message, the WebView or the intent the viewer started.
 */
package com.android.email.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.email.Preferences;
import com.android.email.R;
import com.android.email.repository.AttachmentDao;
import com.android.email.repository.MessageDao;
import com.android.emailcommon.provider.AttachmentBean;
import com.android.emailcommon.provider.MessageBean;

import org.apache.commons.io.IOUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class MessageViewActivityTest extends ViewerTestSupport {

    /**
     * Builds the viewer from the intent that start() asked the host to launch, then waits until
     * the requested message's subject is shown.
     */
    private MessageViewActivity open(MessageBean message) throws Exception {
        MessageViewActivity.start(host, inbox.mId, message.mId, message.mTitleKey);
        MessageViewActivity activity = Robolectric.buildActivity(MessageViewActivity.class,
                startedIntent()).setup().get();
        waitFor(() -> message.mSubject.equals(text(activity, R.id.message_view_subject)));
        return activity;
    }

    @Test
    public void openShowsTheMessageNextShowsTheFollowingOneAndTheSenderOpensTheContact()
            throws Exception {
        // Times 3000, 2000 and 1000 put these three messages in that order in the list. Opening
        // the middle one therefore shows "2 / 3", and the next button moves to Report, shown as "3
        // / 3".
        message("News", "Carol <carol@example.com>", 3000, 3, "Nothing new");
        MessageBean middle = message("Lunch", "Alice <alice@example.com>", 2000, 1, "See you at noon");
        message("Report", "Bob <bob@example.com>", 1000, 2, "Figures attached");
        MessageViewActivity activity = open(middle);
        assertEquals("Alice <alice@example.com>", text(activity, R.id.from_value));
        WebView body = activity.findViewById(R.id.conversation_webview);
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("See you at noon"));
        assertEquals("2 / 3", activity.getActionBarController().getTitle());

        activity.getActionBar().getCustomView().findViewById(R.id.tool).performClick();
        waitFor(() -> "Report".equals(text(activity, R.id.message_view_subject)));
        assertEquals("3 / 3", activity.getActionBarController().getTitle());

        // After moving next, the sender row belongs to Report, so the contact screen gets Bob's
        // bare address.
        activity.findViewById(R.id.from_value).performClick();
        Intent contact = startedIntent();
        assertEquals(ContactInfoActivity.class.getName(), contact.getComponent().getClassName());
        assertEquals("bob@example.com", contact.getStringExtra("ARGUMENT_EMAIL"));
    }

    @Test
    public void deleteMovesTheMessageToTrashAndClosesIt() throws Exception {
        MessageBean message = message("Spam", "Eve <eve@example.com>", 1000, 1, "Buy now");
        MessageViewActivity activity = open(message);

        shadowOf(activity).clickMenuItem(R.id.delete);
        // Delete finishes the viewer; the stored message's mailbox is checked only after that.
        waitFor(activity::isFinishing);
        MessageBean stored = (MessageBean) MessageDao.getInstance(context, false).queryById(message.mId);
        assertEquals(trash.mId, stored.getMailboxId());
    }

    @Test
    public void markUnreadInTheViewerOpenedForOneMessageLeavesItUnread() throws Exception {
        MessageBean message = message("Notes", "Ann <ann@example.com>", 1000, 1, "Minutes");
        // An explicit intent with ARGUMENT_TYPE 1 and a search key opens the viewer for this one
        // message rather than through start().
        Intent intent = new Intent(context, MessageViewActivity.class)
                .putExtra("ARGUMENT_TYPE", 1)
                .putExtra("ARGUMENT_MAILBOX", inbox.mId)
                .putExtra("ARGUMENT_MESSAGE", message.mId)
                .putExtra("ARGUMENT_SEARCHKEY", "Notes");
        MessageViewActivity activity = Robolectric.buildActivity(MessageViewActivity.class, intent)
                .setup().get();
        waitFor(() -> "Notes".equals(text(activity, R.id.message_view_subject)));
        MessageDao messages = MessageDao.getInstance(context, false);
        // Waits until opening has marked the message read, so the unread check that follows cannot
        // pass just because it was never read.
        waitFor(() -> ((MessageBean) messages.queryById(message.mId)).mFlagRead);

        shadowOf(activity).clickMenuItem(R.id.mark_as_unread);
        waitFor(() -> !((MessageBean) messages.queryById(message.mId)).mFlagRead);
    }

    @Test
    public void remotePicturesAreBlockedWhenTheSettingSaysNever() throws Exception {
        // Preferences is cleared first so the picture setting is written to a fresh instance. With
        // the value 2, the body WebView must block network images.
        clearSingletons(Preferences.class);
        Preferences.getPreferences(context).setAutoLoadPicture(2);
        MessageViewActivity activity = open(message("Photos", "Ann <ann@example.com>", 1000, 1, "Pictures"));
        WebView body = activity.findViewById(R.id.conversation_webview);
        assertTrue(body.getSettings().getBlockNetworkImage());
    }

    @Test
    public void anHtmlAttachmentOpensThroughTheProviderNotACopyInSharedStorage() throws Exception {
        MessageBean message = message("Page", "Ann <ann@example.com>", 1000, 1, "See the page");
        AttachmentBean page = new AttachmentBean();
        page.mMessageKey = message.mId;
        page.mAccountKey = account.mId;
        page.mFileName = "page.html";
        page.mMimeType = "text/html";
        // The content is kept as bytes in the attachment row, so the viewer must serve it from
        // there.
        page.mContentBytes = "<p>private</p>".getBytes(StandardCharsets.UTF_8);
        page.mSize = page.mContentBytes.length;
        AttachmentDao.getInstance(context).create(page);
        MessageViewActivity activity = open(message);
        ViewGroup attachments = activity.findViewById(R.id.attachments);
        waitFor(() -> attachments.getChildCount() == 1);

        attachments.getChildAt(0).findViewById(R.id.attachment_action).performClick();
        Intent view = startedIntent();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        assertEquals("text/html", view.getType());
        // The view intent must grant read access on a content URI, and reading that URI must
        // return the stored bytes, while the external cache directory stays empty.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        InputStream in = context.getContentResolver().openInputStream(view.getData());
        assertEquals("<p>private</p>", IOUtils.toString(in, StandardCharsets.UTF_8));
        assertEquals(0, context.getExternalCacheDir().list().length);
    }
}
