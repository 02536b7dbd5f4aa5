/*
 * Starts mailbox syncs, loads of older messages, mailbox list syncs and paged server searches
 * through the Controller, and keeps their state for the screens. Each refresh is marked in
 * refreshingMailboxes or refreshingMailboxLists before the Controller is called. A second request
 * for the same mailbox or account is therefore refused until RefreshManager$ControllerResult
 * clears the entry when the result comes. The search state goes from VIRGIN to LOADING, then to
 * ERROR, WAITING or NOMORE once every asked account has answered. The state is not synchronised
 * and is meant for the main thread.
 */
package com.android.email;

import android.content.Context;

import com.android.email.repository.AccountDao;
import com.android.email.repository.MailboxDao;
import com.android.emailcommon.provider.AccountBean;
import com.android.emailcommon.provider.MailboxBean;
import com.android.emailcommon.service.SearchParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Starts the refreshes the screens ask for and keeps their state from the services' results:
 * which mailboxes and mailbox lists are refreshing, when each mailbox was last refreshed, and how
 * far the server search has paged. Used on the main thread.
 */
public class RefreshManager {
    /** A message list older than this is refreshed when shown. */
    static final long STALE_MILLIS = 5 * 60 * 1000L;
    /** Matches per mailbox in one page of the server search. */
    static final int SEARCH_PAGE = 10;

    private static RefreshManager instance;

    private final Context context;
    private final Controller controller;
    private final ArrayList<RefreshManager$Listener> listeners = new ArrayList<RefreshManager$Listener>();
    private final ArrayList<RefreshManager$SearchListener> searchListeners =
            new ArrayList<RefreshManager$SearchListener>();
    /** Refreshing mailbox id to its account id. */
    final HashMap<Long, Long> refreshingMailboxes = new HashMap<Long, Long>();
    /**
     * Account ids whose mailbox list is syncing.
     */
    final HashSet<Long> refreshingMailboxLists = new HashSet<Long>();
    /**
     * Mailbox id to the wall-clock millis when its last refresh ended, whether it succeeded or
     * failed.
     */
    final HashMap<Long, Long> lastRefreshTime = new HashMap<Long, Long>();
    /**
     * Mailboxes whose last refresh ended with an error. startRefresh clears an entry when the
     * mailbox is refreshed again.
     */
    final HashSet<Long> failedMailboxes = new HashSet<Long>();

    RefreshManager$LoadMoreState searchState = RefreshManager$LoadMoreState.VIRGIN;
    private String searchQuery;
    /**
     * Start of the current page, counted in matches per mailbox. It grows by SEARCH_PAGE, so the
     * third page starts at 20.
     */
    private int searchOffset;
    /** Accounts whose search for the current page has not answered yet. */
    int pendingSearches;
    /**
     * Collected over the accounts of the current page: whether any failed, and whether any
     * reported the search not complete.
     */
    boolean searchFailed;
    boolean searchHasMore;

    private RefreshManager(Context context) {
        // The application context is held, so this singleton keeps no activity alive.
        this.context = context.getApplicationContext();
        controller = Controller.getInstance(this.context);
        controller.addResultCallback(new RefreshManager$ControllerResult(this));
    }

    public static synchronized RefreshManager getInstance(Context context) {
        if (instance == null) {
            instance = new RefreshManager(context);
        }
        return instance;
    }

    public void registerListener(RefreshManager$Listener listener) {
        // Duplicate registrations are ignored, so each listener is told once per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(RefreshManager$Listener listener) {
        listeners.remove(listener);
    }

    public void registerSearchListener(RefreshManager$SearchListener listener) {
        if (!searchListeners.contains(listener)) {
            searchListeners.add(listener);
        }
    }

    public void unregisterSearchListener(RefreshManager$SearchListener listener) {
        searchListeners.remove(listener);
    }

    public boolean isMailboxRefreshing(long mailboxId) {
        return refreshingMailboxes.containsKey(mailboxId);
    }

    public boolean isRefreshing(long mailboxId) {
        return isMailboxRefreshing(mailboxId);
    }

    public boolean isMessageListStale(long mailboxId) {
        Long last = lastRefreshTime.get(mailboxId);
        // A mailbox with no recorded time is stale. A refresh that ended 6 minutes ago gives
        // 360000 > 300000, so it is stale too.
        return last == null || System.currentTimeMillis() - last > STALE_MILLIS;
    }

    /** Syncs the mailbox's messages; false if it is already refreshing. */
    public boolean refreshMessageList(long accountId, long mailboxId, boolean userRequest) {
        // Refused while the mailbox is refreshing for either reason, so this and refreshMailbox
        // never run together on one mailbox.
        if (!startRefresh(accountId, mailboxId)) {
            return false;
        }
        controller.updateMailbox(accountId, mailboxId, userRequest);
        return true;
    }

    /** Loads more of the mailbox's older messages; false if it is already refreshing. */
    public boolean refreshMailbox(long accountId, long mailboxId) {
        if (!startRefresh(accountId, mailboxId)) {
            return false;
        }
        controller.loadMoreMessages(accountId, mailboxId);
        return true;
    }

