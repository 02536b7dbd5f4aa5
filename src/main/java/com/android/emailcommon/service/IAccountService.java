/*
 * Declares the account operations callers reach in-process: per-account notifications and status,
 * account lookup by protocol, configuration and the device id.
 */
package com.android.emailcommon.service;

import android.os.Bundle;

import java.util.List;

/**
 * The account service, bound in-process.
 */
public interface IAccountService {
    void clearNotifications(long accountId);

    void setAccountParameter(String host, String login);

    void showNotifications(long accountId);

    List getAccounts(String protocol);

    int getAccountStatus(long accountId);

    Bundle getConfiguration(String reserved);

    String getEmailDeviceId();
}
