/*
 * Turns a MessagingException into a localized message by mapping its exception type to a string
 * resource and then resolving that resource through the given Context.
 */
package com.android.email;

import android.content.Context;

import com.android.emailcommon.mail.MessagingException;

/**
 * The words a screen shows for a mail failure.
 */
public class MessagingExceptionStrings {
    public static String getErrorString(Context context, MessagingException e) {
        int id;
        // Both authentication types share one message, and any type not listed falls to the
        // generic loading error, so id is always assigned before the lookup.
        switch (e.getExceptionType()) {
            case MessagingException.IOERROR:
                id = R.string.status_network_error;
                break;
            case MessagingException.AUTH_REQUIRED:
            case MessagingException.AUTHENTICATION_FAILED:
                id = R.string.account_setup_failed_dlg_auth_message;
                break;
            case MessagingException.TLS_REQUIRED:
                id = R.string.account_setup_failed_tls_required;
                break;
            case MessagingException.CERTIFICATE_VALIDATION_ERROR:
                id = R.string.account_setup_failed_dlg_certificate_message;
                break;
            default:
                id = R.string.status_loading_error;
        }
        return context.getString(id);
    }
}
