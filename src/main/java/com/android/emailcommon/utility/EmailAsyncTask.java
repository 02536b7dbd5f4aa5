/*
 * Wraps an AsyncTask in an owner object that registers itself with an optional Tracker when built.
 * The inner task forwards background work to doInBackground. On finish or cancel it unregisters
 * from the tracker before calling onSuccess or onCancelled. Two shared executors give serial
 * execution on one worker thread or parallel execution, for tasks and plain Runnables alike.
 */
package com.android.emailcommon.utility;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * An AsyncTask that a {@link Tracker} can cancel along with the others of its screen. The result
 * goes to {@link #onSuccess} on the UI thread, or to {@link #onCancelled} once cancelled.
 */
public abstract class EmailAsyncTask<Params, Progress, Result> {
    /**
     * One thread, so work given to executeSerial and runAsyncSerial runs one at a time, in the
     * order submitted, across all callers.
     */
    private static final Executor SERIAL_EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Executor PARALLEL_EXECUTOR = AsyncTask.THREAD_POOL_EXECUTOR;

    /** Keeps the running tasks of one owner (a screen), so that they can all be cancelled. */
    public static class Tracker {
        /**
         * Guarded by its own monitor because tasks add themselves from whatever thread builds them
         * and remove themselves on the UI thread.
         */
        private final ArrayList<EmailAsyncTask<?, ?, ?>> tasks = new ArrayList<EmailAsyncTask<?, ?, ?>>();

        private void add(EmailAsyncTask<?, ?, ?> task) {
            synchronized (tasks) {
                tasks.add(task);
            }
        }

        private void remove(EmailAsyncTask<?, ?, ?> task) {
            synchronized (tasks) {
                tasks.remove(task);
            }
        }

        public void cancelAll() {
            synchronized (tasks) {
                for (EmailAsyncTask<?, ?, ?> task : tasks) {
                    task.cancel(true);
                }
                // Cleared here; the cancelled tasks later call remove, which then finds nothing.
                tasks.clear();
            }
        }
    }

    private static class InnerTask<Params2, Progress2, Result2> extends AsyncTask<Params2, Progress2, Result2> {
        private final EmailAsyncTask<Params2, Progress2, Result2> owner;

        InnerTask(EmailAsyncTask<Params2, Progress2, Result2> owner) {
            this.owner = owner;
        }

        @Override
        protected Result2 doInBackground(Params2... params) {
            return owner.doInBackground(params);
        }

        @Override
        protected void onPostExecute(Result2 result) {
            // Unregistering first means the tracker no longer holds the task when onSuccess runs.
            owner.unregister();
            owner.onSuccess(result);
        }

        @Override
        protected void onCancelled(Result2 result) {
            owner.unregister();
            owner.onCancelled(result);
        }
    }

    private final Tracker tracker;
    private final InnerTask<Params, Progress, Result> innerTask;

    public EmailAsyncTask(Tracker tracker) {
        this.tracker = tracker;
        if (tracker != null) {
            // Registered at construction, so a task that is built but never executed stays tracked
            // until cancelAll.
            tracker.add(this);
        }
        innerTask = new InnerTask<Params, Progress, Result>(this);
    }

    private void unregister() {
        if (tracker != null) {
            tracker.remove(this);
        }
    }

    /** Runs a task on the parallel executor. */
    public static void runAsyncParallel(Runnable runnable) {
        PARALLEL_EXECUTOR.execute(runnable);
    }

    /** Runs a task on the serial executor, after those given before it. */
    public static void runAsyncSerial(Runnable runnable) {
        SERIAL_EXECUTOR.execute(runnable);
    }

    public static void runAsync(Runnable runnable) {
        runAsyncParallel(runnable);
    }

    protected abstract Result doInBackground(Params... params);

    protected void onSuccess(Result result) {
    }

    protected void onCancelled(Result result) {
    }

    public final void cancel(boolean mayInterruptIfRunning) {
        innerTask.cancel(mayInterruptIfRunning);
    }

    @SafeVarargs
    public final EmailAsyncTask<Params, Progress, Result> executeParallel(Params... params) {
        // An AsyncTask runs only once, so a second execute call on the same object throws
        // IllegalStateException.
        innerTask.executeOnExecutor(PARALLEL_EXECUTOR, params);
        return this;
    }

    @SafeVarargs
    public final EmailAsyncTask<Params, Progress, Result> executeSerial(Params... params) {
        innerTask.executeOnExecutor(SERIAL_EXECUTOR, params);
        return this;
    }
}
