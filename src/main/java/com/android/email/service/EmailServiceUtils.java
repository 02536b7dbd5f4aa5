package com.android.email.service;

import android.content.Context;
import android.content.Intent;

import com.android.emailcommon.service.EmailServiceProxy;
import com.android.emailcommon.service.IEmailService;
import com.android.emailcommon.service.IEmailServiceCallback;

public class EmailServiceUtils {

    public static void startService(Context context, String action) {
        // Resolved by action within this app's own package.
        context.startService(new Intent(action).setPackage(context.getPackageName()));
    }

    public static IEmailService createProxy(Context context, String protocol,
                                            IEmailServiceCallback callback) {
        return new EmailServiceProxy(context, protocol, callback);
    }

    public static boolean isServiceEnabled(Context context, String protocol) {
        // Builds a proxy with no callback only to ask whether the service is available.
        return new EmailServiceProxy(context, protocol, null).isAvailable();
    }

    /**
     * Start the Exchange service
     *
     * @param context Caller's context
     */
    public static void startExchangeService(Context context) {
        // This action string is also the protocol given to the proxy in getExchangeService and
        // isExchangeServiceEnabled. Keep all three the same.
        startService(context, "com.eldaren.email.EXCHANGE_SERVICE_INTENT");
    }

    /**
     * Create and return a proxy that can be used to access the Exchange
     * service.
     *
     * @param context  Caller's context
     * @param callback Callback to be used by the Service (or null)
     * @return IEmailService interface to Exchange service
     */
    public static IEmailService getExchangeService(Context context,
                                                   IEmailServiceCallback callback) {
        return createProxy(context, "com.eldaren.email.EXCHANGE_SERVICE_INTENT", callback);
    }

    public static IEmailService getImapPopService(Context context,
                                                  IEmailServiceCallback callback) {
        // IMAP and POP share one action, separate from the Exchange one.
        return createProxy(context, "com.eldaren.email.IMAPPOP_SERVICE_INTENT", callback);
    }

    // Returns whether the Exchange service is available
    public static boolean isExchangeServiceEnabled(Context context) {
        return isServiceEnabled(context, "com.eldaren.email.EXCHANGE_SERVICE_INTENT");
    }

}
