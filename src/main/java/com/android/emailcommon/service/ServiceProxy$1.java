/*
 * A no-op task that canBind passes to bindNamed, so a test bind connects and then unbinds without
 * doing any work.
 */
package com.android.emailcommon.service;

class ServiceProxy$1 implements ServiceProxy$ProxyTask {
    final ServiceProxy proxy;
    
    ServiceProxy$1(ServiceProxy proxy) {
        this.proxy = proxy;
    }
    
    @Override
    public void execute() {
    }
}
