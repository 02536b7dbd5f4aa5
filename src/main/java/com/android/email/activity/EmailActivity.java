/*
 * Shows the messages of one mailbox, or of all inboxes together, in a list fragment beside a
 * sliding menu fragment of accounts and mailboxes. The starting account, mailbox and message come
 * from the intent extras that the create*Intent methods set. A MessageObserver registered on the
 * message DAO singletons holds the loaded messages, and showMessages gives the list the subset for
 * the current category. Choosing a mailbox replaces that observer and reopens the list. Controller
 * results and mailbox changes arrive through inner callback objects that are registered in
 * onCreate and removed in onDestroy. Action bar clicks are routed by onAction.
 */
package com.android.email.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.email.Controller;
import com.android.email.R;
import com.android.email.RefreshManager;
import com.android.email.activity.menu.SlidingMenuTreeFragment;
import com.android.email.activity.message.adapter.ActionbarSpinnerAdapter;
import com.android.email.activity.message.adapter.ActionbarSpinnerAdapter$MenuItem;
import com.android.email.activity.observers.AbstractMessageObserver;
import com.android.email.activity.observers.MessageObserver;
import com.android.email.repository.AccountDao;
import com.android.email.repository.MailboxDao;
import com.android.email.repository.MessageDao;
import com.android.emailcommon.provider.AccountBean;
import com.android.emailcommon.provider.MailboxBean;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.emailcommon.utility.IntentUtilities;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The main screen: the message list of one mailbox or of the combined inboxes, with the sliding
 * account and mailbox menu, the All / Unread / Starred categories (the title opens them), the
 * action bar and a banner for sync errors.
 */
