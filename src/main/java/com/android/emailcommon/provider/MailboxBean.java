/*
 * Maps one Mailbox table row to fields through ORMLite annotations. It also works out from the
 * type column whether a folder takes part in moves and in reply or forward. The account link is
 * stored as its id in accountKey and read back through getAccountId.
 */
package com.android.emailcommon.provider;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A folder of an account, stored in the Mailbox table. Types: 0 inbox, 1 mail, 3 drafts, 4 outbox,
 * 5 sent, 6 trash, 7 junk, 8 search; 64 and above are not mail (65 calendar, 66 contacts, 68 EAS
 * account root).
 */
@DatabaseTable(tableName = MailboxBean.TABLE_NAME)
public class MailboxBean extends EmailContentBean implements EmailContentBean.MailboxColumns,
        EmailContentBean.SyncColumns {
    public static final String TABLE_NAME = "Mailbox";

    /**
     * As an ORMLite foreign field without auto-refresh, only the account's id is stored in
     * accountKey and filled in on load; getAccountId reads that id.
     */
    @DatabaseField(columnName = "accountKey", foreign = true, index = true, indexName = "Mailbox_accountKey")
    public AccountBean mAccount;

    @DatabaseField(columnName = "serverId")
    public String mServerId;

    @DatabaseField(columnName = "displayName")
    public String mDisplayName;

    @DatabaseField(columnName = "type")
    public int mType;

    @DatabaseField(columnName = "flags")
    public int mFlags;

    @DatabaseField(columnName = "flagVisible")
    public boolean mFlagVisible = true;

    @DatabaseField(columnName = "parentKey")
    public long mParentKey = -1;

    @DatabaseField(columnName = "syncInterval")
    public int mSyncInterval;

    @DatabaseField(columnName = "syncKey")
    public String mSyncKey;

    @DatabaseField(columnName = "syncLookback")
    public int mSyncLookback;

    @DatabaseField(columnName = "syncTime")
    public long mSyncTime;

    @DatabaseField(columnName = "syncStatus")
    public String mSyncStatus;

    @DatabaseField(columnName = "uiSyncStatus")
    public int mUiSyncStatus;

    @DatabaseField(columnName = "uiLastSyncResult")
    public int mUiLastSyncResult;

    @DatabaseField(columnName = "visibleLimit")
    public int mVisibleLimit;

    @DatabaseField(columnName = "unreadCount")
    public int mUnreadCount;

    @DatabaseField(columnName = "messageCount")
    public int mMessageCount;

    @DatabaseField(columnName = "lastSeenMessageKey")
    public long mLastSeenMessageKey;

    /**
     * ORMLite builds beans through this no-arg constructor and then sets the loaded columns, so
     * the defaults of mFlagVisible and mParentKey hold only for beans created in code.
     */
    public MailboxBean() {
    }

    public long getAccountId() {
        // A mailbox with no account gives -1.
        return mAccount == null ? -1 : mAccount.mId;
    }

    /** Mail folders other than drafts, outbox and search take part in moves. */
    public boolean supportMove() {
        // For example sent (5) and junk (7) pass, drafts (3) fails the second test, and calendar
        // (65) fails the first.
        return mType < 64 && mType != 3 && mType != 4 && mType != 8;
    }

    public boolean canHaveMessagesMoved() {
        return supportMove();
    }

    public boolean isReplyAndForwardable() {
        // Only drafts (3) and outbox (4) give false. Unlike supportMove this does not test the 64
        // boundary, so non-mail types such as 65 give true.
        return mType != 3 && mType != 4;
    }
}
