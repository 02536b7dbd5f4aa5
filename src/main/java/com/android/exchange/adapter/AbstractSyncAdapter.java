package com.android.exchange.adapter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.SyncStateContract;

import com.android.email.repository.MailboxDao;
import com.android.emailcommon.provider.AccountBean;
import com.android.emailcommon.provider.MailboxBean;
import com.android.exchange.EasSyncService;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Syncs an Exchange collection into one of Android's providers (calendar, contacts) under the
 * account type com.eldaren.exchange. The collection's sync key lives in the provider's sync state
 * for the account, as the account settings reset it, and in the mailbox row, which the service
 * reads to start and push the sync.
 */
public abstract class AbstractSyncAdapter {
    public static final String ACCOUNT_TYPE = "com.eldaren.exchange";

    protected final EasSyncService service;
    protected final Context context;
    protected final ContentResolver resolver;
    protected final MailboxBean mailbox;
    protected final String accountName;
    protected final Account systemAccount;

    public AbstractSyncAdapter(EasSyncService service) {
        this.service = service;
        context = service.context;
        resolver = context.getContentResolver();
        mailbox = service.mailbox;
        accountName = service.account.mEmailAddress;
        systemAccount = new Account(accountName, ACCOUNT_TYPE);
    }

    /** The provider uri with the account and the sync adapter's mark. */
    public static Uri asSyncAdapter(Uri uri, String account, String accountType) {
        return uri.buildUpon().appendQueryParameter("caller_is_syncadapter", "true")
                .appendQueryParameter("account_name", account)
                .appendQueryParameter("account_type", accountType).build();
    }

    /** The provider's sync state table. */
    protected abstract Uri syncStateUri();

    /** Whether the account's setting for this collection is on. */
    protected abstract boolean isSyncEnabled();

    /** The ApplicationData tags the adapter reads. */
    protected abstract int[] fields();

    /** Options of the collection's Sync (filter, body preference). */
    protected abstract void options(Serializer s);

    /** Adds the item, or replaces the item that has its server id. */
    protected abstract void addOrReplace(String serverId, Map<Integer, String> values);

    protected abstract void delete(String serverId);

    public String getSyncKey() throws IOException {
        ContentProviderClient client = resolver.acquireContentProviderClient(syncStateUri());
        try {
            byte[] data = SyncStateContract.Helpers.get(client, syncStateUri(), systemAccount);
            return data == null || data.length == 0 ? "0" : new String(data);
        } catch (RemoteException e) {
            throw new IOException(e);
        } finally {
            client.release();
        }
    }

    /** Stores the key in the provider's sync state and, withMailbox, in the mailbox row. */
    public void setSyncKey(String syncKey, boolean withMailbox) throws IOException {
        ContentProviderClient client = resolver.acquireContentProviderClient(syncStateUri());
        try {
            SyncStateContract.Helpers.set(client, syncStateUri(), systemAccount, syncKey.getBytes());
        } catch (RemoteException e) {
            throw new IOException(e);
        } finally {
            client.release();
        }
        if (withMailbox) {
            mailbox.mSyncKey = syncKey;
            MailboxDao.getInstance(context).updateColumn(mailbox.mId, "syncKey", syncKey);
        }
    }

    /** Runs Sync until the server has nothing more; with the setting off, stops the collection's push. */
    public void sync() throws IOException {
        if (!isSyncEnabled()) {
            MailboxDao.getInstance(context).updateColumn(mailbox.mId, "syncInterval", AccountBean.CHECK_INTERVAL_NEVER);
            return;
        }
        AccountManager.get(context).addAccountExplicitly(systemAccount, null, null);
        String key = getSyncKey();
        boolean more = true;
        while (more && !service.isStopped()) {
            Serializer s = new Serializer().start(Tags.SYNC_SYNC).start(Tags.SYNC_COLLECTIONS)
                    .start(Tags.SYNC_COLLECTION).data(Tags.SYNC_SYNC_KEY, key)
                    .data(Tags.SYNC_COLLECTION_ID, mailbox.mServerId);
            if (!key.equals("0")) {
                s.tag(Tags.SYNC_GET_CHANGES).data(Tags.SYNC_WINDOW_SIZE, "25").start(Tags.SYNC_OPTIONS);
                options(s);
                s.end();
            }
            InputStream in = service.post("Sync", s.end().end().end());
            if (in == null) {
                break;
            }
            AdapterSyncParser parser = new AdapterSyncParser(in, this);
            more = parser.parse();
            if (parser.status != 1 || parser.syncKey == null) {
                if (parser.status == 3) {
                    // The server lost the sync state: the next sync starts over.
                    setSyncKey("0", true);
                }
                throw new IOException("Sync status " + parser.status);
            }
            // The first Sync (key 0) only gives the key; the items come after it.
            more |= key.equals("0");
            key = parser.syncKey;
            setSyncKey(key, true);
        }
    }
}
