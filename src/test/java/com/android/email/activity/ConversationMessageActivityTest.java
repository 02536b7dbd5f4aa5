/*
 * Tests the conversation viewer with messages saved through ViewerTestSupport's message helper.
 * Each test calls startConversation from the shared host activity, then builds the viewer from the
 * intent that call started, so the launch goes through the same extras the app sends. The cases
 * are grouping a thread by its title key, a load that finishes after the viewer is destroyed, and
 * the reply flow returning to the same message.
 */
package com.android.email.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.android.email.R;

import com.android.emailcommon.provider.MessageBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ConversationMessageActivityTest extends ViewerTestSupport {

    @Test
    public void aThreeMessageThreadOpensAsOneConversation() throws Exception {
        // Three messages share title key 7 and one uses 8, so a count of 3 shows the other key is
        // left out of the thread.
        MessageBean first = message("Plans", "Alice <alice@example.com>", 1000, 7, "Shall we?");
        message("Re: Plans", "Bob <bob@example.com>", 2000, 7, "Yes");
        message("Re: Plans", "Alice <alice@example.com>", 3000, 7, "Good");
        message("Other", "Bob <bob@example.com>", 4000, 8, "Unrelated");

        ConversationMessageActivity.startConversation(host, account.mId, inbox.mId, first.mId, 1,
                EmailActivity$ListCategory.ALL_LIST, false);
        ConversationMessageActivity activity = Robolectric.buildActivity(
                ConversationMessageActivity.class, startedIntent()).setup().get();
        waitFor(() -> activity.currentConversation != null);

        assertEquals(7, activity.currentConversation.titleKey);
        assertEquals(3, activity.currentConversation.count);
        // A thread of several messages opens on the list fragment.
        assertSame(activity.messageListFragment, activity.currentFragment);
    }

    @Test
    public void aConversationClosedWhileItLoadsIsNotShownAfterwards() throws Exception {
        MessageBean plans = message("Plans", "Alice <alice@example.com>", 1000, 7, "Shall we?");
        message("Re: Plans", "Bob <bob@example.com>", 2000, 7, "Yes");
        // The paused executor holds AsyncTask background work, so the viewer can be destroyed
        // before its load runs.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ConversationMessageActivity.startConversation(host, account.mId, inbox.mId, plans.mId, 1,
                EmailActivity$ListCategory.ALL_LIST, true);
        ActivityController<ConversationMessageActivity> controller = Robolectric.buildActivity(
                ConversationMessageActivity.class, startedIntent()).setup();

        // Destroyed first, then the held work runs and the main looper delivers its result;
        // currentConversation must still be null, so a late result is dropped.
        controller.pause().stop().destroy();
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(controller.get().currentConversation);
    }

    @Test
    public void aReplyOpensComposeAndTheViewerStaysOnTheMessageAfterIt() throws Exception {
        // A message with a different title key, so the conversation holds only the one message
        // that is opened.
        message("Other", "Bob <bob@example.com>", 4000, 8, "Unrelated");
        MessageBean plans = message("Plans", "Alice <alice@example.com>", 1000, 7, "Shall we?");
        ConversationMessageActivity.startConversation(host, account.mId, inbox.mId, plans.mId, 1,
                EmailActivity$ListCategory.ALL_LIST, true);
        ActivityController<ConversationMessageActivity> controller = Robolectric.buildActivity(
                ConversationMessageActivity.class, startedIntent()).setup();
        ConversationMessageActivity activity = controller.get();
        // With one message in the thread the single message view is shown, so its subject field is
        // waited on.
        waitFor(() -> "Plans".equals(text(activity, R.id.message_view_subject)));
        // shown means read, which the list hears of
        waitFor(() -> activity.currentConversation.getFirstMessage().mFlagRead);

        // The reply/forward item opens a chooser dialog tagged ActionListDialog; its first row is
        // clicked.
        shadowOf(activity).clickMenuItem(R.id.reply_forward);
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("ActionListDialog") != null);
        DialogFragment chooser = (DialogFragment) activity.getFragmentManager()
                .findFragmentByTag("ActionListDialog");
        ((ListView) chooser.getDialog().findViewById(R.id.list)).performItemClick(null, 0, 0);
        // The compose intent must carry the reply action and the opened message's id; -1 is the
        // fallback if the extra is missing.
        Intent reply = startedIntent();
        assertEquals(MessageCompose.ACTION_REPLY, reply.getStringExtra("ACTION"));
        assertEquals(plans.mId, reply.getLongExtra("MESSAGE_ID", -1));
        // Walks the viewer through the lifecycle of leaving for compose and coming back, then
        // delivers compose's result.
        controller.pause().stop().restart().start().resume();
        shadowOf(activity).receiveResult(reply, Activity.RESULT_OK, null);

        // After the result the viewer must still be open on the same message.
        assertFalse(activity.isFinishing());
        assertEquals("Plans", text(activity, R.id.message_view_subject));
    }
}
