/*
 * Fills in the hooks of the generic account observer with Exchange behaviour, using AccountDao,
 * MailboxDao and the ExchangeService it was built with. Only EAS accounts are listed, and a newly
 * seen account gets a hidden push mailbox. Policy changes and sync preparation go to the service
 * instance, while change notices and log lines go to ExchangeService's static kick and log
 * methods.
 */
package com.android.exchange.observer;

import android.os.Handler;

import com.android.email.repository.AccountDao;
import com.android.email.repository.MailboxDao;
import com.android.emailcommon.provider.AccountBean;
import com.android.emailcommon.provider.MailboxBean;
import com.android.emailcommon.service.AccountObserver;
import com.android.exchange.ExchangeService;

import java.sql.SQLException;
import java.util.List;

public class EasAccountDaoObserver extends AccountObserver {
    private final ExchangeService exchangeService;

    public  EasAccountDaoObserver(ExchangeService service, Handler handler) {
        super(service, handler);
        exchangeService = service;
    }

    @Override
    protected List getAccounts() {
        // Uses the service reference held by the base class, not the exchangeService field.
        return AccountDao.getInstance(service).getEasAccounts();
    }

    @Override
    protected void createMailbox(long accountId) {
        AccountBean account = AccountDao.getInstance(this.service).getById(accountId);
        // An id with no stored account creates nothing and logs nothing.
        if (account == null) {
            return;
        }
        MailboxBean easFolder = new MailboxBean();
        easFolder.mDisplayName = "__eas";
        // The System.nanoTime suffix makes the server id differ from call to call, while the
        // display name stays the same.
        easFolder.mServerId = "__eas" + System.nanoTime();
        easFolder.mAccount = account;
        easFolder.mType = 68;
        easFolder.mSyncInterval = AccountBean.CHECK_INTERVAL_PUSH;
        // The mailbox is marked invisible and given the push interval.
        easFolder.mFlagVisible = false;
        try {
            MailboxDao.getInstance(this.service).insertBean(easFolder);
            // The log line is written only after the insert succeeded.
            logAccountEvent("Initializing account: " + account.mDisplayName);
        } catch (SQLException e) {
            // A failed insert is only printed; the method still returns normally, so the caller is
            // not told and no mailbox exists.
            e.printStackTrace();
        }
    }

    @Override
    protected void notifyPolicyChange(int rejectReason, AccountBean account) {
        exchangeService.handleAccountChange(exchangeService, rejectReason, account);
    }

    @Override
    protected void prepareSync() {
        exchangeService.reconcileAccounts();
    }

    @Override
    protected void notifyChange(String reason) {
        ExchangeService.kick(reason);
    }

    @Override
    protected void logAccountEvent(String message) {
        ExchangeService.log(message);
    }

    @Override
    protected void logDeletion(String message) {
        ExchangeService.alwaysLog(message);
    }
}
