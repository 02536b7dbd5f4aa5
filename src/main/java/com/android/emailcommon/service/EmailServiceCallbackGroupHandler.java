/*
 * Fans each status report out to every callback in a list passed in by the owner. Each interface
 * method captures its arguments in a ServiceCallbackWrapper and hands it to dispatchToCallbacks,
 * which queues one task per list entry through EmailAsyncTask.runAsyncSerial. The list is kept by
 * reference rather than copied, so later changes the owner makes to it are seen by later
 * dispatches.
 */
package com.android.emailcommon.service;

import com.android.emailcommon.utility.EmailAsyncTask;

import java.util.ArrayList;

public class EmailServiceCallbackGroupHandler implements IEmailServiceCallback {
    /**
     * A null list means no callbacks, and every dispatch then does nothing.
     */
    ArrayList callbacks;
    public EmailServiceCallbackGroupHandler(ArrayList callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Lets one dispatch loop serve every status method: each method supplies a wrapper that
     * replays its own captured arguments on whatever callback it is handed.
     */
    interface ServiceCallbackWrapper {
        void invoke(IEmailServiceCallback cb);
    }

    /**
     * The lock is this handler's, not the list's.
     */
    private synchronized void dispatchToCallbacks(final ServiceCallbackWrapper wrapper) {
        if (callbacks != null) {
            // The size is read once, so a call queues exactly that many tasks. For example, three
            // callbacks give tasks for indexes 0, 1 and 2, and each task fetches its entry by
            // index when it runs, not when it is queued.
            int count = callbacks.size();
            for (int i=0; i < count; i++) {
                // The loop counter is copied into a final local because the anonymous Runnable can
                // only capture effectively final locals.
                final int index = i;
                EmailAsyncTask.runAsyncSerial(new Runnable() {
                    @Override
                    public void run() {
                        wrapper.invoke((IEmailServiceCallback) callbacks.get(index));
                    }
                });
            }
        }
    }

    /**
     * Each status method below only builds a wrapper, and the call on each callback happens inside
     * the queued tasks.
     */
    @Override
    public void loadAttachmentStatus(final long messageId, final long attachmentId, final int status, final int progress) {
        dispatchToCallbacks(new ServiceCallbackWrapper() {
            @Override
            public void invoke(IEmailServiceCallback cb) {
                cb.loadAttachmentStatus(messageId, attachmentId, status, progress);
            }
        });
    }

    @Override
    public void sendMessageStatus(final long messageId, final String subject, final int status, final int progress) {
        dispatchToCallbacks(new ServiceCallbackWrapper() {
            @Override
            public void invoke(IEmailServiceCallback cb) {
                cb.sendMessageStatus(messageId, subject, status, progress);
            }
        });
    }

    @Override
    public void syncMailboxListStatus(final long accountId, final int status, final int progress) {
        dispatchToCallbacks(new ServiceCallbackWrapper() {
            @Override
            public void invoke(IEmailServiceCallback cb) {
                cb.syncMailboxListStatus(accountId, status, progress);
            }
        });
    }

    @Override
    public void syncMailboxStatus(final long mailboxId, final int status, final int progress) {
        dispatchToCallbacks(new ServiceCallbackWrapper() {
            @Override
            public void invoke(IEmailServiceCallback cb) {
                cb.syncMailboxStatus(mailboxId, status, progress);
            }
        });
    }

    @Override
    public void loadMessageStatus(final long messageId, final int status, final int progress) {
        dispatchToCallbacks(new ServiceCallbackWrapper() {
            @Override
            public void invoke(IEmailServiceCallback cb) {
                cb.loadMessageStatus(messageId, status, progress);
            }
        });
    }

    @Override
    public void syncAccountStatus(final long accountId, final int status, final int progress) {
        dispatchToCallbacks(new ServiceCallbackWrapper() {
            @Override
            public void invoke(IEmailServiceCallback cb) {
                cb.syncAccountStatus(accountId, status, progress);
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

    /**
     * count is passed through unchanged, as searchMessagesStatus does with resultCount.
     */
    @Override
    public void loadMoreStatus(final long mailboxId, final int status, final int progress, final int count) {
        dispatchToCallbacks(new ServiceCallbackWrapper() {
            @Override
            public void invoke(IEmailServiceCallback cb) {
                cb.loadMoreStatus(mailboxId, status, progress, count);
            }
        });
    }
}
