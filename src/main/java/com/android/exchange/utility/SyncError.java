package com.android.exchange.utility;

/**
 * A mailbox held back after a failed sync. A non-fatal hold starts at 15 s and doubles on each
 * repeat, up to 4 minutes; a fatal one holds until it is cleared.
 */
public class SyncError {
    public int reason;
    public boolean fatal;
    public long holdDelay = 15 * 1000L;
    public long holdEndTime;
    public boolean blocked;
    public long retryDelay;

    public SyncError(int reason, boolean fatal) {
        this.reason = reason;
        this.fatal = fatal;
        holdEndTime = System.currentTimeMillis() + holdDelay;
    }

    /** Doubles the hold and starts it again from now. */
    public void escalate() {
        holdDelay = Math.min(holdDelay * 2, 4 * 60 * 1000L);
        holdEndTime = System.currentTimeMillis() + holdDelay;
    }
}
