package com.android.email.service.ImapPush;

import java.util.List;

/**
 * In ImapPusher, updateFolders stops every current push before starting the new list.
 */
public interface Pusher {
    /**
     * Set the current list of mailboxes to push.
     *
     * @param folders A list of MailboxBean instances to push.
     */
    void updateFolders(List folders);

    /**
     * Stop pushing on all folders.
     */
    void stopAll();
}
