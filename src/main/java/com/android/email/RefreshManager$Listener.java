package com.android.email;

/**
 * Told on the main thread when a refresh starts and when its state changes (it ended or failed).
 */
public interface RefreshManager$Listener {
    void onRefreshStart(long accountId, long mailboxId);

    void onRefreshStatusChanged(long accountId, long mailboxId);
}
