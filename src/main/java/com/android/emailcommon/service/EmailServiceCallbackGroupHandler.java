package com.android.emailcommon.service;

import com.android.emailcommon.utility.EmailAsyncTask;

import java.util.ArrayList;

/**
 * Fans each status call out to every callback in the list it was given.
 */
public class EmailServiceCallbackGroupHandler implements IEmailServiceCallback {
    ArrayList callbacks;
    public EmailServiceCallbackGroupHandler(ArrayList callbacks) {
        // The given list itself is stored, not copied, so later changes by the caller are seen
        // here.
        this.callbacks = callbacks;
    }

    interface ServiceCallbackWrapper {
        void invoke(IEmailServiceCallback cb);
    }

    /**
     * The lock covers only queueing the tasks, not running the callbacks. A null list makes every
     * call a no-op.
     */
    private synchronized void dispatchToCallbacks(final ServiceCallbackWrapper wrapper) {
        if (callbacks != null) {
            // The size is read once, so callbacks added during the loop are not dispatched this
            // time.
            int _cbk_len = callbacks.size();
            for (int i=0; i < _cbk_len; i++) {
                final int index = i;
                EmailAsyncTask.runAsyncSerial(new Runnable() {
                    @Override
                    public void run() {
                        // The element is fetched when the task runs, not when it is queued.
                        // Entries at earlier indexes must not be removed until the queued tasks
                        // finish.
                        wrapper.invoke((IEmailServiceCallback) callbacks.get(index));
                    }
                });
            }
        }
    }

    @Override
    public void loadAttachmentStatus(final long svc, final long msg, final int loadnum, final int total) {
        dispatchToCallbacks(new ServiceCallbackWrapper() {
            @Override
            public void invoke(IEmailServiceCallback cb) {
                cb.loadAttachmentStatus(svc, msg, loadnum, total);
            }
        });
    }

    @Override
    public void sendMessageStatus(final long svc, final String msg, final int loadnum, final int total) {
        dispatchToCallbacks(new ServiceCallbackWrapper() {
            @Override
            public void invoke(IEmailServiceCallback cb) {
                cb.sendMessageStatus(svc, msg, loadnum, total);
            }
        });
    }

    @Override
    public void syncMailboxListStatus(final long svc, final int loadnum, final int total) {
        dispatchToCallbacks(new ServiceCallbackWrapper() {
            @Override
            public void invoke(IEmailServiceCallback cb) {
                cb.syncMailboxListStatus(svc, loadnum, total);
            }
        });
    }

    @Override
    public void syncMailboxStatus(final long svc, final int loadnum, final int total) {
        dispatchToCallbacks(new ServiceCallbackWrapper() {
            @Override
            public void invoke(IEmailServiceCallback cb) {
                cb.syncMailboxStatus(svc, loadnum, total);
            }
        });
    }

    @Override
    public void loadMessageStatus(final long svc, final int loadnum, final int total) {
        dispatchToCallbacks(new ServiceCallbackWrapper() {
            @Override
            public void invoke(IEmailServiceCallback cb) {
                cb.loadMessageStatus(svc, loadnum, total);
            }
        });
    }

    @Override
    public void syncAccountStatus(final long svc, final int loadnum, final int total) {
        dispatchToCallbacks(new ServiceCallbackWrapper() {
            @Override
            public void invoke(IEmailServiceCallback cb) {
                cb.syncAccountStatus(svc, loadnum, total);
            }
        });
    }

    @Override
    public void searchMessagesStatus(final long accountId, final int status, final int progress,
            final int resultCount) {
        dispatchToCallbacks(new ServiceCallbackWrapper() {
            @Override
            public void invoke(IEmailServiceCallback cb) {
                cb.searchMessagesStatus(accountId, status, progress, resultCount);
            }
        });
    }

    @Override
    public void loadMoreStatus(final long svc, final int loadnum, final int total, final int dir) {
        dispatchToCallbacks(new ServiceCallbackWrapper() {
            @Override
            public void invoke(IEmailServiceCallback cb) {
                cb.loadMoreStatus(svc, loadnum, total, dir);
            }
        });
    }
}
