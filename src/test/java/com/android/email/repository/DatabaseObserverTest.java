/*
 * Checks how MailboxDao reports changes to DatabaseObserver subclasses. Recorder logs each
 * callback as text, so a test can compare the whole sequence of notifications as one string. Push
 * observers receive the changed row or rows, while the Pull observer in the second test receives
 * only onPullChanged. Observers see only the changes made between registerObserver and
 * unregisterObserver.
 */
package com.android.email.repository;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import com.android.email.database.DatabaseObserver;
import com.android.email.database.DatabaseObserver$ObserverType;
import com.android.emailcommon.provider.AccountBean;
import com.android.emailcommon.provider.MailboxBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseObserverTest extends DataTestSupport {

    /** Writes down each call as "operation:size-or-name". */
    private static class Recorder extends DatabaseObserver<MailboxBean> {
        final List<String> calls = new ArrayList<String>();

        Recorder(DatabaseObserver$ObserverType type) {
            // The type passed in, Push or Pull, is chosen per test and decides which callbacks
            // MailboxDao makes on this recorder.
            super(null, type);
        }

        @Override
        public void onChange(Operation operation, MailboxBean mailbox) {
            // Logging the display name shows which version of the row the callback received, for
            // example Office after the rename.
            calls.add(operation + ":" + mailbox.mDisplayName);
        }

        @Override
        public void onBatchChange(Operation operation, List<MailboxBean> mailboxes) {
            // For batch changes only the count is kept, such as 2 for the two rows changed by
            // updateColumnAll.
            calls.add(operation + ":" + mailboxes.size());
        }

        @Override
        public void onPullChanged() {
            calls.add("pull");
        }
    }

    @Test
    public void registeredObserverIsToldOfInsertUpdateAndDelete() throws Exception {
        MailboxDao dao = MailboxDao.getInstance(context);
        Recorder recorder = new Recorder(DatabaseObserver$ObserverType.Push);
        dao.registerObserver(recorder);
        MailboxBean mailbox = new MailboxBean();
        mailbox.mDisplayName = "Work";

        dao.insertBean(mailbox);
        dao.updateColumn(mailbox.mId, "displayName", "Office");
        dao.deleteBean(mailbox);
        dao.unregisterObserver(recorder);
        // This insert happens after unregistering, so it must add nothing to the log.
        dao.insertBean(new MailboxBean());

        // Update reports Office although the bean in hand still says Work, so the update
        // notification carries the row as stored. The delete reports the bean passed to
        // deleteBean.
        assertEquals("[Insert:Work, Update:Office, Delete:Work]", recorder.calls.toString());
    }

    @Test
    public void updateOfAllRowsReportsEveryRowAndPullObserversOnlyASignal() throws Exception {
        MailboxDao dao = MailboxDao.getInstance(context);
        dao.insertBean(new MailboxBean());
        dao.insertBean(new MailboxBean());
        Recorder push = new Recorder(DatabaseObserver$ObserverType.Push);
        Recorder pull = new Recorder(DatabaseObserver$ObserverType.Pull);
        dao.registerObserver(push);
        dao.registerObserver(pull);

        // Both rows were inserted before the observers were registered, so the push recorder gets
        // one batch of 2 rather than two single updates.
        dao.updateColumnAll("syncInterval", -2);

        assertEquals("[Update:2]", push.calls.toString());
        assertEquals("[pull]", pull.calls.toString());
    }

    @Test
    public void updateOfValuesReportsTheUpdatedRow() throws Exception {
        MailboxDao dao = MailboxDao.getInstance(context);
        MailboxBean mailbox = new MailboxBean();
        mailbox.mDisplayName = "Work";
        dao.insertBean(mailbox);
        Recorder recorder = new Recorder(DatabaseObserver$ObserverType.Push);
        dao.registerObserver(recorder);
        ContentValues values = new ContentValues();
        values.put("displayName", "Office");

        // updateValues returns the number of rows changed, 1 here, and the push recorder receives
        // the row with its new name.
        assertEquals(1, dao.updateValues(mailbox.mId, values));
        assertEquals("[Update:Office]", recorder.calls.toString());
    }
}
