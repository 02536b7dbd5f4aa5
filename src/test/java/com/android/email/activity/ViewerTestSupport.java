/*
 * Base for viewer tests. Before each test it passes MessageDao, AttachmentDao and Controller to
 * clearSingletons, saves an account with an INBOX and a Trash mailbox, and starts a bare host
 * Activity. Subclasses then save inbox messages through message(), read screen text with text(),
 * take started intents with startedIntent(), and poll with waitFor while the main looper runs.
 */
package com.android.email.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.android.email.Controller;
import com.android.email.repository.AccountDao;
import com.android.email.repository.AttachmentDao;
import com.android.email.repository.DataTestSupport;
import com.android.email.repository.MessageDao;
import com.android.emailcommon.provider.AccountBean;
import com.android.emailcommon.provider.BodyBean;
import com.android.emailcommon.provider.MailboxBean;
import com.android.emailcommon.provider.MessageBean;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/**
 * An account with an inbox and a trash, messages put in the inbox through the DAOs, and a wait
 * for the screens' background loads.
 */
public abstract class ViewerTestSupport extends DataTestSupport {
    /**
     * These fields are set by createAccount before each test and are replaced on every run.
     */
    protected AccountBean account;
    protected MailboxBean inbox;
    protected MailboxBean trash;
    /** The screen the viewers are started from. */
    protected Activity host;

    @Before
    public void createAccount() throws Exception {
        // This call comes before any getInstance call below, so the DAOs used afterwards are
        // fetched after it.
        clearSingletons(MessageDao.class, AttachmentDao.class, Controller.class);
        account = new AccountBean();
        account.mEmailAddress = "me@example.com";
        // The account is saved before mailbox() is given it for both mailboxes.
        AccountDao.getInstance(context).saveAccount(account, false);
        inbox = mailbox(account, 0, "INBOX");
        trash = mailbox(account, 6, "Trash");
        // Robolectric's setup() takes the activity through create, start and resume, so it is
        // ready to start other screens.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Builds a message in the inbox addressed to the fixed account address, with the body as plain
     * text, and saves it through MessageDao. The same bean that was saved is returned.
     */
    protected MessageBean message(String subject, String from, long time, long titleKey, String body) {
        MessageBean message = new MessageBean();
        message.mAccount = account;
        message.mMailbox = inbox;
        message.mSubject = subject;
        message.mFrom = from;
        message.mTo = "me@example.com";
        message.mTimeStamp = time;
        message.mTitleKey = titleKey;
        message.mBody = new BodyBean();
        message.mBody.mTextContent = body;
        MessageDao.getInstance(context, false).saveMessage(message, true);
        return message;
    }

    /** The intent the last start call sent. */
    protected Intent startedIntent() {
        // Robolectric removes the oldest start not yet taken from its queue and returns it, so a
        // second call gives the following one, or null when none is left.
        return shadowOf((Application) context).getNextStartedActivity();
    }

    protected static String text(Activity activity, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if the
        // id is not in the activity.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Runs at most 100 rounds. Each round idles the main looper and then sleeps 50 ms, about 5
        // seconds in all, and the loop stops as soon as the condition holds.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The condition is evaluated once more, so the test fails if it is still false after the
        // last round.
        assertTrue(condition.call());
    }
}
