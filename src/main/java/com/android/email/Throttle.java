package com.android.email;

import android.os.Handler;

/**
 * Runs a callback once a burst of events has settled: each event puts the callback off by the
 * timeout again.
 */
public class Throttle {
    private final Runnable callback;
    private final Handler handler;
    private final int timeout;

    public Throttle(Runnable callback, Handler handler, int timeout) {
        this.callback = callback;
        this.handler = handler;
        this.timeout = timeout;
    }

    public void onEvent() {
        handler.removeCallbacks(callback);
        handler.postDelayed(callback, timeout);
    }
}
