/*
 * Checks that an ImapPusher reports a folder to its PushReceiver twice: once when it first opens
 * the folder, and again when mail arrives while the folder pusher is idling. The test class is
 * itself the receiver. onFolderPush queues each folder, and the test polls that queue with a
 * 20-second timeout. If a push never comes, poll returns null and the next call on it fails. A
 * GreenMail server on a dynamic port provides the IMAP endpoint. The finally block stops the
 * pushers and the server even when an assertion fails.
 */
package com.android.email.service.ImapPush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.android.email.mail.store.ImapStore;
import com.android.emailcommon.mail.Folder;
import com.android.emailcommon.provider.AccountBean;
import com.android.emailcommon.provider.HostAuthBean;
import com.android.emailcommon.provider.MailboxBean;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ImapPusherTest implements PushReceiver {
    /**
     * Filled from the pusher's threads and drained by the test thread; the blocking queue lets
     * poll wait across those threads.
     */
    final LinkedBlockingQueue<Folder> pushes = new LinkedBlockingQueue<Folder>();

    @Override
    public Context getContext() {
        return null;
    }

    @Override
    public void onFolderPush(Folder folder) {
        pushes.add(folder);
    }

    @Test
    public void messageDeliveredDuringIdleIsPushed() throws Exception {
        GreenMail greenMail = new GreenMail(ServerSetup.dynamicPort(ServerSetup.SMTP_IMAP));
        greenMail.start();
        GreenMailUser user = greenMail.setUser("user@example.com", "user", "secret");
        AccountBean account = new AccountBean();
        account.mFlags |= AccountBean.FLAGS_SUPPORTS_IMAP_IDLE;
        account.mHostAuthRecv = new HostAuthBean();
        account.mHostAuthRecv.setConnection("imap", "127.0.0.1", greenMail.getImap().getPort(), 0);
        account.mHostAuthRecv.setLogin("user", "secret");
        MailboxBean inbox = new MailboxBean();
        inbox.mServerId = "INBOX";
        ImapPusher pusher = new ImapPusher(new ImapStore(account), this);
        try {
            pusher.updateFolders(Collections.singletonList(inbox));
            // This push is expected before anything is delivered, so the folder must report zero
            // messages.
            Folder first = pushes.poll(20, TimeUnit.SECONDS);
            assertEquals(0, first.getMessageCount());
            // Reads the per-folder pusher straight from the pusher's map, keyed by the mailbox
            // server id.
            ImapFolderPusher folderPusher = (ImapFolderPusher) pusher.pushers.get("INBOX");
            // Busy-waits on the idling flag so the delivery lands while the folder is in IDLE
            // rather than before it.
            while (!folderPusher.idling.get()) {
                Thread.sleep(50);
            }
            // Extra margin after the flag flips, giving the IDLE command time to reach the server
            // before the message arrives.
            Thread.sleep(500);
            user.deliver(GreenMailUtil.newMimeMessage("Subject: new\r\n\r\nhello\r\n"));
            Folder pushed = pushes.poll(20, TimeUnit.SECONDS);
            // The pushed Folder must be the ImapFolderPusher itself, carrying the very MailboxBean
            // instance passed to updateFolders.
            assertSame(inbox, ((ImapFolderPusher) pushed).getMailbox());
            assertEquals(1, pushed.getMessageCount());
        } finally {
            pusher.stopAll();
            greenMail.stop();
        }
    }
}
