/*
 * Connection callback for ServiceProxy. On connect it gives the binder to onServiceBound and, if
 * runTaskOnConnect is set, starts a thread that runs the task and then unbinds. Disconnection is
 * ignored, so waiters are released only by unbind.
 */
package com.android.emailcommon.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class ServiceProxy$ProxyConnection implements ServiceConnection {
    final ServiceProxy proxy;
    
    ServiceProxy$ProxyConnection(ServiceProxy proxy) {
        this.proxy = proxy;
    }
    
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        this.proxy.onServiceBound(binder);
        if (this.proxy.runTaskOnConnect) {
            new Thread(new ServiceProxy$ProxyConnection$1(this), name.getShortClassName()).start();
        }
    }
    
    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
