/*
 * Runs when Android syncs a calendar or contacts provider for a system account. The account name
 * is matched to an app account by email address. If one is found, the sync service is started and
 * a sync is requested for that account's mailbox of the matching type.
 */
package com.android.exchange;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.provider.CalendarContract;

import com.android.email.Email;
import com.android.email.repository.AccountDao;
import com.android.email.repository.MailboxDao;
import com.android.emailcommon.provider.AccountBean;

/** Starts the sync of the account's calendar (65) or contacts (66) mailbox, by the provider asked. */
public class AbstractSyncAdapterService$SyncAdapterImpl extends AbstractThreadedSyncAdapter {
    public AbstractSyncAdapterService$SyncAdapterImpl(Context context) {
        // true asks the framework to initialize the adapter automatically.
        super(context, true);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
            ContentProviderClient provider, SyncResult syncResult) {
        AccountBean acct = AccountDao.getInstance(getContext()).getByEmailAddress(account.name);
        // With no app account of that address nothing is requested and syncResult is left
        // untouched.
        if (acct != null) {
            Email.startSyncService(getContext());
            // Any authority other than the calendar one selects contacts (66).
            ExchangeService.requestSync(MailboxDao.getInstance(getContext()).findByAccountAndType(acct,
                    CalendarContract.AUTHORITY.equals(authority) ? 65 : 66), 6, null);
        }
    }
}
