package com.android.email.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.android.emailcommon.provider.MessageBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConversationMessageActivityTest extends ViewerTestSupport {

    @Test
    public void aThreeMessageThreadOpensAsOneConversation() throws Exception {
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
        assertSame(activity.messageListFragment, activity.currentFragment);
    }
}
