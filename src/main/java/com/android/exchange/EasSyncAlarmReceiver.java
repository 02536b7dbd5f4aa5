/*
 * Off the main thread, reads every pending record of both the updated-message and deleted-message
 * tables and collects the distinct mailboxes they belong to. It then asks ExchangeService to sync
 * each of those mailboxes that still exists and has an account.
 */
package com.android.exchange;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.email.repository.DeletedMessageDao;
import com.android.email.repository.MailboxDao;
import com.android.email.repository.SyncMessageDao;
import com.android.email.repository.UpdatedMessageDao;
import com.android.emailcommon.provider.MailboxBean;
import com.android.emailcommon.provider.MessageBean;
import com.android.emailcommon.utility.EmailAsyncTask;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Fires 10 s after messages were changed or deleted in the app (EasSynedMessageDaoObserver) and
 * syncs each Exchange mailbox that has such changes, which uploads them.
 */
public class EasSyncAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        // goAsync keeps the broadcast alive past onReceive; finish sits in the finally block, so
        // it runs on success, on SQLException and on any other exception.
        final PendingResult result = goAsync();
        EmailAsyncTask.runAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    // A set, so three updated messages and one deleted message in mailbox 7 lead
                    // to a single sync request for it.
                    Set<Long> mailboxIds = new HashSet<Long>();
                    for (SyncMessageDao dao : new SyncMessageDao[] {
                            UpdatedMessageDao.getInstance(context), DeletedMessageDao.getInstance(context)}) {
                        for (MessageBean record : (List<MessageBean>) dao.queryForAll()) {
                            mailboxIds.add(record.getMailboxId());
                        }
                    }
                    for (long mailboxId : mailboxIds) {
                        MailboxBean mailbox = (MailboxBean) MailboxDao.getInstance(context).queryById(mailboxId);
                        // Skips ids whose mailbox row is gone or has no account.
                        if (mailbox != null && mailbox.mAccount != null) {
                            ExchangeService.requestSync(mailbox, 5, null);
                        }
                    }
                } catch (SQLException e) {
                    // A query failure stops the run where it happened; syncs already requested
                    // stay requested.
                    ExchangeService.alwaysLog("Upload check failed: " + e);
                } finally {
                    result.finish();
                }
            }
        });
    }
}
