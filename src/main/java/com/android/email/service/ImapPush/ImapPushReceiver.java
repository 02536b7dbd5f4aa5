/*
 * Turns folder push notifications into mailbox syncs: when an ImapFolderPusher that carries a
 * mailbox reports, it asks ImapPopService to sync that mailbox.
 */
package com.android.email.service.ImapPush;

import android.content.Context;

import com.android.email.MessagingController;
import com.android.email.service.ImapPopService;
import com.android.emailcommon.mail.Folder;
import com.android.emailcommon.provider.AccountBean;
import com.android.emailcommon.provider.MailboxBean;

public class ImapPushReceiver implements PushReceiver {
    final Context context;
    final AccountBean account;
    final MessagingController controller;

    public ImapPushReceiver(Context ctx
            , AccountBean account
            , MessagingController messagingController) {
        this.context = ctx;
        this.account = account;
        this.controller = messagingController;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void onFolderPush(Folder folder) {
        // Folders of any other type, and pushers with no mailbox set, cause no sync request.
        if (folder instanceof ImapFolderPusher) {
            MailboxBean mailbox = ((ImapFolderPusher) folder).getMailbox();
            if (mailbox != null) {
                ImapPopService.requestSync(mailbox, 3, null);
            }
        }
    }

}
