/*
 * Declares the policy operations: checking a policy against the device, and applying, setting or
 * clearing it.
 */
package com.android.emailcommon.service;

import com.android.emailcommon.provider.PolicyBean;

/**
 * The security policy service, bound in-process.
 */
public interface IPolicyService {
    boolean isAllowed(PolicyBean policy);

    void applySecurity(long accountId, boolean enableReminder);

    void clearPolicy();

    void setPolicy(long accountId, PolicyBean policy, String quality);
}
