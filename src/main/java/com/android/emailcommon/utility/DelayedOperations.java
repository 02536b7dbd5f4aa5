package com.android.emailcommon.utility;

import com.google.common.annotations.VisibleForTesting;

import java.util.LinkedList;

public class DelayedOperations {

    /**
     * Queue of delayed operations.
     */
    @VisibleForTesting LinkedList pendingOperations;

    /**
     * A queued operation that removes itself from its owner's queue when run.
     */
    static class QueuedOperation implements Runnable {

        DelayedOperations owner;
        private Runnable operation;

        @Override
        public void run() {
            owner.pendingOperations.remove(this);
            operation.run();
        }
    }
}
