/*
 * Turns every mailbox database notice, whether single, batch or pull, into the same
 * ExchangeService.kick call with reason "mailbox changed". The operation and the beans are
 * ignored.
 */
package com.android.exchange.observer;

import com.android.email.database.DatabaseObserver;
import com.android.emailcommon.provider.MailboxBean;
import com.android.exchange.ExchangeService;

import java.util.List;

public class EasMailboxDaoObserver extends DatabaseObserver {

    @Override
    public void onChange(DatabaseObserver.Operation operation, Object bean) {
        // A non-null bean that is not a MailboxBean makes this cast throw ClassCastException.
        onMailboxChanged(operation, (MailboxBean) bean);
    }

    @Override
    public void onPullChanged() {
        ExchangeService.kick("mailbox changed");
    }

    public void onMailboxChanged(DatabaseObserver.Operation operation, MailboxBean bean) {
        ExchangeService.kick("mailbox changed");
    }

    @Override
    public void onBatchChange(DatabaseObserver.Operation operation, List beans) {
        ExchangeService.kick("mailbox changed");
    }
}
