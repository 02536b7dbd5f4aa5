/*
 * Bound service that answers account-related requests through IAccountService by handing work to
 * NotificationController, AccountDao, VendorPolicyLoader and Device. onBind sets the shared
 * context field to the service itself and reads the device id. It returns a local binder through
 * which in-process clients reach this instance. The methods that read context rely on onBind
 * having assigned it first, because onBind is the only place in this class that sets it.
 */
package com.android.email.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.android.email.Email;
import com.android.email.NotificationController;
import com.android.email.VendorPolicyLoader;
import com.android.email.repository.AccountDao;
import com.android.emailcommon.Device;
import com.android.emailcommon.service.IAccountService;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.exchange.ExchangeService;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 *　账户相关的远程接口
 */

public class  AccountService extends Service implements IAccountService {
    /**
     * Used by every delegating method; onBind assigns it only while it is still null, so a value
     * set earlier is kept.
     */
    Context context;
    private final IBinder binder = new AccountServiceLocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        if (context == null) {
            context = this;
        }
        try {
            // Reads the device id once at bind time; the result is discarded, and a read error
            // does not stop the bind.
            Device.getDeviceId(this);
        } catch (IOException e) {
        }
        return binder;
    }

    /**
     * 清除相关通知
     *
     * @param accountId account id
     */
    @Override
    public void clearNotifications(long accountId) {
        // Hands removal of this account's notifications to the shared NotificationController.
        NotificationController.getInstance(context).onAccountRemoved(accountId);
    }

    @Override
    public void setAccountParameter(String host, String login) {
        return;
    }

    /**
     * @param accountId account id
     */
    @Override
    public void showNotifications(long accountId) {
        // Cancels the notification for this account id through NotificationController.
        NotificationController.getInstance(context).cancelAccountNotification(accountId);
    }
    /**
     * 有可能需要改成查询所有协议，比客户端多执行一次查询
     *
     * @param protocol protocol name: "eas", "imap" or "pop3"
     * @return List
     */
    @Override
    public List getAccounts(String protocol) {
        // An unmatched protocol, including null because equalsIgnoreCase(null) returns false,
        // yields the immutable empty list; "IMAP" and "imap" both match the imap branch.
        List accounts = Collections.emptyList();
        if ("eas".equalsIgnoreCase(protocol)) {
            accounts = AccountDao.getInstance(context).getEasAccounts();
        } else if ("imap".equalsIgnoreCase(protocol)) {
            accounts = AccountDao.getInstance(context).getImapAccounts();
        } else if ("pop3".equalsIgnoreCase(protocol)) {
            accounts = AccountDao.getInstance(context).getPop3Accounts();
        }
        return accounts;
    }


    @Override
    public int getAccountStatus(long id) {
        return -1;
    }

    /**
     * Get configuration data, currently whether alternate Exchange strings are used
     *
     * @param reserved
     * @return Bundle containing the configuration
     */
    @Override
    public Bundle getConfiguration(String reserved) {
        final Bundle bundle = new Bundle();
        VendorPolicyLoader vendor = VendorPolicyLoader.getInstance(context);
        boolean use = vendor.useAlternateExchangeStrings();
        // The bundle carries exactly one boolean, taken from the vendor policy.
        bundle.putBoolean("com.eldaren.email.EXCHANGE_CONFIGURATION_USE_ALTERNATE_STRINGS", use);
        return bundle;
    }

    /**
     * @return the device id, or null if it cannot be read
     */
    @Override
    public String getEmailDeviceId() {
        try {
            // The Exchange service and the other email services start on a background task; the
            // device id below is returned without waiting for them.
            EmailAsyncTask.runAsync(new Runnable() {
                @Override
                public void run() {
                    //启动eas服务
                    startService(new Intent(context, ExchangeService.class));
                    Email.startServices(context);
                }
            });
            return Device.getDeviceId(this.context);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Gives in-process clients the service instance itself instead of a remote proxy.
     */
    public class AccountServiceLocalBinder extends Binder {
        public AccountService getService() {
            return AccountService.this;
        }
    }
}
