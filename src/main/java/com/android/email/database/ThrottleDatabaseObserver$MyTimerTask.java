/*
 * TimerTask whose run sends the owner's pending throttled change as a pull notification.
 */
package com.android.email.database;

import java.util.TimerTask;

class ThrottleDatabaseObserver$MyTimerTask extends TimerTask {
    ThrottleDatabaseObserver owner;

    @Override
    public void run() {
        this.owner.flushPendingNotification();
    }
}
