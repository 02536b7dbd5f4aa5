package com.android.exchange;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The authenticator of the Android account type com.eldaren.exchange, to which the calendar and
 * contacts rows of Exchange accounts belong.
 */
public class EasAuthenticatorService extends Service {
    private EasAuthenticatorService$EasAuthenticator authenticator;

    @Override
    public void onCreate() {
        authenticator = new EasAuthenticatorService$EasAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }
}
