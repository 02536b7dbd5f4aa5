/*
 * Reads a Provision response in one pass. Each Status is ANDed into the result, and the PolicyKey
 * is kept. A provisioning doc tag creates a new PolicyBean, and after that every top-level tag not
 * handled here goes to policyValue. parse succeeds only if no Status differs from 1 and a
 * PolicyKey arrived.
 */
package com.android.exchange.adapter;

import com.android.emailcommon.provider.PolicyBean;

import java.io.IOException;
import java.io.InputStream;

/**
 * Parses a Provision response: true when every Status in it is 1; keeps the PolicyKey and, when the
 * response holds an EASProvisionDoc, the policy it sets.
 */
public class ProvisionParser extends Parser {
    public String policyKey;
    public PolicyBean policy;

    public ProvisionParser(InputStream in) {
        super(in);
    }

    @Override
    public boolean parse() throws IOException {
        if (nextTag(0) != Tags.PROVISION_PROVISION) {
            throw new IOException();
        }
        // Starts true, so a response with no Status passes when it carries a PolicyKey.
        boolean ok = true;
        while (nextTag(0) != END) {
            if (tag == Tags.PROVISION_STATUS) {
                ok &= getValueInt() == 1;
            } else if (tag == Tags.PROVISION_POLICY_KEY) {
                policyKey = getValue();
            } else if (tag == Tags.PROVISION_DOC) {
                // A second doc tag starts a new PolicyBean, dropping values read so far.
                policy = new PolicyBean();
            } else if (policy != null) {
                policyValue();
            }
        }
        return ok && policyKey != null;
    }

    /** Reads a provisioning doc value into the policy; other tags are walked over. */
    private void policyValue() {
        switch (tag) {
            case Tags.PROVISION_PASSWORD_ENABLED:
                // This only raises the mode from NONE to SIMPLE, so STRONG from
                // AlphanumericPassword stays whichever tag comes first.
                if (getValueInt() == 1 && policy.mPasswordMode == PolicyBean.PASSWORD_MODE_NONE) {
                    policy.mPasswordMode = PolicyBean.PASSWORD_MODE_SIMPLE;
                }
                break;
            case Tags.PROVISION_ALPHANUMERIC_PASSWORD:
                if (getValueInt() == 1) {
                    policy.mPasswordMode = PolicyBean.PASSWORD_MODE_STRONG;
                }
                break;
            case Tags.PROVISION_MIN_PASSWORD_LENGTH:
                policy.mPasswordMinLength = getValueInt();
                break;
            case Tags.PROVISION_MAX_INACTIVITY_LOCK:
                policy.mMaxScreenLockTime = getValueInt();
                break;
            case Tags.PROVISION_MAX_PASSWORD_FAILS:
                policy.mPasswordMaxFails = getValueInt();
                break;
            case Tags.PROVISION_PASSWORD_EXPIRATION:
                policy.mPasswordExpirationDays = getValueInt();
                break;
            case Tags.PROVISION_PASSWORD_HISTORY:
                policy.mPasswordHistory = getValueInt();
                break;
            case Tags.PROVISION_MIN_COMPLEX_CHARS:
                policy.mPasswordComplexChars = getValueInt();
                break;
            case Tags.PROVISION_ALLOW_CAMERA:
                // An empty value reads as 0 and so sets mDontAllowCamera to true.
                policy.mDontAllowCamera = getValueInt() == 0;
                break;
            case Tags.PROVISION_REQUIRE_ENCRYPTION:
                policy.mRequireEncryption = getValueInt() == 1;
                break;
            // The unread value is passed over by the next nextTag call in parse.
            default:
                break;
        }
    }
}
