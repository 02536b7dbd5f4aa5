package com.android.email.activity;

import com.android.emailcommon.utility.EmailAsyncTask;

/**
 * Holds the lookups a screen runs for a mailbox; cancel drops the ones still running.
 */
class MailboxFinder {
    private final EmailAsyncTask.Tracker tracker = new EmailAsyncTask.Tracker();

    void cancel() {
        tracker.cancelAll();
    }
}
