package com.android.email;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.android.email.repository.AccountDao;
import com.android.email.repository.PolicyDao;
import com.android.emailcommon.provider.AccountBean;
import com.android.emailcommon.provider.PolicyBean;
import com.android.emailcommon.service.PolicyServiceProxy;

import java.sql.SQLException;
import java.util.List;

/**
 * The security policies Exchange servers ask for: each account's policy is kept in PolicyDao, the
 * strictest of them all is put in force through the device administrator (SecurityPolicy$PolicyAdmin),
 * and an account whose policy the device does not meet is held until it does.
 */
public class SecurityPolicy {
    private static SecurityPolicy instance = null;

    private final Context context;
    private final DevicePolicyManager dpm;
    private final ComponentName adminName;

    private SecurityPolicy(Context context) {
        this.context = context.getApplicationContext();
        dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminName = new ComponentName(context, SecurityPolicy$PolicyAdmin.class);
    }

    public static synchronized SecurityPolicy getInstance(Context context) {
        if (instance == null) {
            instance = new SecurityPolicy(context);
        }
        return instance;
    }

    public ComponentName getAdminComponent() {
        return adminName;
    }

    public boolean isActiveAdmin() {
        return dpm.isAdminActive(adminName);
    }

    /** The strictest value of each field over all stored policies (NO_POLICY when there is none). */
    public PolicyBean getAggregatePolicy() {
        PolicyBean all = new PolicyBean();
        List<PolicyBean> policies;
        try {
            policies = PolicyDao.getInstance(context).queryForAll();
        } catch (SQLException e) {
            return all;
        }
        for (PolicyBean p : policies) {
            all.mPasswordMode = Math.max(all.mPasswordMode, p.mPasswordMode);
            all.mPasswordMinLength = Math.max(all.mPasswordMinLength, p.mPasswordMinLength);
            all.mPasswordHistory = Math.max(all.mPasswordHistory, p.mPasswordHistory);
            all.mPasswordComplexChars = Math.max(all.mPasswordComplexChars, p.mPasswordComplexChars);
            all.mPasswordMaxFails = minNonZero(all.mPasswordMaxFails, p.mPasswordMaxFails);
            all.mMaxScreenLockTime = minNonZero(all.mMaxScreenLockTime, p.mMaxScreenLockTime);
            all.mPasswordExpirationDays = minNonZero(all.mPasswordExpirationDays, p.mPasswordExpirationDays);
            all.mRequireEncryption |= p.mRequireEncryption;
            all.mDontAllowCamera |= p.mDontAllowCamera;
        }
        return all;
    }

    private static int minNonZero(int a, int b) {
        return a == 0 ? b : b == 0 ? a : Math.min(a, b);
    }

    /**
     * True when the device meets the policy (the aggregate of all accounts' when null). A policy that
     * asks for nothing is always met; any other needs the device administrator active, a password
     * sufficient for what was put in force and, when asked, encrypted storage.
     */
    public boolean isAllowed(PolicyBean policy) {
        if (policy == null) {
            policy = getAggregatePolicy();
        }
        if (PolicyBean.NO_POLICY.equals(policy)) {
            return true;
        }
        if (!isActiveAdmin()) {
            return false;
        }
        if (policy.mPasswordMode != PolicyBean.PASSWORD_MODE_NONE && !dpm.isActivePasswordSufficient()) {
            return false;
        }
        return !policy.mRequireEncryption
                || dpm.getStorageEncryptionStatus() == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE;
    }

    /** Puts the aggregate policy in force, while this app is a device administrator. */
    public void setActivePolicies() {
        if (!isActiveAdmin()) {
            return;
        }
        PolicyBean p = getAggregatePolicy();
        dpm.setPasswordQuality(adminName, p.getDPManagerPasswordQuality());
        dpm.setPasswordMinimumLength(adminName, p.mPasswordMinLength);
        dpm.setPasswordMinimumNonLetter(adminName, p.mPasswordComplexChars);
        dpm.setPasswordHistoryLength(adminName, p.mPasswordHistory);
        dpm.setPasswordExpirationTimeout(adminName, p.getDPManagerPasswordExpirationTimeout());
        dpm.setMaximumTimeToLock(adminName, p.mMaxScreenLockTime * 1000L);
        dpm.setMaximumFailedPasswordsForWipe(adminName, p.mPasswordMaxFails);
        dpm.setStorageEncryption(adminName, p.mRequireEncryption);
        dpm.setCameraDisabled(adminName, p.mDontAllowCamera);
    }

