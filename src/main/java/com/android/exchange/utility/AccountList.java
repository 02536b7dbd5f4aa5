/*
 * Keeps accounts in a list, where getById scans them in order and returns the first with a
 * matching mId, or null, which containsId turns into a boolean.
 */
package com.android.exchange.utility;

import com.android.emailcommon.provider.AccountBean;

import java.util.ArrayList;

/**
 * A service's cached list of its accounts.
 */
public class AccountList extends ArrayList<AccountBean> {
    public void addAccount(AccountBean account) {
        add(account);
    }

    public boolean containsId(long id) {
        return getById(id) != null;
    }

    public AccountBean getById(long id) {
        for (AccountBean account : this) {
            if (account.mId == id) {
                return account;
            }
        }
        return null;
    }
}
