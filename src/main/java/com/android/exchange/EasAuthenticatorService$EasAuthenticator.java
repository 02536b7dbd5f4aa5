/*
 * Answers the system account manager for Exchange accounts. Adding an account returns an intent
 * for the app's setup screen instead of creating one. Every credential, token and property call
 * returns null, and every feature query answers false.
 */
package com.android.exchange;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Exchange accounts are made by the app's own setup, which adding an account from the system
 * opens; the app adds the system account itself. There are no tokens or credentials to hand out.
 */
public class EasAuthenticatorService$EasAuthenticator extends AbstractAccountAuthenticator {
    private final Context context;

    public EasAuthenticatorService$EasAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
            String authTokenType, String[] requiredFeatures, Bundle options) {
        Bundle result = new Bundle();
        // The activity is named by a string, so renaming the setup class is not caught at compile
        // time; accountType and options are ignored.
        result.putParcelable(AccountManager.KEY_INTENT, new Intent().setClassName(context,
                "com.android.email.activity.setup.AccountSetupBasics"));
        return result;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        // Returning null here and in the methods below gives callers no result Bundle.
        return null;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account,
            Bundle options) {
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
            String authTokenType, Bundle options) {
        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
            String authTokenType, Bundle options) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account,
            String[] features) {
        Bundle result = new Bundle();
        // false for any requested features, so a feature-filtered account lookup never matches
        // these accounts.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}
