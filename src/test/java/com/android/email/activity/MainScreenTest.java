/*
 * Tests the main screen, EmailActivity, and the parts behind it under Robolectric, with database
 * support from DataTestSupport. Most tests save an account with mailboxes and messages straight
 * through the DAOs, open the screen from the intent Welcome starts, and use waitFor to drain the
 * main looper until the list shows the expected subjects. Other tests bind ImapPopService in
 * process and sync real IMAP accounts from a GreenMail server made on first use. Before each test
 * the static singletons of the listed classes are cleared so no state carries over, and after a
 * server test the sync service is destroyed before the server stops.
 */
package com.android.email.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.android.email.MessagingController;
import com.android.email.R;
import com.android.email.activity.setup.AccountSetupBasics;
import com.android.email.repository.AccountDao;
import com.android.email.repository.DataTestSupport;
import com.android.email.repository.MailboxDao;
import com.android.email.repository.MessageDao;
import com.android.email.service.ImapPopService;
import com.android.email.service.observer.ImapPopAccountDaoObserver;
import com.android.emailcommon.provider.AccountBean;
import com.android.emailcommon.provider.Conversation;
import com.android.emailcommon.provider.HostAuthBean;
import com.android.emailcommon.provider.MailboxBean;
import com.android.emailcommon.provider.MessageBean;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends DataTestSupport {
    /**
     * account, inbox and work are set by createAccount().
     */
    private AccountBean account;
    private MailboxBean inbox;
    private MailboxBean work;
    /**
     * Null until serverUser() first runs; stopMail() tears down only when it is set.
     */
    private GreenMail mail;
    /**
     * Set by the first imapAccount() of a test, already started.
     */
    private ServiceController<ImapPopService> syncService;

    /**
     * For each listed class, nulls every static, non-final reference field; for most classes only
     * when its type is the class itself, for MessageLoader any such field except its
     * DatabaseObserver one.
     */
    @Before
    public void resetScreenSingletons() throws Exception {
        for (Class<?> clazz : new Class<?>[] {MessageDao.class, MessageLoader.class,
                com.android.email.Controller.class, com.android.email.RefreshManager.class,
                com.android.email.Preferences.class, MessagingController.class}) {
            for (Field field : clazz.getDeclaredFields()) {
                // && binds tighter than ||, so the last part reads: the field's type is the class,
                // or the class is MessageLoader and the type is not DatabaseObserver.
                if (Modifier.isStatic(field.getModifiers()) && !field.getType().isPrimitive()
                        && !Modifier.isFinal(field.getModifiers())
                        && (field.getType() == clazz || clazz == MessageLoader.class
                        && field.getType() != com.android.email.database.DatabaseObserver.class)) {
                    // Needed because the singleton fields are private.
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** Binds the sync service in process, as the system would for the app. */
    private ServiceController<ImapPopService> bindSyncService() {
        // The binder from onBind is registered for the app's bind action, limited to its package,
        // so the app's bindService reaches this in-process service. The controller is returned
        // created but not started.
        Intent intent = new Intent(context, ImapPopService.class);
        ServiceController<ImapPopService> controller =
                Robolectric.buildService(ImapPopService.class, intent).create();
        ImapPopService service = controller.get();
        shadowOf((android.app.Application) context).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.eldaren.email.IMAPPOP_SERVICE_INTENT").setPackage(context.getPackageName()),
                new ComponentName(context, ImapPopService.class), service.onBind(intent));
        return controller;
    }

    @After
    public void stopMail() {
        // Only tests that went through serverUser() started the server and the sync service.
        if (mail != null) {
            syncService.destroy();
            // Waits, up to waitFor's 10 seconds, for the service's static instance to clear, so
            // the server is not stopped under a service still shutting down.
            waitFor(() -> ImapPopService.getInstance() == null);
            mail.stop();
        }
    }

    /** A GreenMail IMAP user with the given messages in its inbox. */
    private GreenMailUser serverUser(String login, String... subjects) throws Exception {
        // One IMAP-only server per test, shared by every user; messages are delivered straight
        // into mailboxes, so no SMTP is needed.
        if (mail == null) {
            mail = new GreenMail(ServerSetup.dynamicPort(new ServerSetup[] {ServerSetup.IMAP}));
            mail.start();
        }
        // The login doubles as the address's local part; the password matches the one
        // imapAccount() sets.
        GreenMailUser user = mail.setUser(login + "@mail.test", login, "pw");
        for (String subject : subjects) {
            deliver(user, subject);
        }
        return user;
    }

    /**
     * Builds a minimal MIME message: From and Subject headers, a blank line, then the subject
     * again as body, all with CRLF line ends.
     */
    private static void deliver(GreenMailUser user, String subject) throws Exception {
        user.deliver(GreenMailUtil.newMimeMessage("From: news@mail.test\r\nSubject: " + subject
                + "\r\n\r\n" + subject + "\r\n"));
    }

    /** An IMAP account of the GreenMail user, with the inbox that setup gives it; the sync runs. */
    private AccountBean imapAccount(GreenMailUser user, int flags) {
        // flags is passed through as is, for example FLAGS_SUPPORTS_SEARCH to enable server
        // search.
        AccountBean imap = new AccountBean();
        imap.mDisplayName = user.getLogin();
        imap.mEmailAddress = user.getEmail();
        imap.mFlags = flags;
        imap.mHostAuthRecv = new HostAuthBean();
        imap.mHostAuthRecv.setConnection("imap", "127.0.0.1", mail.getImap().getPort(), 0);
        imap.mHostAuthRecv.setLogin(user.getLogin(), "pw");
        AccountDao.getInstance(context).insertAccount(imap, true);
        // The inbox is made here, as account setup would, so the sync has a mailbox to fill.
        ImapPopAccountDaoObserver.createInbox(context, imap);
        // Only the first IMAP account of a test binds and starts the sync service; later accounts
        // use the same running service.
        if (syncService == null) {
            syncService = bindSyncService().startCommand(0, 1);
        }
        return imap;
    }

    /**
     * A local account with no receiving server; the bound service's controller is not kept, and
     * stopMail() does nothing since no server was started.
     */
    private void createAccount() throws Exception {
        bindSyncService();
        account = new AccountBean();
        account.mDisplayName = "Ann";
        account.mEmailAddress = "ann@mail.test";
        AccountDao.getInstance(context).saveAccount(account, false);
        inbox = mailbox(account, 0, "INBOX");
        work = mailbox(account, 1, "Work");
    }

    /**
     * Saves a fully loaded message with a fixed sender; the title key is derived from the subject,
     * and the timestamp sets list order, newest first, so 3000 lists above 2000.
     */
    private MessageBean message(MailboxBean mailbox, String subject, long time, boolean read,
            boolean starred) {
        MessageBean message = new MessageBean();
        message.mAccount = account;
        message.mMailbox = mailbox;
        message.mSubject = subject;
        message.mTitleKey = MessageBean.getTitleKey(subject);
        message.mFrom = "bob@mail.test";
        message.mTimeStamp = time;
        message.mFlagRead = read;
        message.mFlagFavorite = starred;
        message.mFlagLoaded = MessageBean.FLAG_LOADED_COMPLETE;
        MessageDao.getInstance(context, false).saveMessage(message, false);
        return message;
    }

    /**
     * Polls until the value is non-null and not Boolean.FALSE, or until 10 seconds pass, draining
     * the main looper and sleeping 20 ms between tries. The last value is returned even on
     * timeout, so callers assert afterwards; a supplier of an Intent stops as soon as it is
     * non-null.
     */
    static <T> T waitFor(Supplier<T> condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            T value = condition.get();
            if ((value != null && !Boolean.FALSE.equals(value)) || System.currentTimeMillis() > end) {
                return value;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Welcome as the launcher starts it; returns what it opened. */
    private Intent launchWelcome() {
        // Built with no intent; returns the first activity Welcome starts, or null after waitFor's
        // timeout.
        Activity welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        return waitFor(() -> shadowOf(welcome).getNextStartedActivity());
    }

    private EmailActivity openMainScreen() {
        // The assertion fails if Welcome chose another screen; the main screen is then built from
        // that same intent.
        Intent intent = launchWelcome();
        assertEquals(EmailActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(EmailActivity.class, intent).setup().get();
    }

    /**
     * Whatever fragment sits in the container, cast to the list fragment.
     */
    private static EmailMessageListFragment list(EmailActivity activity) {
        return (EmailMessageListFragment) activity.getFragmentManager()
                .findFragmentById(R.id.fragment_container);
    }

    /**
     * Subjects in the adapter's order, which is the order shown.
     */
    private static List<String> shownSubjects(EmailActivity activity) {
        EmailMessageListFragment fragment = list(activity);
        List<String> subjects = new ArrayList<String>();
        for (int i = 0; i < fragment.adapter.getCount(); i++) {
            subjects.add(((MessageBean) fragment.adapter.getItem(i)).mSubject);
        }
        return subjects;
    }

    /**
     * Waits for the exact list, then returns the current one, so a timeout shows the actual
     * subjects in the caller's assertion.
     */
    private static List<String> waitForSubjects(EmailActivity activity, String... expected) {
        List<String> wanted = java.util.Arrays.asList(expected);
        waitFor(() -> shownSubjects(activity).equals(wanted));
        return shownSubjects(activity);
    }

    /**
     * Reads the row again from the database, since the bean in memory is not updated by the
     * screen.
     */
    private MessageBean reread(MessageBean message) {
        return (MessageBean) MessageDao.getInstance(context, false).queryById(message.mId);
    }

    @Test
    public void noAccountOpensAccountSetup() {
        Intent intent = launchWelcome();
        assertEquals(AccountSetupBasics.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void accountWithMessagesOpensTheListShowingThem() throws Exception {
        createAccount();
        message(inbox, "Lunch on Friday", 2000, false, false);
        message(inbox, "Quarterly report", 3000, true, false);
        message(work, "Build is green", 4000, false, false);

        EmailActivity activity = openMainScreen();

        assertEquals(java.util.Arrays.asList("Quarterly report", "Lunch on Friday"),
                waitForSubjects(activity, "Quarterly report", "Lunch on Friday"));
        assertEquals("INBOX", activity.getActionBarController().getTitle());
    }

    @Test
    public void choosingAnotherMailboxInTheMenuShowsItsMessages() throws Exception {
        createAccount();
        message(inbox, "Lunch on Friday", 2000, false, false);
        message(work, "Build is green", 4000, false, false);
        EmailActivity activity = openMainScreen();
        waitForSubjects(activity, "Lunch on Friday");

        // The primary icon opens the drawer; its list mixes mailbox rows with other rows, so the
        // Work mailbox's position is searched for. If no row matches, position stays -1.
        activity.getActionBarController().handleAction(R.id.primary_icon);
        ListView menu = findMenuList(activity);
        int position = -1;
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            Object row = menu.getAdapter().getItem(i);
            if (row instanceof MailboxDao.SortedMailbox
                    && ((MailboxDao.SortedMailbox) row).getId() == work.mId) {
                position = i;
            }
        }
        menu.performItemClick(null, position, position);

        assertEquals(java.util.Arrays.asList("Build is green"),
                waitForSubjects(activity, "Build is green"));
        assertEquals(work.mId, activity.currentMailboxId);
        assertFalse(activity.isDrawerOpen());
    }

    /**
     * The drawer's list is taken as the first child of the sliding menu frame.
     */
    private static ListView findMenuList(EmailActivity activity) {
        return (ListView) ((android.view.ViewGroup) activity.findViewById(R.id.slidingmenu_frame))
                .getChildAt(0);
    }

    @Test
    public void batchMarkReadChangesTheDatabase() throws Exception {
        createAccount();
        MessageBean lunch = message(inbox, "Lunch on Friday", 2000, false, false);
        MessageBean report = message(inbox, "Quarterly report", 3000, false, false);
        EmailActivity activity = openMainScreen();
        waitForSubjects(activity, "Quarterly report", "Lunch on Friday");
        ListView listView = list(activity).getListView();
        // Header views come first in the list, so the first message row's position is offset by
        // their count.
        int first = listView.getHeaderViewsCount();

        View row = listView.getChildAt(first);
        listView.getOnItemLongClickListener().onItemLongClick(listView, row, first, first);
        ShadowLooper.idleMainLooper();
        shadowOf(activity).clickMenuItem(R.id.mark_read);

        waitFor(() -> reread(report).mFlagRead);
        assertTrue(reread(report).mFlagRead);
        assertFalse(reread(lunch).mFlagRead);
    }

    @Test
    public void swipeDeleteChangesTheDatabase() throws Exception {
        createAccount();
        MailboxBean trash = mailbox(account, 6, "Trash");
        message(inbox, "Lunch on Friday", 2000, false, false);
        MessageBean report = message(inbox, "Quarterly report", 3000, false, false);
        EmailActivity activity = openMainScreen();
        waitForSubjects(activity, "Quarterly report", "Lunch on Friday");
        ListView listView = list(activity).getListView();
        MessageListItem row = (MessageListItem) listView.getChildAt(listView.getHeaderViewsCount());

        int[] at = new int[2];
        row.getLocationOnScreen(at);
        float y = at[1] + row.getHeight() / 2f;
        float x = at[0] + row.getWidth() - 10;
        long now = SystemClock.uptimeMillis();
        listView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            listView.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 10,
                    MotionEvent.ACTION_MOVE, x - step * row.getWidth() / 12f, y, 0));
        }
        listView.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP,
                x - 10 * row.getWidth() / 12f, y, 0));
        waitFor(() -> list(activity).hasSelection());
        row.findViewById(R.id.message_list_item_delete).performClick();

        waitFor(() -> reread(report).getMailboxId() == trash.mId);
        assertEquals(trash.mId, reread(report).getMailboxId());
        assertEquals(java.util.Arrays.asList("Lunch on Friday"),
                waitForSubjects(activity, "Lunch on Friday"));
    }

    @Test
    public void localSearchFindsAMessageBySubject() throws Exception {
        createAccount();
        message(inbox, "Lunch on Friday", 2000, false, false);
        message(inbox, "Quarterly report", 3000, false, false);
        EmailActivity activity = openMainScreen();
        waitForSubjects(activity, "Quarterly report", "Lunch on Friday");

        ListView listView = list(activity).getListView();
        ((View) listView.findViewById(R.id.search_hint).getParent()).performClick();
        activity.getActionBarController().searchBox.setText("quarterly");

        EmailMessageListFragment fragment = list(activity);
        waitFor(() -> fragment.searchAdapter.getCount() > 0);
        assertEquals(1, fragment.searchAdapter.getCount());
        assertEquals("Quarterly report",
                ((Conversation) fragment.searchAdapter.getItem(0)).getFirstMessage().mSubject);
    }

    @Test
    public void starredCategoryShowsOnlyStarredMessages() throws Exception {
        createAccount();
        message(inbox, "Lunch on Friday", 2000, false, true);
        message(inbox, "Quarterly report", 3000, false, false);
        EmailActivity activity = openMainScreen();
        waitForSubjects(activity, "Quarterly report", "Lunch on Friday");

        activity.getActionBarController().handleAction(R.id.title);
        ListView categories = (ListView) activity.findViewById(R.id.actionbar_dropdown_list);
        categories.performItemClick(null, 2, 2);

        assertEquals(EmailActivity$ListCategory.STAR_LIST, activity.currentListCategory);
        assertEquals(java.util.Arrays.asList("Lunch on Friday"),
                waitForSubjects(activity, "Lunch on Friday"));
    }

    @Test
    public void shakeMarksTheVisibleUnreadMessagesRead() throws Exception {
        createAccount();
        MessageBean lunch = message(inbox, "Lunch on Friday", 2000, false, false);
        MessageBean report = message(inbox, "Quarterly report", 3000, false, false);
        MessageBean build = message(work, "Build is green", 4000, false, false);
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        EmailActivity activity = openMainScreen();
        waitForSubjects(activity, "Quarterly report", "Lunch on Friday");

        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {0, 0, 9}).build());
        Thread.sleep(150);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {40, 30, 9}).build());
        android.app.DialogFragment dialog = waitFor(() -> (android.app.DialogFragment)
                activity.getFragmentManager().findFragmentByTag("ShakeConfirmDialog"));
        dialog.getDialog().findViewById(R.id.positiveButton).performClick();

        waitFor(() -> {
            // Runs 100 ms of looper time each pass so delayed posts can run as well.
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            return reread(report).mFlagRead && reread(lunch).mFlagRead;
        });
        assertTrue(reread(report).mFlagRead);
        assertTrue(reread(lunch).mFlagRead);
        assertFalse(reread(build).mFlagRead);
    }

    @Test
    public void failedSyncShowsTheErrorBannerWithTheAccount() throws Exception {
        createAccount();
        message(inbox, "Lunch on Friday", 2000, false, false);
        EmailActivity activity = openMainScreen();

        waitFor(() -> activity.getBannerController().isShown());
        assertTrue(activity.getBannerController().isShown());
        android.widget.TextView banner = (android.widget.TextView) activity.findViewById(R.id.error_message);
        assertTrue(banner.getText().toString().endsWith("(Ann)"));
    }

    @Test
    public void deselectingKeepsAnAccountWithOtherSelectedMessages() throws Exception {
        createAccount();
        message(inbox, "Lunch on Friday", 2000, false, false);
        message(inbox, "Quarterly report", 3000, false, false);
        EmailActivity activity = openMainScreen();
        waitForSubjects(activity, "Quarterly report", "Lunch on Friday");
        com.android.email.activity.message.adapter.MessagesAdapter adapter = list(activity).adapter;

        adapter.toggleSelection(0);
        adapter.toggleSelection(1);
        adapter.toggleSelection(0);

        assertEquals(java.util.Collections.singleton(account.mId), adapter.getSelectedAccountIds());
        adapter.toggleSelection(1);
        assertTrue(adapter.getSelectedAccountIds().isEmpty());
    }

    @Test
    public void observerFollowsMovesAndIgnoresOtherMailboxes() throws Exception {
        createAccount();
        MessageBean lunch = message(inbox, "Lunch on Friday", 2000, false, false);
        com.android.email.activity.observers.MessageObserver observer =
                new com.android.email.activity.observers.MessageObserver(context, null, inbox.mId,
                        EmailActivity$ListCategory.UNREAD_LIST);
        observer.setMessages(new ArrayList(java.util.Arrays.asList(lunch)));
        MessageDao.registerObserverOnSingletons(observer);

        message(work, "Build is green", 4000, false, false);
        MessageBean report = message(inbox, "Quarterly report", 3000, false, false);
        assertEquals(2, observer.getCount());
        MessageDao.getInstance(context, true).updateColumn(report.mId, "flagRead", true);
        assertEquals(1, observer.getCount());
        MessageDao.getInstance(context, true).updateColumn(lunch.mId, "mailboxKey", work.mId);
        assertEquals(0, observer.getCount());
        // Unregistered so the DAO singletons do not keep calling it after the test.
        MessageDao.unregisterObserverOnSingletons(observer);
    }

    @Test
    public void tappingARowOpensItsConversation() throws Exception {
        createAccount();
        message(inbox, "Lunch on Friday", 2000, false, false);
        EmailActivity activity = openMainScreen();
        waitForSubjects(activity, "Lunch on Friday");
        ListView listView = list(activity).getListView();
        int first = listView.getHeaderViewsCount();

        listView.performItemClick(listView.getChildAt(first), first, first);

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConversationMessageActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void loadMoreFooterBringsTheNextMessagesAtTheFirstTap() throws Exception {
        GreenMailUser ann = serverUser("ann");
        for (int i = 1; i <= 28; i++) {
            deliver(ann, "Digest " + i);
        }
        imapAccount(ann, 0);
        EmailActivity activity = openMainScreen();
        EmailMessageListFragment fragment = list(activity);
        waitFor(() -> shownSubjects(activity).size() == 25
                && !fragment.refreshManager.isMailboxRefreshing(fragment.getMailboxId()));
        ListView listView = fragment.getListView();

        // The footer is the list's last position; one tap must bring in the remaining 3.
        listView.performItemClick(fragment.footHolder.footerView, listView.getCount() - 1, 0);

        waitFor(() -> shownSubjects(activity).size() == 28);
        assertEquals(28, shownSubjects(activity).size());
    }

    /** A finger drag down from the top of the list. */
    private static void pull(EmailActivity activity) {
        View pull = list(activity).getView().findViewById(R.id.pull_refresh_list);
        long now = SystemClock.uptimeMillis();
        float x = pull.getWidth() / 2f;
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 40, 0));
        for (int step = 1; step <= 20; step++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 15,
                    MotionEvent.ACTION_MOVE, x, 40 + step * 30, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 320, MotionEvent.ACTION_UP, x, 640, 0));
    }

    @Test
    public void pullOnTheCombinedViewRefreshesEveryInboxAndEnds() throws Exception {
        imapAccount(serverUser("ann", "Garden party"), 0);
        imapAccount(serverUser("bob", "Late memo"), 0);
        EmailActivity activity = openMainScreen();
        assertEquals(EmailActivity.COMBINED_MAILBOX_ID, activity.currentMailboxId);

        pull(activity);

        PullToRefreshListView pull = list(activity).getView().findViewById(R.id.pull_refresh_list);
        waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return shownSubjects(activity).size() == 2 && !pull.isRefreshing();
        });
        assertTrue(shownSubjects(activity).containsAll(java.util.Arrays.asList("Garden party", "Late memo")));
        assertFalse(pull.isRefreshing());
    }

    @Test
    public void serverSearchListsTheServersMatchesUnderTheLocalOnes() throws Exception {
        imapAccount(serverUser("ann", "Budget plan", "Lunch"), AccountBean.FLAGS_SUPPORTS_SEARCH);
        EmailActivity activity = openMainScreen();
        EmailMessageListFragment fragment = list(activity);
        ((View) fragment.getListView().findViewById(R.id.search_hint).getParent()).performClick();
        activity.getActionBarController().searchBox.setText("budget");
        ListView searchList = fragment.getSearchListView();
        assertEquals(1, searchList.getFooterViewsCount());

        searchList.performItemClick(fragment.searchFootHolder.footerView, searchList.getCount() - 1, 0);

        List<String> remote = new ArrayList<String>();
        waitFor(() -> {
            remote.clear();
            for (int i = 0; i < fragment.searchAdapter.getCount(); i++) {
                Conversation row = (Conversation) fragment.searchAdapter.getItem(i);
                // Local results and expanded rows are skipped, so only remote conversation rows
                // are collected.
                if (!fragment.searchAdapter.isLocalResult(i) && !row.expanded) {
                    remote.add(row.getFirstMessage().mSubject);
                }
            }
            return !remote.isEmpty();
        });
        assertEquals(java.util.Arrays.asList("Budget plan"), remote);
    }

    @Test
    public void batchTitleFollowsTheTapsAndTheBarComesBackAfterBatchAndSearch() throws Exception {
        createAccount();
        message(inbox, "Lunch on Friday", 2000, false, false);
        message(inbox, "Quarterly report", 3000, false, false);
        EmailActivity activity = openMainScreen();
        waitForSubjects(activity, "Quarterly report", "Lunch on Friday");
        ListView listView = list(activity).getListView();
        int first = listView.getHeaderViewsCount();
        listView.getOnItemLongClickListener().onItemLongClick(listView, listView.getChildAt(first), first, first);

        listView.performItemClick(listView.getChildAt(first + 1), first + 1, first + 1);
        assertEquals(MessageFormat.format(activity.getString(R.string.selected_number), 2),
                activity.getActionBarController().getTitle());
        activity.onBackPressed();
        View menuButton = activity.getActionBar().getCustomView().findViewById(R.id.primary);
        assertEquals(View.VISIBLE, menuButton.getVisibility());
        assertEquals("INBOX", activity.getActionBarController().getTitle());

        ((View) listView.findViewById(R.id.search_hint).getParent()).performClick();
        activity.onBackPressed();
        assertEquals(View.VISIBLE, menuButton.getVisibility());
        assertEquals("INBOX", activity.getActionBarController().getTitle());
    }

    @Test
    public void onlyTheShownMailboxsMessagesJoinItsList() throws Exception {
        createAccount();
        message(inbox, "Lunch on Friday", 2000, false, false);
        EmailActivity activity = openMainScreen();
        waitForSubjects(activity, "Lunch on Friday");

        MailboxBean trash = mailbox(account, 6, "Trash");
        message(trash, "Old newsletter", 1000, false, false);
        message(inbox, "Quarterly report", 3000, false, false);

        assertEquals(java.util.Arrays.asList("Quarterly report", "Lunch on Friday"),
                waitForSubjects(activity, "Quarterly report", "Lunch on Friday"));
    }

    /**
     * Ids of the drawer's mailbox rows only, skipping other row kinds.
     */
    private static List<Long> menuMailboxIds(EmailActivity activity) {
        ListView menu = findMenuList(activity);
        List<Long> ids = new ArrayList<Long>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (menu.getAdapter().getItem(i) instanceof MailboxDao.SortedMailbox) {
                ids.add(((MailboxDao.SortedMailbox) menu.getAdapter().getItem(i)).getId());
            }
        }
        return ids;
    }

    @Test
    public void menuListsDraftsAndFollowsMailboxInsertsAndDeletes() throws Exception {
        createAccount();
        MailboxBean drafts = mailbox(account, 3, "Drafts");
        EmailActivity activity = openMainScreen();
        assertTrue(menuMailboxIds(activity).contains(drafts.mId));

        MailboxBean archive = mailbox(account, 1, "Archive");
        waitFor(() -> menuMailboxIds(activity).contains(archive.mId));
        assertTrue(menuMailboxIds(activity).contains(archive.mId));
        MailboxDao.getInstance(context).deleteBean(archive);
        waitFor(() -> !menuMailboxIds(activity).contains(archive.mId));
        assertFalse(menuMailboxIds(activity).contains(archive.mId));
    }

    @Test
    public void batchEditEndsAfterTheActionBarStateIsRestored() throws Exception {
        createAccount();
        message(inbox, "Lunch on Friday", 2000, false, false);
        EmailActivity activity = openMainScreen();
        waitForSubjects(activity, "Lunch on Friday");
        ListView listView = list(activity).getListView();
        int first = listView.getHeaderViewsCount();
        listView.getOnItemLongClickListener().onItemLongClick(listView, listView.getChildAt(first), first, first);
        android.os.Bundle state = new android.os.Bundle();
        activity.getActionBarController().saveState(state);

        EmailActivity again = openMainScreen();
        waitForSubjects(again, "Lunch on Friday");
        again.getActionBarController().restoreState(state);
        listView = list(again).getListView();
        listView.getOnItemLongClickListener().onItemLongClick(listView, listView.getChildAt(first), first, first);
        again.onBackPressed();

        assertFalse(list(again).isBatchEditing());
        assertEquals("INBOX", again.getActionBarController().getTitle());
    }

    @Test
    public void searchHeaderAndLoadMoreFooterAreAddedToTheListRebuiltByAConfigurationChange() throws Exception {
        createAccount();
        message(inbox, "Lunch on Friday", 2000, false, false);
        org.robolectric.android.controller.ActivityController<EmailActivity> screen =
                Robolectric.buildActivity(EmailActivity.class, launchWelcome()).setup();
        waitForSubjects(screen.get(), "Lunch on Friday");
        EmailMessageListFragment fragment = list(screen.get());
        int headers = fragment.getListView().getHeaderViewsCount();
        int footers = fragment.getListView().getFooterViewsCount();

        screen.recreate();
        fragment.setListCategory(EmailActivity$ListCategory.ALL_LIST);

        assertEquals(headers, fragment.getListView().getHeaderViewsCount());
        assertEquals(footers, fragment.getListView().getFooterViewsCount());
    }

    /**
     * A conversation built in memory from one message, with no database involved.
     */
    private static Conversation conversation(long id, String subject) {
        MessageBean message = new MessageBean();
        message.mId = id;
        message.mSubject = subject;
        message.mTitleKey = MessageBean.getTitleKey(subject);
        return new Conversation(message);
    }

    @Test
    public void retainAllKeepsTheIdsOfTheRetainedConversationsOnly() {
        SortedConversationList list = new SortedConversationList();
        Conversation report = conversation(2, "Quarterly report");
        list.add(conversation(1, "Lunch on Friday"));
        list.add(report);

        list.retainAll(java.util.Arrays.asList(report, conversation(3, "Garden party")));

        assertFalse(list.containsMessage(1L));
        assertTrue(list.containsMessage(2L));
        assertFalse(list.containsMessage(3L));
    }
}
