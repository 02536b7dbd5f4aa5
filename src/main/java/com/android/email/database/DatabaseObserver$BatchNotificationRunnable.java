/*
 * Delivers one batch notification on a handler thread. A push-mode notifyBatchChange posts it when
 * a handler is set, and run passes the stored operation and change list to onBatchChange.
 */
package com.android.email.database;

import java.util.List;

final class DatabaseObserver$BatchNotificationRunnable implements Runnable {
    final DatabaseObserver observer;
    private final DatabaseObserver.Operation operation;
    private final List changes;

    public DatabaseObserver$BatchNotificationRunnable(DatabaseObserver observer, DatabaseObserver.Operation operation,
            List changes) {
        this.observer = observer;
        this.operation = operation;
        this.changes = changes;
    }

    @Override
    public void run() {
        this.observer.onBatchChange(this.operation, this.changes);
    }
}
