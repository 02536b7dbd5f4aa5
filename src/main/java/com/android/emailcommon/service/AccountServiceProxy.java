package com.android.emailcommon.service;

import android.content.Context;

import com.android.email.repository.AccountDao;
import com.android.email.service.ImapPopService;
import com.android.emailcommon.provider.AccountBean;

/**
 * Account events of the mail services, told to the screens: a login that failed or that works
 * again reaches them as the account's status.
 */
public class AccountServiceProxy {
    private final Context context;

    public AccountServiceProxy(Context context) {
        this.context = context;
    }

    public void notifyLoginFailed(long accountId) {
        ImapPopService.getCallbackHandler().syncAccountStatus(accountId, 2, 0);
    }

    public void notifyLoginSucceeded(long accountId) {
        ImapPopService.getCallbackHandler().syncAccountStatus(accountId, 0, 100);
    }

    /** The name of the default account, or null when there is none. */
    public String getAccountName() {
        AccountBean account = AccountDao.getInstance(context).getDefaultAccount();
        return account == null ? null : account.mDisplayName;
    }
}