    /**
     * Puts the policies in force and holds the account while the device does not meet its policy,
     * releasing it once it does; a newly held account's user is told, when asked to be.
     */
    public static void applySecurity(Context context, long accountId, boolean enableReminder) {
        AccountBean account = AccountDao.getInstance(context).getById(accountId);
        if (account == null) {
            return;
        }
        SecurityPolicy sp = getInstance(context);
        sp.setActivePolicies();
        PolicyBean policy = account.mPolicyKey > 0
                ? (PolicyBean) PolicyDao.getInstance(context).queryById(account.mPolicyKey) : null;
        boolean allowed = policy == null || sp.isAllowed(policy);
        if (allowed != !account.isSecurityHold()) {
            PolicyServiceProxy.setAccountHoldFlag(context, account, !allowed);
            if (allowed) {
                NotificationController.getInstance(context).cancelSecurityNeeded();
            } else if (enableReminder) {
                NotificationController.getInstance(context).notifySecurityNeeded(account);
            }
        }
    }

    /**
     * The device password expires soon or has expired: the user of an account whose policy set the
     * expiry is told.
     */
    void onPasswordExpiring() {
        boolean expired = dpm.getPasswordExpiration(adminName) <= System.currentTimeMillis();
        for (AccountBean account : AccountDao.getInstance(context).getEasAccounts()) {
            PolicyBean policy = account.mPolicyKey > 0
                    ? (PolicyBean) PolicyDao.getInstance(context).queryById(account.mPolicyKey) : null;
            if (policy != null && policy.mPasswordExpirationDays > 0) {
                if (expired) {
                    NotificationController.getInstance(context).notifyPasswordExpired(account.mId);
                } else {
                    NotificationController.getInstance(context).notifyPasswordExpiring(account.mId);
                }
                return;
            }
        }
    }

    /** The administrator or the password changed: security is applied again to each account with a policy. */
    void onAdminChanged() {
        for (AccountBean account : AccountDao.getInstance(context).getEasAccounts()) {
            if (account.mPolicyKey > 0) {
                applySecurity(context, account.mId, true);
            }
        }
    }

    /** Gives up every policy this app put in force, and its device administrator. */
    public void clearPolicy() {
        if (isActiveAdmin()) {
            dpm.setPasswordQuality(adminName, DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
            dpm.setPasswordMinimumLength(adminName, 0);
            dpm.setPasswordMinimumNonLetter(adminName, 0);
            dpm.setPasswordHistoryLength(adminName, 0);
            dpm.setPasswordExpirationTimeout(adminName, 0);
            dpm.setMaximumTimeToLock(adminName, 0);
            dpm.setMaximumFailedPasswordsForWipe(adminName, 0);
            dpm.setStorageEncryption(adminName, false);
            dpm.setCameraDisabled(adminName, false);
            dpm.removeActiveAdmin(adminName);
        }
    }

    /**
     * Stores the account's policy (null: the server has none for it) in place of its old one, with
     * the key the server gave it, and applies security for the account.
     */
    public void setPolicy(long accountId, PolicyBean policy, String securitySyncKey) {
        AccountBean account = AccountDao.getInstance(context).getById(accountId);
        if (account == null) {
            return;
        }
        PolicyDao dao = PolicyDao.getInstance(context);
        long policyKey = 0;
        try {
            if (account.mPolicyKey > 0) {
                dao.deleteRecordById(account.mPolicyKey);
            }
            if (policy != null) {
                dao.savePolicy(policy);
                policyKey = policy.mId;
            }
        } catch (SQLException e) {
            Email.log("Policy of account " + accountId + " not stored: " + e);
        }
        AccountDao accountDao = AccountDao.getInstance(context);
        accountDao.updateColumn(accountId, "policyKey", policyKey);
        accountDao.updateColumn(accountId, "securitySyncKey", securitySyncKey);
        applySecurity(context, accountId, true);
    }
}
