package com.android.emailcommon.service;

import android.content.Context;

import com.android.email.SecurityPolicy;
import com.android.email.repository.AccountDao;
import com.android.emailcommon.provider.AccountBean;
import com.android.emailcommon.provider.PolicyBean;

/**
 * The security policy state that the account observers need.
 */
public class PolicyServiceProxy {
    /** True when the device meets the policy (every stored policy when null). */
    public static boolean isActive(Context context, PolicyBean policy) {
        return SecurityPolicy.getInstance(context).isAllowed(policy);
    }

    /** Sets or clears the account's security hold, in the database and on the bean. */
    public static void setAccountHoldFlag(Context context, AccountBean account, boolean hold) {
        if (hold) {
            account.mFlags |= AccountBean.FLAGS_SECURITY_HOLD;
        } else {
            account.mFlags &= ~AccountBean.FLAGS_SECURITY_HOLD;
        }
        AccountDao.getInstance(context).updateColumn(account.mId, "flags", account.mFlags);
    }
}
