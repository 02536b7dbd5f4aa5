/*
 * Unit of work that a ServiceProxy runs once its service is connected.
 */
package com.android.emailcommon.service;

public interface ServiceProxy$ProxyTask {
    
    public abstract void execute();
}
