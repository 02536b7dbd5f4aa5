package com.android.emailcommon.service;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.android.email.repository.AccountDao;
import com.android.email.repository.PolicyDao;
import com.android.emailcommon.provider.AccountBean;
import com.android.emailcommon.provider.PolicyBean;

import java.sql.SQLException;
import java.util.List;

/**
 * The security policy state that the account observers need.
 */
public class PolicyServiceProxy {
    /**
     * True when the device meets the policy (every stored policy when null): a policy that asks
     * for nothing is always met, any other needs this app's device administrator to be active.
     */
    public static boolean isActive(Context context, PolicyBean policy) {
        List policies = null;
        if (policy == null) {
            try {
                policies = PolicyDao.getInstance(context).queryForAll();
            } catch (SQLException e) {
                return false;
            }
        } else {
            policies = java.util.Collections.singletonList(policy);
        }
        for (Object p : policies) {
            if (!PolicyBean.NO_POLICY.equals(p) && !isAdminActive(context)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isAdminActive(Context context) {
        DevicePolicyManager dpm =
                (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        List<ComponentName> admins = dpm == null ? null : dpm.getActiveAdmins();
        if (admins != null) {
            for (ComponentName admin : admins) {
                if (admin.getPackageName().equals(context.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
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
