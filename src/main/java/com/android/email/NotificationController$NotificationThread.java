package com.android.email;

import android.os.Looper;
import android.os.Process;

/**
 * Background worker thread with its own looper for notification work.
 */
class NotificationController$NotificationThread implements Runnable {
    /**
     * Looper for our message passing
     */
    private Looper looper;
    // Lock for initializing the looper
    private final Object lock = new Object();

    /**
     * Worker thread constructor
     */
    NotificationController$NotificationThread() {
        // Create our worker thread.  And wait until the looper is ready before
        // returning to our caller.
        new Thread(null, this, "EmailNotification").start();
        // The constructor blocks until run publishes the looper, so getLooper is non-null once
        // construction returns.
        synchronized (lock) {
            while (looper == null) {
                try {
                    // An interrupt is ignored. The loop rechecks the looper and keeps waiting.
                    lock.wait();
                } catch (InterruptedException e) {
                    // Don't care about being interrupted
                }
            }
        }
    }

    /**
     * This is called by Thread.start()
     */
    @Override
    public void run() {
        // The looper is prepared and published under the lock, so the waiting constructor sees the
        // assigned looper.
        synchronized (lock) {
            Looper.prepare();
            looper = Looper.myLooper();
            lock.notifyAll();
        }
        // Background priority keeps notification work from competing with the UI thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        Looper.loop();
    }

    /**
     * Shut down the worker thread
     */
    void quit() {
        // Stops the loop. Pending messages are dropped and the thread ends.
        looper.quit();
    }

    Looper getLooper() {
        return looper;
    }
}
