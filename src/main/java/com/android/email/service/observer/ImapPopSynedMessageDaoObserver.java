package com.android.email.service.observer;

import android.os.Handler;

import com.android.email.MessagingController;
import com.android.email.database.DatabaseObserver;
import com.android.email.service.ImapPopService;
import com.android.emailcommon.provider.AccountBean;
import com.android.emailcommon.provider.MessageBean;
import com.android.emailcommon.utility.EmailAsyncTask;

import java.util.HashSet;
import java.util.List;

/**
 * A message changed or deleted on the device (a row recorded in Message_Updates or
 * Message_Deletes) is carried to the server of its account, off the caller's thread.
 */
public class ImapPopSynedMessageDaoObserver extends DatabaseObserver<MessageBean> {
    private final ImapPopService service;
    private final HashSet<Long> queued = new HashSet<Long>();

    public ImapPopSynedMessageDaoObserver(ImapPopService service, Handler handler) {
        super(handler);
        this.service = service;
    }

    @Override
    public void onChange(DatabaseObserver.Operation operation, MessageBean message) {
        if (operation == DatabaseObserver.Operation.Insert && message != null
                && message.mAccount != null) {
            upsync(message.mAccount.mId);
        }
    }

    @Override
    public void onBatchChange(DatabaseObserver.Operation operation, List<MessageBean> messages) {
        if (operation == DatabaseObserver.Operation.Insert && messages != null) {
            for (MessageBean message : messages) {
                onChange(operation, message);
            }
        }
    }

    @Override
    public void onPullChanged() {
        for (AccountBean account : service.accounts) {
            upsync(account.mId);
        }
    }

    /**
     * Runs beside other work, so that a slow server holds up no other task; one run not yet
     * started per account takes all its changes, so a burst of them does not fill the pool.
     */
    private void upsync(final long accountId) {
        synchronized (queued) {
            if (!queued.add(accountId)) {
                return;
            }
        }
        EmailAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                synchronized (queued) {
                    queued.remove(accountId);
                }
                MessagingController.getInstance(service).processPendingActions(accountId);
            }
        });
    }
}
