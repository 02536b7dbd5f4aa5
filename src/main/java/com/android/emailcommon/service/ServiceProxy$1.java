package com.android.emailcommon.service;

/**
 * Empty task for canBind(), so only the binding itself is exercised.
 */
class ServiceProxy$1 implements ServiceProxy$ProxyTask {
    final ServiceProxy proxy;
    
    ServiceProxy$1(ServiceProxy p1) {
        this.proxy = p1;
    }
    
    @Override
    public void execute() {
    }
}
