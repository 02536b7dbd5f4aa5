/*
 * Keeps a registry of DatabaseObserver instances and fans each change out to them. Registration,
 * removal and the three notify methods all lock the same list. Each observer then decides whether
 * to run its callback directly, post it to its handler, or reduce the change to a pull signal.
 */
package com.android.email.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DatabaseObserverble {
    protected final ArrayList observers = new ArrayList();
    protected final HashMap cache = new HashMap();
    protected static final String TAG = DatabaseObserverble.class.getSimpleName();
    /**
     * Counts registered push-mode observers and is changed only under the observers lock. Because
     * of this, hasObservers returns false when only pull observers are registered.
     */
    private int pushObserverCount = 0;

    public void registerObserver(DatabaseObserver observer) {
        if (observer == null) {
            throw new IllegalArgumentException("The observer is null.");
        }
        synchronized (this.observers) {
            // A duplicate registration throws instead of adding the observer a second time, which
            // would double both its notifications and pushObserverCount.
            if (this.observers.contains(observer)) {
                throw new IllegalStateException("Observer " + observer + " is already registered.");
            }
            this.observers.add(observer);
            if (observer.isPushMode()) {
                this.pushObserverCount++;
            }
        }
    }

    public void unregisterObserver(DatabaseObserver observer) {
        if (observer == null) {
            throw new IllegalArgumentException("The observer is null.");
        }
        synchronized (this.observers) {
            int index = this.observers.indexOf(observer);
            if (index == -1) {
                throw new IllegalStateException(
                        "Observer " + observer + " was not registered.");
            }
            this.observers.remove(index);
            if (observer.isPushMode()) {
                this.pushObserverCount--;
            }
        }
    }

    public void notifyItemChanged(DatabaseObserver.Operation operation, Object data) {
        synchronized (this.observers) {
            // Walking from the end means the most recently registered observer is notified first.
            for (int i = this.observers.size() - 1; i >= 0; i--) {
                ((DatabaseObserver) this.observers.get(i)).notifyChange(operation, data);
            }
        }
    }

    public void notifyChanged() {
        synchronized (this.observers) {
            for (int i = this.observers.size() - 1; i >= 0; i--) {
                ((DatabaseObserver) this.observers.get(i)).notifyPull();
            }
        }
    }

    public void notifyItemsChanged(DatabaseObserver.Operation operation, List changes) {
        synchronized (this.observers) {
            for (int i = this.observers.size() - 1; i >= 0; i--) {
                ((DatabaseObserver) this.observers.get(i)).notifyBatchChange(operation,
                        changes);
            }
        }
    }

    public boolean hasObservers() {
        return this.pushObserverCount > 0;
    }

    public void link(DatabaseObserverble databaseObservers) {
        // Registers each observer of the other registry here as well. The first one already
        // present throws IllegalStateException, and any observers added before it stay registered.
        Iterator it = databaseObservers.observers.iterator();
        while (it.hasNext()) {
            registerObserver((DatabaseObserver) it.next());
        }
    }
}
