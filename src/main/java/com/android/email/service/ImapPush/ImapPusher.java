/*
 * Runs one ImapFolderPusher per mailbox server id for a single store, all sharing one receiver,
 * with the map guarded by synchronizing on it.
 */
package com.android.email.service.ImapPush;

import com.android.email.mail.store.ImapStore;
import com.android.emailcommon.provider.MailboxBean;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ImapPusher implements Pusher {
    HashMap pushers = new HashMap();
    final ImapStore store;
    final PushReceiver receiver;

    public ImapPusher(ImapStore store, PushReceiver receiver) {
        this.store = store;
        this.receiver = receiver;
    }

    @Override
    public void updateFolders(List mailboxes) {
        // stopAll empties the map first, so every folder is rebuilt and started fresh; a repeated
        // server id in the list starts only one pusher, because the second lookup finds the first.
        stopAll();
        synchronized (pushers) {
            Iterator iterator = mailboxes.iterator();
            while (iterator.hasNext()) {
                MailboxBean mailboxBean = (MailboxBean) iterator.next();
                ImapFolderPusher imapFolderPusher = (ImapFolderPusher) pushers.get(mailboxBean.mServerId);
                if (imapFolderPusher == null) {
                    imapFolderPusher = new ImapFolderPusher(store, mailboxBean.mServerId, receiver);
                    imapFolderPusher.setMailbox(mailboxBean);
                    pushers.put(mailboxBean.mServerId, imapFolderPusher);
                    imapFolderPusher.start();
                }
            }
        }
    }

    @Override
    public void stopAll() {
        synchronized (pushers) {
            Iterator iterator = pushers.values().iterator();
            while (iterator.hasNext()) {
                try {
                    ((ImapFolderPusher) iterator.next()).stop();
                } catch (Exception e) {
                }
            }
            // Cleared after stopping, so stopped pushers are never handed out again.
            pushers.clear();
        }
    }
}
