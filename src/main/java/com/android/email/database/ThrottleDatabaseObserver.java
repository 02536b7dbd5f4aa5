package com.android.email.database;

import android.os.Handler;

import com.android.mail.utils.Clock;

import java.util.Timer;

/**
 * DatabaseObserver which throttles notification.
 * (Throttling means, disabling requests for a moment due to much flow of changes)
 * Pending changes are delivered as a pull notification.
 */
public abstract class ThrottleDatabaseObserver extends DatabaseObserver {
    public static final String TAG = ThrottleDatabaseObserver.class.getSimpleName();

    protected long throttleInterval;

    protected boolean pending;

    protected long lastNotifyTime;

    private final Clock clock;

    private Timer timer;

    /**
     * Constructor with default interval
     */
    public ThrottleDatabaseObserver() {
        // No handler, Push type and a throttle interval of 2000.
        this(null, DEFAULT_TYPE, 2000);
    }

    public ThrottleDatabaseObserver(Handler handler, DatabaseObserver$ObserverType type,
                                    long throttleInterval) {
        super(handler, type);
        this.throttleInterval = throttleInterval;
        this.lastNotifyTime = 0L;
        this.clock = Clock.INSTANCE;
        timer = new Timer();
    }

    /**
     * Records the notification time, sends a pull notification and clears the pending flag.
     */
    final void flushPendingNotification() {
        // The time is taken before the pull goes out. pending is cleared only after notifyPull
        // returns, so with no handler a flag set inside onPullChanged is cleared too.
        lastNotifyTime = clock.getTime();
        super.notifyPull();
        pending = false;
    }
}
