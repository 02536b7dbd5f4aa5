/*
 * Bound service that answers security-policy requests through IPolicyService by delegating to
 * SecurityPolicy. onBind stores the context and the SecurityPolicy instance. isAllowed,
 * clearPolicy and setPolicy use that instance, and applySecurity uses the context, so all of them
 * rely on onBind having run first.
 */
package com.android.email.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.android.email.SecurityPolicy;
import com.android.emailcommon.provider.PolicyBean;
import com.android.emailcommon.service.IPolicyService;

/**
 * 安全策略相关的远程接口
 */

public class PolicyService extends Service implements IPolicyService {
    private final IBinder binder = new PolicyServiceLocalBinder();
    private Context context;
    private SecurityPolicy securityPolicy;

    @Override
    public IBinder onBind(Intent intent) {
        context = this;
        securityPolicy = SecurityPolicy.getInstance(this);
        return binder;
    }

    /**
     * @param policy account policies for which to check status
     * @return Whether device is allowed
     */

    @Override
    public boolean isAllowed(PolicyBean policy) {
        return securityPolicy.isAllowed(policy);
    }

    /**
     * 启动安全策略
     * @param accountId account id
     * @param enableReminder Whether or not security is to be enabled
     */

    @Override
    public void applySecurity(long accountId, boolean enableReminder) {
        SecurityPolicy.applySecurity(context, accountId, enableReminder);
    }

    @Override
    public void clearPolicy() {
        securityPolicy.clearPolicy();
    }

    @Override
    public void setPolicy(long accountId, PolicyBean policyBean, String quality) {
        securityPolicy.setPolicy(accountId, policyBean, quality);
    }

    /**
     * Gives in-process clients the service instance directly.
     */
    public class PolicyServiceLocalBinder extends Binder {
        public PolicyService getService() {
            return PolicyService.this;
        }
    }
}
