/*
 * Works SettingActivity through its rows and dialogs under Robolectric, then checks what was
 * stored through Preferences, AccountDao, MailboxDao or MessageCompose rather than through the
 * screen. Before each test, Preferences is passed to clearSingletons, two IMAP accounts named Work
 * and Home are saved, each with an INBOX whose lookback is 3, and the activity is built. The
 * click, openAccount and confirmDialog helpers each idle the main looper afterwards, so work
 * posted by a tap runs before the assertions. The delete test polls with waitFor until the account
 * is gone.
 */
package com.android.email.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.email.Preferences;
import com.android.email.R;
import com.android.email.activity.MessageCompose;
import com.android.email.repository.AccountDao;
import com.android.email.repository.DataTestSupport;
import com.android.email.repository.MailboxDao;
import com.android.emailcommon.provider.AccountBean;
import com.android.emailcommon.provider.HostAuthBean;
import com.android.emailcommon.provider.MailboxBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.function.BooleanSupplier;

/** The settings screen as the user works it, and the code that reads what it stores. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends DataTestSupport {
    private AccountBean work;
    private AccountBean home;
    /**
     * Reassigned by the sync window test once a third account exists.
     */
    private SettingActivity activity;

    @Before
    public void openSettings() throws Exception {
        // Runs before the accounts are saved and before the activity is built.
        clearSingletons(Preferences.class);
        work = account("Work", "work@mail.test", "imap");
        home = account("Home", "home@mail.test", "imap");
        // Built after both accounts are saved, so the screen starts with them present.
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private AccountBean account(String name, String address, String protocol) throws Exception {
        AccountBean account = new AccountBean();
        account.mDisplayName = name;
        account.mEmailAddress = address;
        account.mHostAuthRecv = new HostAuthBean();
        // The receive side uses the given protocol on port 143, which lets one helper make IMAP
        // and Exchange accounts.
        account.mHostAuthRecv.setConnection(protocol, "mail.test", 143, 0);
        // The account and its inbox both get a lookback of 3, the baseline that the sync window
        // test expects to stay unchanged for Work.
        account.mSyncLookback = 3;
        account.mHostAuthSend = new HostAuthBean();
        account.mHostAuthSend.setConnection("smtp", "mail.test", 25, 0);
        AccountDao.getInstance(context).saveAccount(account, true);
        MailboxBean inbox = new MailboxBean();
        inbox.mAccount = account;
        inbox.mType = 0;
        inbox.mDisplayName = "INBOX";
        inbox.mSyncLookback = 3;
        // The inbox is inserted after the account is saved, so it refers to an account that
        // already carries the id the save gives it.
        MailboxDao.getInstance(context).insertBean(inbox);
        return account;
    }

    /**
     * Polls for up to 10 seconds of wall-clock time, idling the main looper every 20 ms. It
     * returns silently on timeout, so callers must assert afterwards.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling runs whatever the click posted, such as showing a dialog, before the caller looks
        // for it.
        ShadowLooper.idleMainLooper();
    }

    private static void confirmDialog() {
        // Takes the most recently created dialog, so this must follow the tap that opened the
        // dialog meant.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.positiveButton).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The account rows open on the lifted finger. */
    private void openAccount(String name) {
        // Rows without an account_title view are skipped. There is no break, so every row whose
        // title matches gets the tap.
        ViewGroup accounts = activity.findViewById(R.id.account);
        for (int i = 0; i < accounts.getChildCount(); i++) {
            View row = accounts.getChildAt(i);
            View title = row.findViewById(R.id.account_title);
            if (title != null && name.equals(((android.widget.TextView) title).getText().toString())) {
                // The row gets a full touch, a down and then an up at the same point with zero
                // times, instead of a performClick.
                row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
                row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            }
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void shakeSwitchedOffIsWhatTheMessageListReads() {
        // The shake preference starts true, and a single tap on the row turns it off.
        assertTrue(Preferences.getPreferences(context).getShake());
        click(R.id.shake);
        assertFalse(Preferences.getPreferences(context).getShake());
    }

    @Test
    public void signatureEditedInAccountSettingsIsTheOneComposeUses() {
        openAccount("Work");
        click(R.id.setting_signature);
        // The text is typed into the dialog that the signature row just opened, before it is
        // confirmed.
        EditText text = ShadowDialog.getLatestDialog().findViewById(R.id.editText);
        text.setText("Best, Ann");
        confirmDialog();

        AccountBean stored = AccountDao.getInstance(context).getById(work.mId);
        // getSignature gives HTML, so it is turned into plain text and trimmed before it is
        // compared with what was typed.
        assertEquals("Best, Ann",
                Html.fromHtml(MessageCompose.getSignature(context, stored)).toString().trim());
    }

    @Test
    public void signatureConfirmedAfterAnotherDialogOpenedIsStillSaved() {
        openAccount("Work");
        click(R.id.setting_signature);
        // This reference is kept because the delete dialog opened next becomes the latest dialog.
        Dialog signature = ShadowDialog.getLatestDialog();
        ((EditText) signature.findViewById(R.id.editText)).setText("Best, Ann");
        // a second tap reaches the delete row before the signature dialog covers it
        click(R.id.setting_delete);
        // The delete dialog is cancelled, and then the earlier signature dialog is confirmed
        // through the reference kept above.
        ShadowDialog.getLatestDialog().findViewById(R.id.negtiveButton).performClick();
        signature.findViewById(R.id.positiveButton).performClick();
        ShadowLooper.idleMainLooper();

        AccountBean stored = AccountDao.getInstance(context).getById(work.mId);
        assertEquals("Best, Ann",
                Html.fromHtml(MessageCompose.getSignature(context, stored)).toString().trim());
    }

    @Test
    public void deletingAnAccountInSettingsRemovesItAndItsMailboxes() throws Exception {
        openAccount("Work");
        click(R.id.setting_delete);
        confirmDialog();

        AccountDao accounts = AccountDao.getInstance(context);
        // Waits until Work is gone, and then checks that its mailboxes are gone and that Home is
        // still found with its own id.
        waitFor(() -> accounts.getById(work.mId) == null);
        assertNull(accounts.getById(work.mId));
        assertTrue(MailboxDao.getInstance(context).listByAccount(work.mId).isEmpty());
        assertEquals(home.mId, accounts.getById(home.mId).mId);
    }

    @Test
    public void syncWindowChangedForOneAccountLeavesTheOthersMailboxes() throws Exception {
        AccountBean exchange = account("Exchange", "ex@mail.test", "eas");
        // Built again after the Exchange account is saved, so the screen is set up with it
        // present.
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        openAccount("Exchange");
        click(R.id.setting_sync_window);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // The list item at position 4 with id 4 is chosen. The assertions below expect it to store
        // a lookback of 5.
        list.performItemClick(null, 4, 4);
        ShadowLooper.idleMainLooper();

        MailboxDao mailboxes = MailboxDao.getInstance(context);
        // Both the Exchange inbox and the Exchange account carry the new value.
        assertEquals(5, mailboxes.findByAccountAndType(exchange, 0).mSyncLookback);
        assertEquals(5, AccountDao.getInstance(context).getById(exchange.mId).mSyncLookback);
        // Work's inbox keeps the 3 it was given in account().
        assertEquals(3, mailboxes.findByAccountAndType(work, 0).mSyncLookback);
    }

    @Test
    public void timeRowMadeInCodeShowsTheTimeSet() {
        // The row is made in code instead of from a layout, and it still shows the time that was
        // set.
        TimeItem item = new TimeItem(activity);
        item.setTime("22:30");
        assertEquals("22:30", ((TextView) item.findViewById(R.id.setting_time)).getText().toString());
    }

    @Test
    public void multiSelectionRowSummarizesTheChosenLabels() {
        MultiSelectionListItem item = new MultiSelectionListItem(activity, null);
        item.setEntries(List.of("Inbox", "Sent", "Trash"));
        item.setEntryValues(List.of("0", "5", "6"));
        // The values are given in a different order from the entries, yet the summary lists the
        // labels in entry order, Inbox then Trash, joined by reply_all_separator.
        item.setValue(List.of("6", "0"));
        assertEquals("Inbox" + activity.getString(R.string.reply_all_separator) + "Trash",
                ((TextView) item.findViewById(R.id.summary)).getText().toString());
    }
}
