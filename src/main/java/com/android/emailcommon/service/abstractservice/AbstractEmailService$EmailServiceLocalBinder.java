/*
 * Local binder returned by onBind, so clients in the same process can reach the
 * AbstractEmailService instance directly instead of through IPC.
 */
package com.android.emailcommon.service.abstractservice;

import android.os.Binder;

public class AbstractEmailService$EmailServiceLocalBinder extends Binder {
    final AbstractEmailService service;
    
    public AbstractEmailService$EmailServiceLocalBinder(AbstractEmailService service) {
        super();
        this.service = service;
    }
    
    public AbstractEmailService getService() {
        return this.service;
    }
}
