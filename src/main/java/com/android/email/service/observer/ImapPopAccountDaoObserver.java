package com.android.email.service.observer;

import android.content.Context;
import android.os.Handler;

import com.android.email.repository.AccountDao;
import com.android.email.repository.MailboxDao;
import com.android.email.service.ImapPopService;
import com.android.emailcommon.provider.AccountBean;
import com.android.emailcommon.provider.MailboxBean;
import com.android.emailcommon.service.AccountObserver;

import java.sql.SQLException;
import java.util.List;

/**
 * Keeps the IMAP/POP service's account list in step with the account table, and gives a new
 * account its inbox so the service loop syncs it.
 */
public class ImapPopAccountDaoObserver extends AccountObserver {
    public ImapPopAccountDaoObserver(ImapPopService service, Handler handler) {
        super(service, handler);
    }

    @Override
    protected List getAccounts() {
        return AccountDao.getInstance(service).getNonEasAccounts();
    }

    @Override
    protected void createMailbox(long accountId) {
        createInbox(service, AccountDao.getInstance(service).getById(accountId));
    }

    /**
     * Gives an IMAP or POP3 account its inbox, once: here, and when setup saves the account, so
     * that the account opens on it before the service runs.
     */
    public static synchronized void createInbox(Context context, AccountBean account) {
        if (account == null || account.isEasAccount()
                || MailboxDao.getInstance(context).findByAccountAndType(account, 0) != null) {
            return;
        }
        MailboxBean inbox = new MailboxBean();
        inbox.mAccount = account;
        inbox.mServerId = "INBOX";
        inbox.mDisplayName = "Inbox";
        inbox.mType = 0;
        inbox.mFlags = 0x10;
        inbox.mFlagVisible = true;
        inbox.mSyncInterval = account.mSyncInterval;
        inbox.mVisibleLimit = 25;
        inbox.mParentKey = -1;
        try {
            MailboxDao.getInstance(context).insertBean(inbox);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void notifyPolicyChange(int reason, AccountBean account) {
        ImapPopService.kick("security release");
    }

    @Override
    protected void prepareSync() {
    }

    @Override
    protected void notifyChange(String reason) {
        ImapPopService.kick(reason);
    }

    @Override
    protected void logAccountEvent(String message) {
        ImapPopService.logDebug(message);
    }

    @Override
    protected void logDeletion(String message) {
        ImapPopService.logInfo(message);
    }
}
