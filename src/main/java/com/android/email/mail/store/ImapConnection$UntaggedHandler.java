package com.android.email.mail.store;

import com.android.email.mail.store.imap.ImapResponse;

/**
 * Told of each response that arrives while a command runs (IDLE's untagged EXISTS, EXPUNGE,
 * FETCH, and the rest).
 */
public interface ImapConnection$UntaggedHandler {
    void handleUntagged(ImapResponse response);
}
