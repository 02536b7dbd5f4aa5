package com.android.emailcommon.service;

import android.os.Handler;

import com.android.email.database.DatabaseObserver;
import com.android.email.database.DatabaseObserver.Operation;
import com.android.email.repository.AccountDao;
import com.android.email.repository.HostAuthDao;
import com.android.email.repository.MailboxDao;
import com.android.emailcommon.provider.AccountBean;
import com.android.emailcommon.provider.MailboxBean;
import com.android.emailcommon.service.abstractservice.AbstractEmailService;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.exchange.utility.AccountList;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps service.accounts in step with the account table. Subclasses supply the account source,
 * mailbox creation, logging and change notification.
 */
public abstract class AccountObserver extends DatabaseObserver {

    // The service instance that we're observing
    public final AbstractEmailService service;

    /**
     * getAccounts and createMailbox are called here, before any subclass constructor body runs, so
     * they must not rely on subclass fields.
     */
    public AccountObserver(final AbstractEmailService svc, Handler handler) {
        super(handler);
        service = svc;
        synchronized (service.accounts) {
            service.accounts.clear();
            service.accounts.addAll(loadAccountList());
            for (AccountBean acct: service.accounts) {
                // Create inbox if necessary
                try {
                    QueryBuilder qb = MailboxDao.getInstance(service).queryBuilder();
                    qb.setCountOf(true);
                    qb.where().eq("accountKey", acct);
                    // This counts all mailboxes of the account, of any type. An account that has
                    // any mailbox at all gets no new one here.
                    boolean inboxNeeded = MailboxDao.getInstance(service).countOf(qb.prepare()) == 0;
                    if (inboxNeeded) {
                        createMailbox(acct.mId);
                    }
                } catch (SQLException e) {

                    // A failed query skips only this account, and the loop goes on with the rest.
                    e.printStackTrace();
                }
            }
        }

        // Release the security hold of accounts whose policies are already active
        EmailAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                // This takes the same lock as reconcileAccounts, so the list cannot change while
                // it is being walked.
                synchronized (service.accounts) {
                    for (AccountBean acct : service.accounts) {
                        if (acct.isSecurityHold()) {
                            // A hold is cleared only while policies report active. If they are not
                            // active, held accounts stay held.
                            if (PolicyServiceProxy.isActive(service, null)) {
                                PolicyServiceProxy.setAccountHoldFlag(service, acct, false);
                            }
                        }
                    }
                }
            }
        });
    }

    protected abstract void notifyPolicyChange(int policyAllClear, AccountBean accountBean);

    protected abstract void createMailbox(long acctId);

    protected abstract List getAccounts();

    protected abstract void notifyChange(String s);

    /**
     * This builds a fresh list and also writes to the database. Each account's type-0 mailbox gets
     * flag 0x10 if it lacks it. Accounts with no type-0 mailbox are listed unchanged.
     */
    private AccountList loadAccountList() {
        AccountList accounts = new AccountList();
        for (AccountBean acct : (List<AccountBean>) getAccounts()) {
            accounts.addAccount(acct);
            // Make sure the inbox carries flag 0x10
            MailboxBean inbox = MailboxDao.getInstance(service).findByAccountAndType(acct, 0);
            if (inbox != null && (inbox.mFlags & 0x10) == 0) {
                MailboxDao.getInstance(service).updateColumn(inbox.mId, "flags", inbox.mFlags | 0x10);
            }
        }
        return accounts;
    }

    protected abstract void prepareSync();

    /**
     * Called when any account in the database is changed
     * We handle the following cases:
     *  o Account is deleted (stop any pending syncs)
     *  o Account is created (add to our list)
     *  o Account sync frequency is modified (stop syncs)
     *  o Account sync lookback is modified (stop syncs)
     */
    private void reconcileAccounts() {
        // prepareSync runs before the reload, so it sees the state from before this reconcile.
        prepareSync();
        AccountList currentAccounts = loadAccountList();
        synchronized (service.accounts) {
            // A copy is walked, since removeAccount takes accounts out of the list.
            for (AccountBean oldAccount : new ArrayList<AccountBean>(service.accounts)) {
                // An account missing from the fresh list is removed only if its FLAGS_INCOMPLETE
                // flag is clear. Otherwise it reaches updateAccount with null, which does nothing.
                boolean incomplete = (oldAccount.mFlags & AccountBean.FLAGS_INCOMPLETE) != 0;
                AccountBean newAccount = currentAccounts.getById(oldAccount.mId);
                if (!currentAccounts.containsId(oldAccount.mId) && !incomplete) {
                    // This account has been deleted; complete the cleanup
                    removeAccount(oldAccount);
                } else {
                    // Something has changed
                    updateAccount(newAccount);
                }
            }
            // Look for new accounts
            for (AccountBean newAccount : currentAccounts) {
                // If the account is not in cache list, we need to add it
                if (!service.accounts.containsId(newAccount.mId)) {
                    // An account that addAccount skipped on failure is still not cached, so the
                    // next reconcile tries it again.
                    addAccount(newAccount);
                }
            }
        }
        // Listeners are notified after the lock is released.
        notifyChange("account changed");
    }

    private void updateAccount(AccountBean acct) {

        if (acct != null) {
            // Cached entries are changed in place below, so each later call compares against the
            // latest values.
            AccountBean currentAccount = service.accounts.getById(acct.mId);

            if (currentAccount != null) {
                // Has the sync interval or lookback changed?
                if (currentAccount.mSyncInterval != acct.mSyncInterval
                        || currentAccount.mSyncLookback != acct.mSyncLookback) {
                    // Set the inbox interval to the interval of the Account
                    UpdateBuilder updater = MailboxDao.getInstance(service).updateBuilder();
                    // A change to either the interval or the lookback rewrites the type-0
                    // mailbox's syncInterval. Other mailboxes keep theirs.
                    try {
                        updater.where().eq("accountKey", acct)
                                .and().eq("type", 0);
                        updater.updateColumnValue("syncInterval", acct.mSyncInterval);
                        updater.update();
                    } catch (SQLException e) {

                        e.printStackTrace();
                    }

                    // Stop pending syncs
                    logAccountEvent("Account " + currentAccount.mDisplayName + " changed; stop syncs");
                    service.restartAccountSync(currentAccount.mId, true);
                }

                // if we're released from security hold, start syncing
                boolean currentAccountIsHeld = currentAccount.isSecurityHold();
                boolean updatedAccountIsHeld = acct.isSecurityHold();

                // Only the change from held to not held notifies. A hold being set gives no call
                // here.
                if (currentAccountIsHeld && !updatedAccountIsHeld) {
                    // release the hold
                    notifyPolicyChange(4, currentAccount);
                }

                // Update cached version for future comparison
                currentAccount.mSyncInterval = acct.mSyncInterval;
                currentAccount.mSyncLookback = acct.mSyncLookback;
                currentAccount.mFlags = acct.mFlags;
            }
        }
    }

    protected abstract void logAccountEvent(String s);

    private void addAccount(AccountBean acct) {
        // Get the actual HostAuth into the Account for later use
        try {
            HostAuthDao.getInstance(service).refresh(acct.mHostAuthRecv);
        } catch (SQLException e) {
            e.printStackTrace();
            // On failure the account is not cached and gets no mailbox.
            return;
        }
        logAccountEvent("Account observer found new account: " + acct.mDisplayName);
        // Make sure there's an inbox; we can't assume this is set up properly yet
        createMailbox(acct.mId);
        // And add it to the list
        service.accounts.addAccount(acct);
    }

    /**
     * The cache entry is dropped only when the database lookup returns null. If the row still
     * exists, this only logs.
     */
    private void removeAccount(AccountBean acct) {
        logDeletion("Observer found deleted account: " + acct.mDisplayName);
        // Make sure the account is really gone, then stop syncs, etc.
        if (AccountDao.getInstance(service).getById(acct.mId) != null) {
            // The account is still in the database
            logDeletion("Account still in provider: " + acct.mDisplayName);
        } else {
            logDeletion("Account deletion confirmed: " + acct.mDisplayName);
            // Stop checking Pings for the deleted account
            service.restartAccountSync(acct.mId, true);
            // Remove it from the cache
            AccountBean newAccount = service.accounts.getById(acct.mId);
            if (newAccount != null) {
                service.accounts.remove(newAccount);
            }
        }
    }

    protected abstract void logDeletion(String s);

    private void removeAccounts(List<AccountBean> list) {
        for (AccountBean acct: list) {
            removeAccount(acct);
        }
    }

    private void addAccounts(List<AccountBean> list) {
        for (AccountBean acct: list) {
            addAccount(acct);
        }
    }

    private void updateAccounts(List<AccountBean> list) {
        for (AccountBean acct: list) {
            updateAccount(acct);
        }
    }

    @Override
    public void onPullChanged() {
        reconcileAccounts();
    }

    @Override
    public void onChange(final Operation op, Object accountBean) {
        postAccountChange(op, (AccountBean)accountBean);
    }

    /**
     * Each change runs on its own new thread, so successive changes have no guaranteed order: an
     * update compares the account as it is now, not the snapshot it was sent, and an insert caches
     * its own copy, as every service's observer is sent the same snapshot. Both take the service's
     * account list, which its loop walks, one at a time.
     */
    public void postAccountChange(final Operation op, final AccountBean acct) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                switch (op) {
                    case Delete:
                        removeAccount(acct);
                        break;
                    case Insert:
                        synchronized (service.accounts) {
                            AccountBean added = AccountDao.getInstance(service).getById(acct.mId);
                            if (added != null) {
                                addAccount(added);
                            }
                        }
                        break;
                    case Update:
                        synchronized (service.accounts) {
                            updateAccount(AccountDao.getInstance(service).getById(acct.mId));
                        }
                        break;
                }
                // This notifies even when op matched no case.
                notifyChange("account changed");
            }
        }, "Account Observer").start();
    }

    @Override
    public void onBatchChange(final Operation op, final List list) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                switch (op) {
                    case Delete:
                        removeAccounts(list);
                        break;
                    case Insert:
                        addAccounts(list);
                        break;
                    case Update:
                        updateAccounts(list);
                        break;
                }
                notifyChange("accounts changed");
            }
        }, "Account Observer").start();
    }
}
