package com.android.exchange;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Android's sync of an Exchange account's calendar or contacts: the service of each declares its
 * provider in res/xml; both hand the sync to ExchangeService.
 */
public abstract class AbstractSyncAdapterService extends Service {
    private AbstractSyncAdapterService$SyncAdapterImpl syncAdapter;

    @Override
    public void onCreate() {
        syncAdapter = new AbstractSyncAdapterService$SyncAdapterImpl(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
