/*
 * Delivers one change on a handler thread. A push-mode notifyChange posts it when a handler is
 * set, and run passes the stored operation and data to onChange.
 */
package com.android.email.database;

final class DatabaseObserver$NotificationRunnable implements Runnable {
    final DatabaseObserver observer;
    private final DatabaseObserver.Operation operation;
    private final Object data;

    public DatabaseObserver$NotificationRunnable(DatabaseObserver observer, DatabaseObserver.Operation operation,
            Object data) {
        this.observer = observer;
        this.operation = operation;
        this.data = data;
    }

    @Override
    public void run() {
        this.observer.onChange(this.operation, this.data);
    }
}