    public boolean refreshMailboxList(long accountId) {
        // HashSet.add returns false when the account's list is already syncing, which refuses the
        // request. A mailbox id of -1 tells listeners this is a list refresh.
        if (!refreshingMailboxLists.add(accountId)) {
            return false;
        }
        notifyRefreshStart(accountId, -1);
        controller.updateMailboxList(accountId);
        return true;
    }

    /** Refreshes the inbox of every account. */
    public void refreshAll() {
        // Each account's mailbox of type 0 is refreshed as a user request. Accounts without one
        // are skipped, and a mailbox already refreshing is refused by refreshMessageList.
        for (AccountBean account : AccountDao.getInstance(context).loadAll(false)) {
            MailboxBean inbox = MailboxDao.getInstance(context).findByAccountAndType(account, 0);
            if (inbox != null) {
                refreshMessageList(account.mId, inbox.mId, true);
            }
        }
    }

    private boolean startRefresh(long accountId, long mailboxId) {
        if (isMailboxRefreshing(mailboxId)) {
            return false;
        }
        // The mark is set before listeners are told, so a listener sees isMailboxRefreshing as
        // true. The old failure is dropped so that getLoadMoreState no longer reports ERROR.
        refreshingMailboxes.put(mailboxId, accountId);
        failedMailboxes.remove(mailboxId);
        notifyRefreshStart(accountId, mailboxId);
        return true;
    }

    private void notifyRefreshStart(long accountId, long mailboxId) {
        // Listeners are walked over a copy, so one can unregister itself inside its callback
        // without a ConcurrentModificationException.
        for (RefreshManager$Listener listener : new ArrayList<RefreshManager$Listener>(listeners)) {
            listener.onRefreshStart(accountId, mailboxId);
        }
    }

    void notifyRefreshStatusChanged(long accountId, long mailboxId) {
        for (RefreshManager$Listener listener : new ArrayList<RefreshManager$Listener>(listeners)) {
            listener.onRefreshStatusChanged(accountId, mailboxId);
        }
    }

    public RefreshManager$LoadMoreState getLoadMoreState(long mailboxId) {
        // A mailbox's state is LOADING while it refreshes, ERROR after a failed refresh, and
        // otherwise WAITING. It is never VIRGIN or NOMORE.
        if (isMailboxRefreshing(mailboxId)) {
            return RefreshManager$LoadMoreState.LOADING;
        }
        return failedMailboxes.contains(mailboxId) ? RefreshManager$LoadMoreState.ERROR
                : RefreshManager$LoadMoreState.WAITING;
    }

    /** The state of the server search. */
    public RefreshManager$LoadMoreState getLoadMoreState() {
        return searchState;
    }

    public void resetSearch() {
        // With no query left, a later retrySearch or continueSearch ends at NOMORE without asking
        // any server.
        searchQuery = null;
        searchOffset = 0;
        setSearchState(RefreshManager$LoadMoreState.VIRGIN);
    }

    /** Searches the servers of every account that can, for the first page of matches. */
    public void startSearch(String query) {
        searchQuery = query;
        searchOffset = 0;
        runSearch();
    }

    /** Asks again for the page that failed. */
    public void retrySearch() {
        // searchOffset is kept as it is, so the same page is asked for again.
        runSearch();
    }

    public void continueSearch() {
        searchOffset += SEARCH_PAGE;
        runSearch();
    }

    private void runSearch() {
        ArrayList<AccountBean> accounts = new ArrayList<AccountBean>();
        for (AccountBean account : AccountDao.getInstance(context).loadAll(true)) {
            if (account.supportsServerSearch()) {
                accounts.add(account);
            }
        }
        // With no query, or no account that can search its server, the state becomes NOMORE. No
        // Controller call is made and pendingSearches is left as it was.
        if (searchQuery == null || accounts.isEmpty()) {
            setSearchState(RefreshManager$LoadMoreState.NOMORE);
            return;
        }
        // One answer is expected per account. RefreshManager$ControllerResult counts them down and
        // sets the final state at zero.
        pendingSearches = accounts.size();
        searchFailed = false;
        searchHasMore = false;
        // LOADING is set before any request goes out.
        setSearchState(RefreshManager$LoadMoreState.LOADING);
        for (AccountBean account : accounts) {
            // Every account gets its own SearchParams with the same query, offset and limit. After
            // two continueSearch calls, for example, the offset is 20 and the limit 10.
            SearchParams params = new SearchParams(-1, searchQuery, 0);
            params.mOffset = searchOffset;
            params.mLimit = SEARCH_PAGE;
            controller.searchMessages(account.mId, params);
        }
    }

    void setSearchState(RefreshManager$LoadMoreState state) {
        // Listeners are told even when the state is unchanged, and they read it back through
        // getLoadMoreState().
        searchState = state;
        for (RefreshManager$SearchListener listener :
                new ArrayList<RefreshManager$SearchListener>(searchListeners)) {
            listener.onSearchUpdated();
        }
    }
}
