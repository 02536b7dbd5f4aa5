/*
 * Runnable that DatabaseObserver.notifyPull posts to its handler, so onPullChanged runs on that
 * handler's thread instead of the caller's.
 */
package com.android.email.database;

class DatabaseObserver$1 implements Runnable {
    final DatabaseObserver observer;

    DatabaseObserver$1(DatabaseObserver observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        this.observer.onPullChanged();
    }
}
