/*
 * Broadcast receiver that nudges both mail services on network changes. On connect it wakes every
 * thread waiting on the shared syncLock and kicks both services; on disconnect it only kicks them.
 * When the background data setting changes, it stores the new value on the service. If the setting
 * is on, it kicks both services; if it is off, it restarts each account's sync on a background
 * task.
 */
package com.android.emailcommon.service.abstractservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.android.email.service.ImapPopService;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.exchange.ExchangeService;

public class AbstractEmailService$ConnectivityReceiver extends BroadcastReceiver {
    final AbstractEmailService service;
    
    public AbstractEmailService$ConnectivityReceiver(AbstractEmailService service) {
        super();
        this.service = service;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            Bundle b = intent.getExtras();
            if(b != null) {
                // Reads the NetworkInfo stored under the "networkInfo" extra; an intent without
                // extras is ignored.
                NetworkInfo networkInfo = (NetworkInfo)b.get("networkInfo");
                NetworkInfo.State state = networkInfo.getState();
                if(state == NetworkInfo.State.CONNECTED) {
                    // notifyAll, not notify, so every thread parked on syncLock wakes and
                    // rechecks.
                    synchronized(AbstractEmailService.syncLock) {
                        AbstractEmailService.syncLock.notifyAll();
                    }
                    
                    ExchangeService.kick("connected");
                    ImapPopService.kick("connected");
                } else if(state == NetworkInfo.State.DISCONNECTED) {
                    ExchangeService.kick("disconnected");
                    ImapPopService.kick("disconnected");
                }
            }
        } else if(action.equals("android.net.conn.BACKGROUND_DATA_SETTING_CHANGED")) {
            ConnectivityManager cm = (ConnectivityManager)service.getSystemService("connectivity");
            service.backgroundDataEnabled = cm.getBackgroundDataSetting();
            if(service.backgroundDataEnabled) {
                ExchangeService.kick("background data on");
                ImapPopService.kick("background data on");
            } else {
                // Restarting every account walks the account list and the services, so this work
                // runs through EmailAsyncTask rather than on the thread onReceive runs on.
                EmailAsyncTask.runAsync(new AbstractEmailService$ConnectivityReceiver$1(this, context));
            }
        }
    }
}
