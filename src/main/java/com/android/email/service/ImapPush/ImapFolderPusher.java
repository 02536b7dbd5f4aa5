/*
 * Keeps a read-only IMAP connection to one folder in IDLE on a background thread and reports
 * activity to a PushReceiver. start runs a loop that opens the folder and records whether the
 * server supports IDLE in the account flags. It then calls the receiver and issues IDLE with a
 * read timeout that grows each round. While IDLE runs, handleUntagged receives the server's
 * untagged responses and sends DONE on EXISTS, EXPUNGE or FETCH, or once stopped. The loop then
 * comes round and calls the receiver again. Failures back off by doubling the delay up to five
 * minutes and end the loop after more than ten in a row. The atomic flags are shared between the
 * pusher thread and callers of stop and handleUntagged.
 */
package com.android.email.service.ImapPush;

import android.content.Context;

import com.android.email.mail.store.ImapConnection;
import com.android.email.mail.store.ImapConnection$UntaggedHandler;
import com.android.email.mail.store.ImapFolder;
import com.android.email.mail.store.ImapStore;
import com.android.email.mail.store.imap.ImapResponse;
import com.android.email.repository.AccountDao;
import com.android.emailcommon.mail.Folder$OpenMode;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.AccountBean;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class ImapFolderPusher extends ImapFolder implements ImapConnection$UntaggedHandler{
    /**
     * The loop thread; stop interrupts it to cut short a backoff sleep.
     */
    Thread pusherThread = null;
    final AtomicBoolean stopped = new AtomicBoolean(false);
    final AtomicBoolean idling = new AtomicBoolean(false);
    /**
     * Keeps DONE to at most one per IDLE; the flag is reset to false just before each IDLE.
     */
    final AtomicBoolean doneSent = new AtomicBoolean(false);
    final PushReceiver receiver;
    /**
     * Read timeout in milliseconds used for the latest IDLE; nothing in this class resets it.
     */
    private int idleTimeout;
    /**
     * Backoff delay in milliseconds, doubled on each failure and reset to 5 seconds after an IDLE
     * completes without error.
     */
    final AtomicInteger pollDelay = new AtomicInteger(5 * 1000);
    /**
     * Consecutive failures; reset after a clean IDLE, and the loop stops once this exceeds 10.
     */
    final AtomicInteger failureCount = new AtomicInteger(0);

    /**
     * Create a pusher for the specified store and folder name.
     *
     * @param store    An instance of {@link com.android.email.mail.store.ImapStore} to use.
     * @param folder   The folder name.
     * @param receiver An instance of {@link PushReceiver} class to use.
     */
    public ImapFolderPusher(ImapStore store, String folder, PushReceiver receiver) {
        super(store, folder);
        this.receiver = receiver;
    }

    /**
     * Requests an immediate exit from the IDLE wait in progress by sending DONE once.
     *
     * @throws IOException
     */
    private void sendDone() throws IOException {
        // compareAndSet makes concurrent triggers, such as a stop and a change notice, send DONE
        // only once.
        if (doneSent.compareAndSet(false, true)) {
            final ImapConnection conn = this.connection;
            if (conn != null) {
                conn.setReadTimeout(60 * 1000);
                sendCommand("DONE");
            }
        }
    }

    /**
     * Sends a raw command on the current connection, if any.
     *
     * @throws IOException
     */
    private void sendCommand(String command) throws IOException {
        final ImapConnection conn = this.connection;
        if (conn != null) {
            conn.sendRawCommand(command);
        }
    }

    /**
     * Adds 5 minutes and clamps to 5 to 20 minutes: from 0 it gives 5, 10, 15, 20 minutes, and
     * then 20 minutes every time, because 25 is clamped back down.
     */
    final int nextIdleTimeout() {
        idleTimeout += 5 * 60 * 1000;
        idleTimeout = Math.max(idleTimeout, 5 * 60 * 1000);
        idleTimeout = Math.min(idleTimeout, 20 * 60 * 1000);
        return idleTimeout;
    }

    public void start() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                while (!stopped.get()) {
                    try {
                        // Kept so that reopening the same connection after a failure can be told
                        // apart from a new one.
                        ImapConnection oldConn = connection;
                        open(Folder$OpenMode.READ_ONLY);

                        ImapConnection conn = connection;
                        if (conn == null) {
                            throw new MessagingException("Could not establish connection for IDLE");
                        }

                        final boolean idleCapable = conn.isIdleCapable();
                        AccountBean account = getAccount();
                        // The account flag is changed only in the database, and only when a
                        // receiver with a non-null context exists.
                        if (idleCapable != account.supportImapIdle()) {
                            int newFlags = account.mFlags;
                            if (idleCapable) {
                                newFlags |= AccountBean.FLAGS_SUPPORTS_IMAP_IDLE;
                            } else {
                                newFlags &= ~AccountBean.FLAGS_SUPPORTS_IMAP_IDLE;
                            }
                            if (receiver != null) {
                                final Context context = receiver.getContext();
                                if (context != null) {
                                    AccountDao.getInstance(context).updateColumn(account.mId, "flags", newFlags);
                                }
                            }
                        }

                        // stopped is set before throwing, so the catch block skips the backoff and
                        // the loop ends.
                        if (!idleCapable) {
                            stopped.set(true);
                            throw new MessagingException("IMAP server is not IDLE capable:" + conn.toString());
                        }

                        // Skip the push callback when reconnecting after a failure on the same connection
                        if (stopped.get() || (conn == oldConn && failureCount.get() != 0)) {
                            // skip push phase
                        } else {
                            // Reached on the first open and after each clean IDLE return; a
                            // message count of -1 goes down the failure and backoff path instead
                            // of notifying.
                            if (messageCount == -1) {
                                throw new MessagingException("Message count = -1 for idling");
                            }
                            receiver.onFolderPush(ImapFolderPusher.this);
                        }

                        if (!stopped.get()) {
                            idling.set(true);
                            doneSent.set(false);
                            // Each IDLE gets the next, longer timeout; idling stays true for the
                            // whole executeCommand call, during which this object handles untagged
                            // responses.
                            conn.setReadTimeout(nextIdleTimeout());
                            conn.executeCommand("IDLE", false, ImapFolderPusher.this);
                            idling.set(false);

                            // Getting here means IDLE finished without an exception, so the
                            // backoff and the failure count start over.
                            pollDelay.set(5 * 1000);
                            failureCount.set(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        idling.set(false);

                        try {
                            close(false);
                        } catch (Exception e2) {
                            // ignore
                        }

                        if (!stopped.get()) {
                            // Example: 5 s doubles to 10, 20, 40, 80, 160, then 320 s, which is
                            // capped to 300 s.
                            int delay = 2 * pollDelay.get();
                            if (delay > (300000)) {
                                delay = (300000);
                            }
                            pollDelay.set(delay);
                            int fc = failureCount.incrementAndGet();
                            // On the eleventh consecutive failure the loop stops without sleeping.
                            if (fc>10) {
                                stopped.set(true);
                            } else {
                                try {
                                    // Backs off before the next try; stop() interrupts the wait.
                                    Thread.sleep(delay);
                                } catch (InterruptedException ie) {
                                    // stopped
                                }
                            }
                        }
                    }
                }
                // Closes the folder once the loop has exited, whatever the reason.
                try {
                    close(false);
                } catch (Exception e) {
                }
            }
        };
        pusherThread = new Thread(runnable);
        pusherThread.start();
    }

    /**
     * Stop the push on this folder and close the connection.
     */
    public void stop() {
        // The flag is set first so the loop and handleUntagged see it; the interrupt wakes a
        // backoff sleep, and the connection is then closed.
        stopped.set(true);
        if (pusherThread != null) {
            pusherThread.interrupt();
        }
        ImapConnection conn = this.connection;
        if (conn != null) {
            conn.close();
        }
    }

    final AccountBean getAccount() {
        return store.getAccount();
    }

    /**
     * Sort through the responses looking for one and/or the other of the responses we're looking
     * for. This will ignore unrelated responses.
     */
    @Override
    public void handleUntagged(ImapResponse response) {
        // Once stopped, any incoming response ends IDLE by sending DONE.
        if (stopped.get()) {
            try {
                sendDone();
            } catch (Exception e) {
                // we tried
            }
            return;
        }

        if (response.isTagged()) {
            return;
        }

        // Only responses with more than one element are checked, for example "* 12 EXISTS" with
        // its keyword at index 1; other multi-element responses are ignored.
        if (response.size() > 1) {
            if (        response.is(1, "EXISTS") // There is new mail, check for it
                    || response.is(1, "EXPUNGE") // Some has been deleted.
                    || response.is(1, "FETCH") // Could be new or deleted mail.
                    ) {
                try {
                    sendDone();
                } catch (Exception e) {
                    // we tried
                }
            }
            return;
        }

        if (response.isContinuationRequest()) {
            return;
        }
    }
}