public class EmailActivity extends Activity implements
        MessageListFragment.ActionBarActionAccessInterface,
        ActionBarController.ActionBarActionCallback, MessageLoader.MessageLoaderCallback,
        AbstractMessageObserver.CALLBACK, AdapterView.OnItemClickListener {
    /**
     * findInbox maps any account id that is not a normal account to COMBINED_MAILBOX_ID.
     */
    static final long COMBINED_ACCOUNT_ID = AccountBean.ACCOUNT_ID_COMBINED_VIEW;
    /** The "mailbox" of the combined inboxes. */
    static final long COMBINED_MAILBOX_ID = -2;

    /** The folder type whose "loading" toast was shown last. */
    static long lastToastFolderType = -1;

    long lastErrorAccountId = -1;
    /** Shows the sync errors. */
    BannerController bannerController;
    AccountDao accountCache;
    /** The shown messages, kept in step with the database. */
    MessageObserver messageObserver;
    /** Which changed messages belong to the list: the same object as messageObserver. */
    MessageObserver messageFilter;
    /**
     * The category whose subset showMessages passes to the list.
     */
    EmailActivity$ListCategory currentListCategory = EmailActivity$ListCategory.ALL_LIST;
    SlidingMenu slidingMenu;
    /**
     * -1 means none is chosen. currentMailboxType is 0 when the mailbox is not found.
     */
    long currentAccountId = -1;
    long currentMailboxId = -1;
    int currentMailboxType;
    MessageLoader messageLoader;

    /**
     * Tracks the loader's async tasks so that onDestroy can cancel them all at once.
     */
    private final EmailAsyncTask.Tracker taskTracker = new EmailAsyncTask.Tracker();
    private ActionBarController actionBarController;
    private EmailMessageListFragment listFragment;
    private EmailActivity$MessageListFragmentCallback listCallback;
    SlidingMenuTreeFragment menuFragment;
    private EmailActivity$ControllerResult controllerResult;
    private EmailActivity$MailboxObserver mailboxObserver;
    private ActionbarSpinnerAdapter categoryAdapter;
    private View categoryDropdown;

    /**
     * onCreate reads back ACCOUNT_ID, MAILBOX_ID and MESSAGE_ID, and treats any missing extra as
     * -1.
     */
    public static Intent createIntent(Context context, long accountId) {
        Intent intent = IntentUtilities.createActivityIntent(context, EmailActivity.class);
        intent.putExtra("ACCOUNT_ID", accountId);
        return intent;
    }

    public static Intent createOpenMailboxIntent(Context context, long accountId, long mailboxId) {
        Intent intent = createIntent(context, accountId);
        intent.putExtra("MAILBOX_ID", mailboxId);
        return intent;
    }

    public static Intent createOpenMessageIntent(Context context, long accountId, long mailboxId,
            long messageId) {
        Intent intent = createOpenMailboxIntent(context, accountId, mailboxId);
        intent.putExtra("MESSAGE_ID", messageId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_activity);
        actionBarController = new ActionBarController(getActionBar(), this);
        actionBarController.setMode(ActionBarController.ActionbarMode.ACTIONBAR_MODE_NONE);
        actionBarController.setPrimaryBarVisible(true);
        // The banner height is passed in pixels, taken from a dimension resource.
        bannerController = new BannerController(this,
                UiUtilities.findViewOrThrow(this, R.id.error_layout),
                UiUtilities.findViewOrThrow(this, R.id.error_message),
                getResources().getDimensionPixelSize(R.dimen.error_message_height));
        slidingMenu = UiUtilities.findViewOrThrow(this, R.id.slidingmenumain);
        categoryDropdown = UiUtilities.findViewOrThrow(this, R.id.actionbar_dropdown_container);
        // A tap on the open dropdown's container closes the dropdown.
        categoryDropdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCategories(false);
            }
        });
        ListView categories = UiUtilities.findViewOrThrow(this, R.id.actionbar_dropdown_list);
        categoryAdapter = new ActionbarSpinnerAdapter(this);
        categories.setAdapter(categoryAdapter);
        categories.setOnItemClickListener(this);

        accountCache = AccountDao.getInstance(this);
        // Both message DAO instances exist before the observer registers, so it hears both.
        MessageDao.getInstance(this, false);
        messageLoader = new MessageLoader(this, taskTracker);
        messageLoader.setCallback(this);

        Bundle extras = getIntent().getExtras();
        // Missing extras become -1. With no mailbox given, findInbox picks one, and a non-normal
        // account id leads to the combined view.
        long accountId = extras == null ? -1 : extras.getLong("ACCOUNT_ID", -1);
        long mailboxId = extras == null ? -1 : extras.getLong("MAILBOX_ID", -1);
        long messageId = extras == null ? -1 : extras.getLong("MESSAGE_ID", -1);
        currentAccountId = accountId;
        currentMailboxId = mailboxId == -1 ? findInbox(accountId) : mailboxId;
        currentMailboxType = getMailboxType(currentMailboxId);
        // messageObserver is still null here, so createObserver has nothing to unregister.
        messageObserver = messageFilter = createObserver(currentMailboxId);

        // These callbacks refer to this activity. onDestroy removes them, and each add must keep
        // its matching removal there.
        controllerResult = new EmailActivity$ControllerResult(this);
        Controller.getInstance(this).addResultCallback(controllerResult);
        mailboxObserver = new EmailActivity$MailboxObserver(this);
        MailboxDao.getInstance(this).registerObserver(mailboxObserver);

        listCallback = new EmailActivity$MessageListFragmentCallback(this);
        // getListMode reads currentMailboxId, so it must run after that field is set above.
        listFragment = EmailMessageListFragment.newInstance(currentAccountId, currentMailboxId,
                getListMode(), listCallback);
        menuFragment = new SlidingMenuTreeFragment();
        menuFragment.setCallback(new EmailActivity$MenuTreeFragmentCallback(this));
        getFragmentManager().beginTransaction()
                .add(R.id.fragment_container, listFragment)
                .add(R.id.slidingmenu_frame, menuFragment)
                .commit();
        updateTitle();
        // A message named in the intent is opened as if it had been picked from the list.
        if (messageId != -1) {
            listCallback.onMessageSelected(messageId, accountId);
        }
    }

    @Override
    protected void onDestroy() {
        // Tasks started through the tracker are cancelled before the observers are removed.
        taskTracker.cancelAll();
        MessageDao.unregisterObserverOnSingletons(messageObserver);
        MailboxDao.getInstance(this).unregisterObserver(mailboxObserver);
        Controller.getInstance(this).removeResultCallback(controllerResult);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes one layer at a time, in this order: sliding menu, category dropdown, batch
        // edit, then search. Only when none is open does the activity take the default back
        // action.
        if (slidingMenu.isMenuShowing()) {
            slidingMenu.closeMenu();
        } else if (categoryDropdown.getVisibility() == View.VISIBLE) {
            showCategories(false);
        } else if (listFragment.isBatchEditing()) {
            listFragment.endBatchEdit();
        } else if (listFragment.isSearching()) {
            // isSearching tells whether a search is shown; this leaves it.
            listFragment.toggleActionDialog();
        } else {
            super.onBackPressed();
        }
    }

    /** An observer of the mailbox, or of every inbox for the combined view. */
    private MessageObserver createObserver(long mailboxId) {
        // The old observer is unregistered before the new one is registered, so one list is never
        // fed by two observers.
        if (messageObserver != null) {
            MessageDao.unregisterObserverOnSingletons(messageObserver);
        }
        MessageObserver observer = new MessageObserver(this, new Handler(), mailboxId,
                EmailActivity$ListCategory.ALL_LIST);
        // The combined view has no single mailbox, so the observer is given every id that
        // MessageLoader.getAllInboxIds returns.
        if (mailboxId == COMBINED_MAILBOX_ID) {
            observer.getMailboxIds().addAll(MessageLoader.getAllInboxIds(this));
        }
        observer.setCallback(this);
        MessageDao.registerObserverOnSingletons(observer);
        return observer;
    }

    private long findInbox(long accountId) {
        // Any id that is not a normal account opens the combined view.
        if (!AccountBean.isNormalAccount(accountId)) {
            return COMBINED_MAILBOX_ID;
        }
        // Only the id is set on this account object, which is all the lookup is given. A result of
        // -1 means the account has no mailbox of type 0.
        AccountBean account = new AccountBean();
        account.mId = accountId;
        MailboxBean inbox = MailboxDao.getInstance(this).findByAccountAndType(account, 0);
        return inbox == null ? -1 : inbox.mId;
    }

    private int getMailboxType(long mailboxId) {
        MailboxBean mailbox = (MailboxBean) MailboxDao.getInstance(this).queryById(mailboxId);
        return mailbox == null ? 0 : mailbox.mType;
    }

    /** The combined inboxes are listed in mode 1, a mailbox in mode 0. */
    private int getListMode() {
        // For example, COMBINED_MAILBOX_ID (-2) gives mode 1 and any other id gives mode 0.
        return currentMailboxId == COMBINED_MAILBOX_ID ? 1 : 0;
    }

    void selectAccount(long accountId) {
        long inbox = findInbox(accountId);
        currentAccountId = accountId;
        // An account whose folders are not synced yet has no inbox to show.
        if (inbox != -1) {
            selectMailbox(inbox);
        }
    }

    void selectMailbox(long mailboxId) {
        // The account follows the mailbox's own account, so picking another account's mailbox
        // switches accounts. An unknown id keeps the current account.
        MailboxBean mailbox = (MailboxBean) MailboxDao.getInstance(this).queryById(mailboxId);
        if (mailbox != null) {
            currentAccountId = mailbox.getAccountId();
        }
        currentMailboxId = mailboxId;
        currentMailboxType = getMailboxType(mailboxId);
        messageObserver = messageFilter = createObserver(mailboxId);
        // The new observer starts empty, so the old mailbox's messages are gone before the new
        // ones load.
        messageObserver.setMessages(new ArrayList());
        categoryAdapter.setSelectedIndex(0);
        // The list is reopened on the new account and mailbox before loading starts, so it loads
        // the new mailbox.
        listFragment.openMailbox(currentAccountId, mailboxId, getListMode(), listCallback);
        listFragment.startLoading();
        menuFragment.refresh();
        updateTitle();
    }

    void setListCategory(EmailActivity$ListCategory category) {
        currentListCategory = category;
        listFragment.setListCategory(category);
        showMessages();
    }

    /** Gives the list the messages of the current category. */
    void showMessages() {
        List messages;
        // UNREAD_LIST and STAR_LIST use the observer's filtered lists. Any other category,
        // ALL_LIST included, shows every message.
        if (currentListCategory == EmailActivity$ListCategory.UNREAD_LIST) {
            messages = messageObserver.getUnreadItems();
        } else if (currentListCategory == EmailActivity$ListCategory.STAR_LIST) {
            messages = messageObserver.getStarredItems();
        } else {
            messages = messageObserver.getMessages();
        }
        listFragment.setMessages(messages);
    }

    void updateTitle() {
        String title;
        // The combined view uses a fixed string. A mailbox that cannot be found gives an empty
        // title.
        if (currentMailboxId == COMBINED_MAILBOX_ID) {
            title = getString(R.string.mailbox_list_account_selector_combined_view);
        } else {
            MailboxBean mailbox = (MailboxBean) MailboxDao.getInstance(this)
                    .queryById(currentMailboxId);
            title = mailbox == null ? "" : mailbox.mDisplayName;
        }
        actionBarController.setTitle(title);
    }

    void refresh() {
        // The combined view refreshes every account through refreshAll. A single mailbox is
        // refreshed as a user request, which RefreshManager refuses while it is already
        // refreshing.
        if (currentMailboxId == COMBINED_MAILBOX_ID) {
            RefreshManager.getInstance(this).refreshAll();
        } else {
            RefreshManager.getInstance(this).refreshMessageList(currentAccountId,
                    currentMailboxId, true);
        }
    }

    private void showCategories(boolean show) {
        // GONE rather than INVISIBLE, so the hidden dropdown takes no space. The action bar icon
        // is toggled with it.
        categoryDropdown.setVisibility(show ? View.VISIBLE : View.GONE);
        actionBarController.toggleIcon();
    }

    boolean isDrawerOpen() {
        return slidingMenu.isMenuShowing();
    }

    BannerController getBannerController() {
        return bannerController;
    }

    @Override
    public ActionBarController getActionBarController() {
        return actionBarController;
    }

    @Override
    public boolean onAction(int which) {
        // The primary icon and the title are handled here and return true. The select-all checkbox
        // is passed on as the select_all menu action, and any other id goes to the list fragment,
        // whose answer is returned.
        if (which == R.id.primary_icon) {
            slidingMenu.toggle();
        } else if (which == R.id.title) {
            showCategories(categoryDropdown.getVisibility() != View.VISIBLE);
        } else if (which == R.id.select_all_checkbox) {
            return listFragment.handleMenuAction(R.id.select_all);
        } else {
            return listFragment.handleMenuAction(which);
        }
        return true;
    }

    /** A category was picked in the title's dropdown. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter item at the picked position supplies the category, and the dropdown is
        // closed before the list is refiltered.
        categoryAdapter.setSelectedIndex(position);
        showCategories(false);
        setListCategory(((ActionbarSpinnerAdapter$MenuItem) categoryAdapter.getItem(position))
                .listCategory);
    }

    @Override
    public void onMessagesLoaded(MailboxBean mailbox, List messages) {
        // The messages are stored in the observer first, because showMessages reads from it.
        messageObserver.setMessages(messages);
        showMessages();
    }

    @Override
    public void onLoaderResults(String searchKey, List uniqResults, List treeResults,
            List contactResults) {
        // A message found in the mailbox and again in the folder tree is listed once.
        Set local = new LinkedHashSet();
        // A null result list adds nothing. The LinkedHashSet keeps first-seen order, with mailbox
        // matches ahead of folder-tree matches.
        if (uniqResults != null) {
            local.addAll(uniqResults);
        }
        if (treeResults != null) {
            local.addAll(treeResults);
        }
        // Null contact results become an empty list.
        listFragment.updateSearchResults(new SortedConversationList(new ArrayList(local)),
                new SortedConversationList(contactResults != null ? contactResults
                        : new ArrayList()));
    }

    @Override
    public void onLoadComplete() {
        listFragment.onMessagesUpdated();
    }

    @Override
    public void onLoaderError(String errorReason) {
        // On a load error the list is emptied rather than left showing the old messages.
        messageObserver.setMessages(new ArrayList());
        showMessages();
    }

    /** The database changed the shown messages. */
    @Override
    public void onChanged() {
        // Each database change applies the current category again to the observer's messages.
        showMessages();
    }
}
