/*
 * Runnable that calls the proxy's current task; runAndWait runs it on its own thread and joins it.
 */
package com.android.emailcommon.service;

class ServiceProxy$ProxyRunnable implements Runnable {
    final ServiceProxy proxy;
    
    ServiceProxy$ProxyRunnable(ServiceProxy proxy) {
        this.proxy = proxy;
    }
    
    @Override
    public void run() {
        this.proxy.task.execute();
    }
}
