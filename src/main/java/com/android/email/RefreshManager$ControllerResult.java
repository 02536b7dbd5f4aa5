/*
 * Receives the Controller's progress reports for mailbox syncs, mailbox list syncs and server
 * searches. It turns each finished one into RefreshManager state and then tells that manager's
 * listeners. RefreshManager's constructor registers it, and it writes the manager's
 * package-private maps, sets and search counters directly.
 */
package com.android.email;

import com.android.emailcommon.mail.MessagingException;

import java.util.ArrayList;

/**
 * Keeps the RefreshManager's state from the services' results.
 */
class RefreshManager$ControllerResult extends Controller$Result {
    final RefreshManager manager;

    RefreshManager$ControllerResult(RefreshManager manager) {
        this.manager = manager;
    }

    @Override
    public void syncMailboxStatus(MessagingException result, long accountId, long mailboxId,
            int progress) {
        // Interim progress is ignored. A sync ends when it reports an error or progress of 100 or
        // more.
        if (result == null && progress < 100) {
            return;
        }
        manager.refreshingMailboxes.remove(mailboxId);
        // The end time is kept even after a failure, so isMessageListStale counts a failed mailbox
        // as fresh for STALE_MILLIS.
        manager.lastRefreshTime.put(mailboxId, System.currentTimeMillis());
        if (result != null) {
            manager.failedMailboxes.add(mailboxId);
        }
        manager.notifyRefreshStatusChanged(accountId, mailboxId);
    }

    @Override
    public void syncMailboxListStatus(MessagingException result, long accountId, long toFolderType,
            int progress) {
        if (result != null || progress >= 100) {
            manager.refreshingMailboxLists.remove(accountId);
            manager.notifyRefreshStatusChanged(accountId, -1);
        }
    }

    @Override
    public void searchMessagesStatus(MessagingException result, long accountId, long searchMailboxId,
            int progress, int totalCount, ArrayList<Long> messageIds, boolean complete) {
        // Reports that arrive while no account search is pending are dropped, so the count never
        // goes below zero.
        if ((result == null && progress < 100) || manager.pendingSearches == 0) {
            return;
        }
        manager.searchFailed |= result != null;
        manager.searchHasMore |= !complete;
        // The final state is set only when the last account answers. With two accounts where one
        // fails, the result is ERROR. Otherwise it is WAITING if any account was not complete, and
        // NOMORE if none.
        if (--manager.pendingSearches == 0) {
            manager.setSearchState(manager.searchFailed ? RefreshManager$LoadMoreState.ERROR
                    : manager.searchHasMore ? RefreshManager$LoadMoreState.WAITING
                    : RefreshManager$LoadMoreState.NOMORE);
        }
    }
}
