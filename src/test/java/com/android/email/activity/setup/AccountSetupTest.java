package com.android.email.activity.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.email.R;
import com.android.email.activity.EmailActivity;
import com.android.email.activity.Welcome;
import com.android.email.repository.AccountDao;
import com.android.email.repository.DataTestSupport;
import com.android.email.repository.MailboxDao;
import com.android.email.view.KeyValueEditor;
import com.android.emailcommon.provider.AccountBean;
import com.android.exchange.ExchangeService;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class AccountSetupTest extends DataTestSupport {
    /**
     * Started before each test and stopped after it.
     */
    GreenMail greenMail;
    /**
     * Only the Exchange test sets this, so tearDown destroys the service only when it was started.
     */
    ServiceController<ExchangeService> exchange;

    @Before
    public void setUp() {
        // Each protocol gets a free port, so the tests read the ports back from greenMail instead
        // of using fixed ones.
        greenMail = new GreenMail(ServerSetup.dynamicPort(new ServerSetup[] {ServerSetup.SMTP, ServerSetup.IMAP, ServerSetup.POP3}));
        greenMail.start();
    }

    @After
    public void tearDown() {
        greenMail.stop();
        if (exchange != null) {
            exchange.destroy();
            // The supplier gives null rather than false while the instance still exists, because
            // waitFor takes any non-null value as done and false would end the wait at once.
            waitFor(() -> ExchangeService.getInstance() == null ? true : null);
        }
    }

    @Test
    public void imapAccountSetUpByHandIsCreatedAndOpened() {
        // The arguments are the address, the login and the password. The login is the part before
        // the @.
        greenMail.setUser("ann@mail.test", "ann", "secret");
        enterServers("ann@mail.test", "secret", R.id.imap, greenMail.getImap().getPort());
        Intent opened = assertCreatedAndOpened("ann@mail.test", "imap");

        // Welcome goes on to the new account's list, before any folder sync
        Robolectric.buildActivity(Welcome.class, opened).setup();
        // The defaults -1 and -2 differ, so an intent with no ACCOUNT_ID on either side cannot
        // pass as equal.
        Intent list = waitFor(() -> nextStarted(EmailActivity.class));
        assertEquals(opened.getLongExtra("ACCOUNT_ID", -1), list.getLongExtra("ACCOUNT_ID", -2));
    }

    @Test
    public void pop3AccountSetUpByHandIsCreatedAndOpened() {
        greenMail.setUser("bob@mail.test", "bob", "secret");
        enterServers("bob@mail.test", "secret", R.id.pop, greenMail.getPop3().getPort());
        assertCreatedAndOpened("bob@mail.test", "pop3");
    }

    /** Against the loopback SOGo of src/test/servers, on the HTTPS port the Exchange screen uses. */
    @Test
    public void exchangeAccountSetUpThroughItsScreenIsCreatedAndOpened() {
        Activity servers = enterType("alice@example.test", "secret", R.id.exchange, AccountSetupExchange.class);
        ((KeyValueEditor) servers.findViewById(R.id.account_server)).setText("127.0.0.1");
        ((CheckBox) servers.findViewById(R.id.account_ssl)).setChecked(true);
        ((CheckBox) servers.findViewById(R.id.account_trust_certificates)).setChecked(true);
        servers.findViewById(R.id.email_next).performClick();
        // the Exchange service that setup starts runs, as the system would run it
        Intent service = waitFor(() -> {
            // Each poll takes one service intent from the queue. Intents for other services are
            // dropped, and null is returned until the ExchangeService intent appears.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            return next != null && ExchangeService.class.getName().equals(next.getComponent().getClassName())
                    ? next : null;
        });
        // The service is built from the intent that setup started and is given one start command
        // with flags 0 and start id 1.
        exchange = Robolectric.buildService(ExchangeService.class, service).create().startCommand(0, 1);
        Intent opened = assertCreatedAndOpened("alice@example.test", "eas");
        AccountBean account = AccountDao.getInstance(context).findByEmailAddress("alice@example.test");
        assertNotNull(account.mProtocolVersion);
        // with a sync window the settings screen offers
        assertEquals(6, account.mSyncLookback);

        // it opens with the Inbox of the server's FolderSync, which Welcome, checking ~500 ms
        // later, wants of it: Welcome goes on to its list
        assertNotNull(MailboxDao.getInstance(context).findByAccountAndType(account, 0));
        // Welcome is built from the intent that assertCreatedAndOpened returned.
        Robolectric.buildActivity(Welcome.class, opened).setup();
        Intent list = waitFor(() -> nextStarted(EmailActivity.class));
        // Welcome's list must be for the account that was just stored.
        assertEquals(account.mId, list.getLongExtra("ACCOUNT_ID", -2));
    }

    @Test
    public void wrongPasswordShowsTheErrorAndCreatesNothing() {
        greenMail.setUser("cat@mail.test", "cat", "secret");
        Activity servers = enterServers("cat@mail.test", "wrong", R.id.imap, greenMail.getImap().getPort());

        // The dialog fragment is looked up by its tag as the screen spells it, and the lookup
        // gives null until the failed check shows it.
        DialogFragment dialog = waitFor(() -> (DialogFragment) servers.getFragmentManager()
                .findFragmentByTag("InfomationDialog"));
        TextView message = dialog.getDialog().findViewById(R.id.message);
        assertEquals(servers.getString(R.string.account_setup_failed_dlg_auth_message), message.getText().toString());
        // A failed login leaves no account stored under the address.
        assertNull(AccountDao.getInstance(servers).findByEmailAddress("cat@mail.test"));
    }

    @Test
    public void addressAlreadyPresentAsksBeforeReplacingIt() throws Exception {
        AccountBean existing = new AccountBean();
        existing.mEmailAddress = "dan@mail.test";
        // An account with the same address exists before setup starts.
        AccountDao.getInstance(context).insertAccount(existing, false);
        Activity basics = enterAddress("dan@mail.test", "secret");

        DialogFragment dialog = waitFor(() -> (DialogFragment) basics.getFragmentManager()
                .findFragmentByTag("InfomationDialog"));
        // While the dialog is still open the old account is still stored, and it is gone only once
        // the positive button is tapped.
        assertNotNull(AccountDao.getInstance(basics).findByEmailAddress("dan@mail.test"));
        dialog.getDialog().findViewById(R.id.positiveButton).performClick();
        assertNull(AccountDao.getInstance(basics).findByEmailAddress("dan@mail.test"));
        // with the old account gone, setup goes on: the unknown domain's servers are asked for
        assertNotNull(waitFor(() -> nextStarted(AccountSetupAccountType.class)));
    }

    @Test
    public void anAddressRetypedOnTheFirstScreenNamesTheAccount() {
        Activity basics = enterAddress("max@example.org", "secret");
        // Robolectric leaves the first screen alive after Next, so the test can go back to it and
        // type again.
        assertNotNull(waitFor(() -> nextStarted(AccountSetupAccountType.class)));
        // back on the first screen, the address is corrected
        ((EditText) basics.findViewById(R.id.account_email)).setText("zoe@example.org");
        basics.findViewById(R.id.email_next).performClick();
        assertNotNull(waitFor(() -> nextStarted(AccountSetupAccountType.class)));
        // SetupData keeps the account shared between the setup screens, so the second Next must
        // overwrite its display name with the new address.
        assertEquals("zoe@example.org", SetupData.getAccount().mDisplayName);
    }

    @Test
    public void nextTappedTwiceGoesOnOnce() throws Exception {
        Activity basics = enterAddress("liv@example.org", "secret");
        // enterAddress has already tapped Next once, so this is the second tap.
        basics.findViewById(R.id.email_next).performClick();
        assertNotNull(waitFor(() -> nextStarted(AccountSetupAccountType.class)));
        // Runs the looper for about a second, 50 rounds of 20 ms, so that a delayed second start
        // would land in the queue before the check.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNull(nextStarted(AccountSetupAccountType.class));
    }

    /** Types the address and password on the first screen and presses Next. */
    private Activity enterAddress(String email, String password) {
        // The screen starts with a FLOW_MODE extra of 4.
        Activity basics = Robolectric.buildActivity(AccountSetupBasics.class,
                new Intent().putExtra("FLOW_MODE", 4)).setup().get();
        ((EditText) basics.findViewById(R.id.account_email)).setText(email);
        ((EditText) basics.findViewById(R.id.account_password)).setText(password);
        basics.findViewById(R.id.email_next).performClick();
        return basics;
    }

    /** Goes from the first screen to the server screen of the chosen type. */
    private Activity enterType(String email, String password, int type, Class<? extends Activity> screen) {
        enterAddress(email, password);
        // The type screen is built from the intent that the basics screen started.
        Activity types = Robolectric.buildActivity(AccountSetupAccountType.class,
                waitFor(() -> nextStarted(AccountSetupAccountType.class))).setup().get();
        types.findViewById(type).performClick();
        // Taken right after the tap, with no wait, from the starts queued so far.
        return Robolectric.buildActivity(screen, nextStarted(screen)).setup().get();
    }

    /** Goes to the server screen of the chosen type, enters the servers, presses Next. */
    private Activity enterServers(String email, String password, int type, int port) {
        // IMAP and POP both use the same server screen. The chosen type decides the protocol.
        Activity servers = enterType(email, password, type, AccountSetupPopImapActivity.class);
        ((KeyValueEditor) servers.findViewById(R.id.account_server)).setText("127.0.0.1");
        ((KeyValueEditor) servers.findViewById(R.id.account_port)).setText(String.valueOf(port));
        ((KeyValueEditor) servers.findViewById(R.id.account_server_smtp)).setText("127.0.0.1");
        ((KeyValueEditor) servers.findViewById(R.id.account_port_smtp)).setText(
                String.valueOf(greenMail.getSmtp().getPort()));
        servers.findViewById(R.id.email_next).performClick();
        return servers;
    }

    /** The account is saved, and the setup screen, started again for it, opens it. */
    private Intent assertCreatedAndOpened(String email, String protocol) {
        // Setup ends by starting the basics screen again, and building it from that intent makes
        // it start Welcome.
        Intent setup = waitFor(() -> nextStarted(AccountSetupBasics.class));
        Robolectric.buildActivity(AccountSetupBasics.class, setup).setup();
        // Taken straight after setup(), so Welcome must be started during that call.
        Intent opened = nextStarted(Welcome.class);
        AccountBean account = AccountDao.getInstance(context).findByEmailAddress(email);
        assertEquals(account.mId, opened.getLongExtra("ACCOUNT_ID", -1));
        assertEquals(protocol, AccountDao.getInstance(context).getById(account.mId).mHostAuthRecv.mProtocol);
        // synced automatically; with push on, pushed (Exchange) or polled on the default 15 minutes
        assertTrue(account.autoSync);
        // For example, eas expects CHECK_INTERVAL_PUSH, and imap or pop3 expect 15.
        assertEquals("eas".equals(protocol) ? AccountBean.CHECK_INTERVAL_PUSH : 15, account.mSyncInterval);
        return opened;
    }

    private static Intent nextStarted(Class<?> activity) {
        // Drains the queue until an intent for the given class turns up. Starts of other classes
        // are dropped, and null is returned if none match.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (intent != null && !activity.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return intent;
    }

    /** Runs the main thread until the background checks have given a result. */
    private static <T> T waitFor(Supplier<T> result) {
        // 500 rounds with a 20 ms sleep between checks, so roughly 10 seconds plus looper time
        // before giving up.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = result.get();
            if (value != null) {
                return value;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The supplier-based helper has no checked exceptions, so an interrupt is rethrown
                // unchecked.
                throw new RuntimeException(e);
            }
        }
        // Fails the test when no non-null value came within the rounds.
        throw new AssertionError("no result");
    }
}
