/*
 * Keeps the message observer in step with the accounts table. Every account change, whether
 * single, batch or pulled, reruns one query. While at least one account has the lowest flag bit
 * set, the message observer is registered; otherwise it is unregistered and the new-mail
 * notification is cancelled.
 */
package com.android.email;

import android.content.Context;
import android.os.Handler;

import com.android.email.database.DatabaseObserver;
import com.android.email.database.DatabaseObserver.Operation;
import com.android.email.repository.AccountDao;
import com.android.emailcommon.provider.AccountBean;

import java.sql.SQLException;
import java.util.List;

/**
 * Registers or unregisters the message observer when the accounts change.
 */
class NotificationController$AccountObserver extends DatabaseObserver {
    private final Context context;

    @Override
    public void onChange(DatabaseObserver.Operation operation, Object value) {
        onAccountChanged(operation, (AccountBean) value);
    }

    public NotificationController$AccountObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
    }

    @Override
    public void onPullChanged() {
        refreshAccountState();
    }

    public void onAccountChanged(DatabaseObserver.Operation operation, AccountBean account) {
        refreshAccountState();
    }

    @Override
    public void onBatchChange(DatabaseObserver.Operation operation, List value) {
        refreshAccountState();
    }

    private void refreshAccountState() {
        try {
            // The query only counts rows. A SQLException is printed and leaves the registration
            // and the notification as they were.
            List<?> accounts = AccountDao.getInstance(context).queryRaw("select _id from Account where flags&1 != 0").getResults();
            if (accounts.size() > 0) {
                NotificationController.instance.registerMessageObserver();
            } else {
                NotificationController.instance.unregisterMessageObserver();
                // Unregistering alone would leave the last new-mail notice visible, so it is
                // cancelled here under the same fixed id the message observer posts with.
                NotificationController.instance.notificationManager.cancel(NotificationController.instance.getNotificationId());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
