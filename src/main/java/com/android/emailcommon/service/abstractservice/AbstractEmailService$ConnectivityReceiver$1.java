/*
 * Task run off the receiver's thread when background data is turned off; it forces a sync restart
 * for each account in the service's list.
 */
package com.android.emailcommon.service.abstractservice;

import android.content.Context;

import com.android.emailcommon.provider.AccountBean;

import java.util.Iterator;

class AbstractEmailService$ConnectivityReceiver$1 implements Runnable {
    final AbstractEmailService$ConnectivityReceiver receiver;
    final Context context;
    
    AbstractEmailService$ConnectivityReceiver$1(AbstractEmailService$ConnectivityReceiver receiver, Context context) {
        this.receiver = receiver;
        this.context = context;
    }
    
    @Override
    public void run() {
        // Holding the list's monitor stops other code that synchronizes on the list from changing
        // it during iteration.
        synchronized(this.receiver.service.accounts) {
            Iterator it = this.receiver.service.accounts.iterator();
            while(it.hasNext()) {
                AccountBean account = (AccountBean)it.next();
                // Exchange accounts go to ExchangeService and the others to ImapPopService; a null
                // instance is skipped.
                AbstractEmailService svc = AbstractEmailService.getService(this.context, account);
                if(svc != null) {
                    svc.restartAccountSync(account.mId, true);
                }
            }
        }
    }
}
