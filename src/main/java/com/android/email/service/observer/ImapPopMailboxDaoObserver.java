package com.android.email.service.observer;

import com.android.email.database.DatabaseObserver;
import com.android.email.service.ImapPopService;
import com.android.emailcommon.provider.MailboxBean;

import java.util.List;

/**
 * Any mailbox change wakes the IMAP/POP service loop, which looks again at what to sync.
 */
public class ImapPopMailboxDaoObserver extends DatabaseObserver<MailboxBean> {
    @Override
    public void onChange(DatabaseObserver.Operation operation, MailboxBean mailbox) {
        ImapPopService.kick("mailbox changed");
    }

    @Override
    public void onBatchChange(DatabaseObserver.Operation operation, List<MailboxBean> mailboxes) {
        ImapPopService.kick("mailbox changed");
    }

    @Override
    public void onPullChanged() {
        ImapPopService.kick("mailbox changed");
    }
}
