/*
 * Thread body started on connect: it runs the proxy's task through runAndWait, then unbinds in a
 * finally block, so the unbind happens even if the task throws.
 */
package com.android.emailcommon.service;

class ServiceProxy$ProxyConnection$1 implements Runnable {
    final ServiceProxy$ProxyConnection connection;
    
    ServiceProxy$ProxyConnection$1(ServiceProxy$ProxyConnection connection) {
        this.connection = connection;
    }
    
    @Override
    public void run() {
        try {
            ServiceProxy.invokeRunAndWait(this.connection.proxy);
        } finally {
            this.connection.proxy.unbind();
        }
    }
}
