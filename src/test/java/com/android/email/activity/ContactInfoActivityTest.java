package com.android.email.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.email.R;
import com.android.email.repository.MailContactDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactInfoActivityTest extends ViewerTestSupport {

    @Test
    public void listsTheSendersMessagesAndTogglesVip() throws Exception {
        message("One", "Alice <alice@example.com>", 1000, 1, "x");
        message("Two", "Alice <alice@example.com>", 2000, 2, "y");
        message("Three", "Bob <bob@example.com>", 3000, 3, "z");
        MailContactDao contacts = MailContactDao.getInstance(context);
        contacts.saveContact("alice@example.com", "Alice", 2000, 0, 0, 1);

        ContactInfoActivity activity = Robolectric.buildActivity(ContactInfoActivity.class,
                ContactInfoActivity.newIntent(context, "alice@example.com", account.mId)).setup().get();
        waitFor(() -> activity.getMessageList() != null && activity.getMessageList().size() == 2);
        assertFalse(contacts.findByEmailAddress("alice@example.com").isVip());

        activity.findViewById(R.id.btn_vip).performClick();
        assertTrue(contacts.findByEmailAddress("alice@example.com").isVip());
    }
}
