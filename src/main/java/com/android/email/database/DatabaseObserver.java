package com.android.email.database;

import android.os.Handler;

import java.util.List;

/**
 * Class for managing database registers of database contents.
 * Although this class is not thread safe, the contract made in this class is separating
 * the threading between the caller of onChange and implementer of that method.
 * It means both threads call their methods synchronously. It is required to implement
 * DatabaseObserver only for the synchronous call.
 */
public abstract class DatabaseObserver<T> {

    /**
     * Kind of change passed to onChange and onBatchChange. The Pull path drops it.
     */
    public enum Operation {
        Insert,
        Update,
        Delete
    }

    /**
     * Used as the type by ThrottleDatabaseObserver's no-argument constructor.
     */
    public static final DatabaseObserver$ObserverType DEFAULT_TYPE = DatabaseObserver$ObserverType.Push;

    protected Handler handler;

    protected DatabaseObserver$ObserverType type;

    public DatabaseObserver() {
        this(null, DatabaseObserver$ObserverType.Push);
    }

    public DatabaseObserver(Handler handler) {
        this(handler, DatabaseObserver$ObserverType.Push);
    }

    public DatabaseObserver(Handler handler, DatabaseObserver$ObserverType type) {
        this.handler = handler;
        this.type = type;
    }

    /**
     * Notify change of database to owner of the object.
     * @param operation type
     * @param data context of data in the database
     */
    public void notifyChange(DatabaseObserver.Operation operation, T data) {
        // Pull observers get only a bare signal, and the operation and data are dropped.
        if (type == DatabaseObserver$ObserverType.Pull) {
            notifyPull();
        } else if (handler == null) {
            // With no handler, the callback runs synchronously on the caller's thread.
            onChange(operation, data);
        } else {
            // With a handler, delivery is queued on that handler's thread and happens after this
            // method returns.
            handler.post(new DatabaseObserver$NotificationRunnable(this, operation, data));
        }
    }

    /**
     * Runs onPullChanged now when no handler is set, otherwise posts it to the handler.
     */
    public void notifyPull() {
        if (handler == null) {
            onPullChanged();
        } else {
            handler.post(new DatabaseObserver$1(this));
        }

    }

    /**
     * Same dispatch as notifyChange, but the whole list goes to a single onBatchChange call.
     */
    public void notifyBatchChange(DatabaseObserver.Operation operation, List<T> data) {
        if (type == DatabaseObserver$ObserverType.Pull) {
            notifyPull();
        } else if (handler == null) {
            onBatchChange(operation, data);
        } else {
            handler.post(new DatabaseObserver$BatchNotificationRunnable(this, operation, data));
        }
    }

    /**
     * DatabaseObserverble reads this at both register and unregister, so type must not change
     * while registered or its push count drifts.
     */
    public boolean isPushMode() {
        return type == DatabaseObserver$ObserverType.Push;
    }

    /**
     * Override this method to take any actions in response to a change in the observed
     * database.
     *
     * @param operation type
     * @param data context that contains data
     */
    public abstract void onChange(DatabaseObserver.Operation operation, T data);

    public abstract void onBatchChange(DatabaseObserver.Operation operation, List<T> data);

    public abstract void onPullChanged();
}
