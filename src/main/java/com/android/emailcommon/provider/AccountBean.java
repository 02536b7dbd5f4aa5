/*
 * Describes one mail account that ORMLite stores as a row of the Account table and that can also
 * be passed through an Android Parcel. Most switches are packed into the mFlags bit field and read
 * back by the small test methods, with the delete policy held in a two-bit group. Protocol checks
 * ask the receive-side HostAuthBean and answer false when it is null. writeToParcel and the Parcel
 * constructor must stay in the same field order. mPolicy, mSecurityFlags, the three auto-sync
 * booleans and the two notified-message fields are not carried through a parcel.
 */
package com.android.emailcommon.provider;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.UUID;

/**
 * 对应EAS的AccountBean
 */

@DatabaseTable(tableName = AccountBean.TABLE_NAME)
public class AccountBean extends EmailContentBean implements Parcelable,
        EmailContentBean.AccountColumns {

    /**
     * Android looks up this static CREATOR by name to rebuild AccountBean objects;
     * createFromParcel hands the whole parcel to the Parcel constructor.
     */
    public static final Parcelable.Creator<AccountBean> CREATOR = new Parcelable.Creator<AccountBean>() {
        @Override
        public AccountBean createFromParcel(final Parcel in) {
            return new AccountBean(in);
        }

        @Override
        public AccountBean[] newArray(final int size) {
            // Returns an array of the given size whose slots are all null.
            return new AccountBean[size];
        }

    };

    /**
     * 存储数据库的表明
     */
    public static final String TABLE_NAME = "Account";

    /**
     * No account specified.
     */
    public static final long NO_ACCOUNT = -1;

    // Bits used in mFlags

    public static final int FLAGS_NOTIFY_NEW_MAIL = 0x00000001;
    /**
     * Flag bits are distinct single bits, except the delete policy group, so they can be tested
     * and combined independently with & and |.
     */
    public static final int FLAGS_VIBRATE_ALWAYS = 0x00000002;
    // Only vibrate when phone is in silent mode
    public static final int FLAGS_VIBRATE_WHEN_SILENT = 0x00000040;
    /**
     * Bits 2 and 3 (0x04 and 0x08) hold the delete policy, so it can take the values 0 to 3.
     */
    public static final int FLAGS_DELETE_POLICY_MASK = 0x0000000C;
    /**
     * Used by getDeletePolicy and setDeletePolicy; for example, policy 2 shifted left by 2 gives
     * 0x08.
     */
    public static final int FLAGS_DELETE_POLICY_SHIFT = 2;

    public static final int FLAGS_INCOMPLETE = 0x00000010;
    /**
     * Read by isSecurityHold.
     */
    public static final int FLAGS_SECURITY_HOLD = 0x00000020;

    public static final int FLAGS_BACKGROUND_ATTACHMENTS = 0x00000100;

    public static final int FLAGS_SUPPORTS_SMART_FORWARD = 0x00000080;

    public static final int FLAGS_SYNC_ADAPTER = 0x00000200;

    /**
     * Store whether the server support Search function.
     */
    public static final int FLAGS_SUPPORTS_SEARCH = 0x00000800;

    public static final int FLAGS_SUPPORTS_GLOBAL_SEARCH = 0x00001000;
    /**
     * This account could only be synced or receive push notification with Wi-Fi
     * connection.
     */
    public static final int FLAGS_BACKGROUND_ONLY_SYNC_WIFI = 0x00002000;

    /**
     * 16384.
     */
    public static final int FLAGS_SUPPORTS_IMAP_IDLE = 0x00004000;

    /**
     * This bit is set if syncing is disabled for the account.
     */
    public static final int FLAGS_SYNC_DISABLED = 0x00000400;

    // mSyncInterval
    public static final int CHECK_INTERVAL_NEVER = -1;
    /**
     * Negative sentinels for mSyncInterval; the default constructor starts with
     * CHECK_INTERVAL_NEVER.
     */
    public static final int CHECK_INTERVAL_PUSH = -2;

    /**
     * 删除策略用的常量
     */
    public static final int DELETE_POLICY_7DAYS = 1;
    /**
     * Each value fits in the two bits of FLAGS_DELETE_POLICY_MASK after shifting.
     */
    public static final int DELETE_POLICY_NEVER = 0;
    public static final int DELETE_POLICY_ON_DELETE = 2;

    /**
     * 合并视图所用的账户ID
     */
    public static final long ACCOUNT_ID_COMBINED_VIEW = 0x1000000000000000L;

    @DatabaseField(columnName = "newMessageCount")
    public int mNewMessageCount;

    /**
     * Transient data (not saved to or restored from provider)
     */
    public transient PolicyBean mPolicy;

    /**
     * Stored and printed by toString but not parcelled, so an unparcelled copy reads 0 here.
     */
    @DatabaseField(columnName = "securityFlags")
    @Deprecated
    private int mSecurityFlags;

    @DatabaseField(columnName = "displayName")
    public String mDisplayName;

    @DatabaseField(columnName = "emailAddress")
    public String mEmailAddress;

    @DatabaseField(columnName = "syncKey")
    public String mSyncKey;

    @DatabaseField(columnName = "syncLookback")
    public int mSyncLookback;

    @DatabaseField(columnName = "syncInterval")
    public int mSyncInterval;

    /**
     * Bit field made of the FLAGS_* constants above; the delete policy lives in bits 2 and 3.
     */
    @DatabaseField(columnName = "flags")
    public int mFlags;

    @DatabaseField(columnName = "isDefault")
    public boolean mIsDefault;

    /**
     * Starts as a random UUID in the default constructor; the Parcel constructor reads it from the
     * parcel instead.
     */
    @DatabaseField(columnName = "compatibilityUuid")
    public String mCompatibilityUuid;

    @DatabaseField(columnName = "senderName")
    public String mSenderName;

    @DatabaseField(columnName = "ringtoneUri")
    public String mRingtoneUri;

    @DatabaseField(columnName = "protocolVersion")
    public String mProtocolVersion;

    @DatabaseField(columnName = "securitySyncKey")
    public String mSecuritySyncKey;

    @DatabaseField(columnName = "signature")
    public String mSignature;

    @DatabaseField(columnName = "policyKey")
    public long mPolicyKey;

    /**
     * system auto sync flag, true to indicate that account should be synced
     * automatically.
     */
    @DatabaseField(columnName = "emailAutoSync")
    public boolean autoSync;

    /**
     * the contacts are auto sync flag for Android system Default is disable.
     */
    @DatabaseField(columnName = "contactAutoSync")
    public boolean contactAutoSync = false;

    /**
     * the calenars are auto sync flag for Android system Default is disable.
     */
    @DatabaseField(columnName = "calendarAutoSync")
    public boolean calendarAutoSync = false;

    /**
     * id of the last message notified by this account
     */
    @DatabaseField(columnName = "notifiedMessageId")
    public long mNotifiedMessageId = 0L;

    /**
     * Count of "new messages" as last reported by the sync adapter
     */
    @DatabaseField(columnName = "notifiedMessageCount")
    public int mNotifiedMessageCount = 0;

    /**
     * 远程服务获取消息
     */
    @DatabaseField(columnName = "hostAuthKeyRecv", foreign = true)
    public HostAuthBean mHostAuthRecv;

    /**
     * 远程服务发送消息
     */
    @DatabaseField(columnName = "hostAuthKeySend", foreign = true)
    public HostAuthBean mHostAuthSend;

    /**
     * ORMLite creates rows through the no-argument constructor and then sets the stored columns,
     * so these values only survive on accounts that are built fresh.
     */
    public AccountBean() {
        mRingtoneUri = "content://settings/system/notification_sound";
        mSyncInterval = CHECK_INTERVAL_NEVER;
        // -1 here is a sentinel; a real lookback setting is expected to replace it.
        mSyncLookback = -1;
        // Only the notify bit is set, so the delete policy bits are 0, which is
        // DELETE_POLICY_NEVER.
        mFlags = FLAGS_NOTIFY_NEW_MAIL;

        // generate UUID for compatibility with other systems
        mCompatibilityUuid = UUID.randomUUID().toString();
    }

    public boolean isEasAccount() {
        // An account with no receive-side HostAuthBean is never treated as EAS; the IMAP and POP3
        // checks below do the same.
        return mHostAuthRecv == null ? false : mHostAuthRecv.isEas();
    }

    public boolean isImapAccount() {
        return mHostAuthRecv == null ? false : mHostAuthRecv.isImap();
    }

    public boolean isPop3Account() {
        return mHostAuthRecv == null ? false : mHostAuthRecv.isPop3();
    }

    /**
     * Rejects NO_ACCOUNT (-1), 0 and ACCOUNT_ID_COMBINED_VIEW, so only real, saved account ids
     * pass; for example, 5 gives true and 0x1000000000000000L gives false.
     */
    public static boolean isNormalAccount(final long accountId) {
        return accountId > 0 && accountId != ACCOUNT_ID_COMBINED_VIEW;
    }

    public boolean supportImapIdle() {
        return (mFlags & FLAGS_SUPPORTS_IMAP_IDLE) != 0;
    }

    public boolean supportsMoveMessages() {
        // POP3 accounts, and accounts with no receive HostAuthBean, return false.
        return isEasAccount() || isImapAccount();
    }

    public boolean supportSyncOnlyWifi() {
        return (mFlags & FLAGS_BACKGROUND_ONLY_SYNC_WIFI) != 0;
    }

    public String getProtocol() {
        // Returns null rather than an empty string when no receive-side HostAuthBean is set.
        return mHostAuthRecv == null ? null : mHostAuthRecv.mProtocol;
    }

    public boolean supportsServerSearch() {
        return (mFlags & FLAGS_SUPPORTS_SEARCH) != 0;
    }

    public void setDefaultAccount(final boolean value) {
        mIsDefault = value;
    }

    /**
     * @return One of {@link #DELETE_POLICY_NEVER}, {@link #DELETE_POLICY_ON_DELETE}
     * 或 {@link #DELETE_POLICY_7DAYS}.
     */
    public int getDeletePolicy() {
        // Masks and shifts the two policy bits; for example, mFlags 0x09 gives 0x09 & 0x0C = 0x08,
        // and 0x08 >> 2 = 2, which is DELETE_POLICY_ON_DELETE.
        return (mFlags & FLAGS_DELETE_POLICY_MASK) >> FLAGS_DELETE_POLICY_SHIFT;
    }

    @Override
    public String toString() {
        // Includes both nested HostAuthBean objects through their own toString; mPolicy is not
        // printed.
        return "AccountBean [mDisplayName=" + mDisplayName + ", mEmailAddress=" + mEmailAddress
                + ", mSyncKey=" + mSyncKey + ", mSyncLookback=" + mSyncLookback + ", mSyncInterval="
                + mSyncInterval + ", mHostAuthRecv=" + mHostAuthRecv + ", mHostAuthSend=" + mHostAuthSend
                + ", mFlags=" + mFlags + ", mIsDefault=" + mIsDefault + ", mCompatibilityUuid="
                + mCompatibilityUuid + ", mSenderName=" + mSenderName + ", mRingtoneUri=" + mRingtoneUri
                + ", mProtocolVersion=" + mProtocolVersion + ", mNewMessageCount=" + mNewMessageCount
                + ", mSecurityFlags=" + mSecurityFlags + ", mSecuritySyncKey=" + mSecuritySyncKey
                + ", mSignature=" + mSignature + ", mPolicyKey=" + mPolicyKey + ", autoSync=" + autoSync
                + ", contactAutoSync=" + contactAutoSync + ", calendarAutoSync=" + calendarAutoSync
                + ", mNotifiedMessageId=" + mNotifiedMessageId + ", mNotifiedMessageCount="
                + mNotifiedMessageCount + "]";
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {

        // The write order here must match, field for field, the read order in AccountBean(Parcel);
        // any change to one side has to be made on the other.
        dest.writeLong(mId);
        dest.writeString(mDisplayName);
        dest.writeString(mEmailAddress);
        dest.writeString(mSyncKey);
        dest.writeInt(mSyncLookback);
        dest.writeInt(mSyncInterval);

        dest.writeInt(mFlags);
        // The boolean is written as one byte, 1 or 0, and read back by comparing with 1.
        dest.writeByte((byte) (mIsDefault ? 1 : 0));
        dest.writeString(mCompatibilityUuid);
        dest.writeString(mSenderName);
        dest.writeString(mRingtoneUri);
        dest.writeString(mProtocolVersion);
        dest.writeInt(mNewMessageCount);
        dest.writeString(mSecuritySyncKey);
        dest.writeString(mSignature);

        dest.writeLong(mPolicyKey);

        // A presence byte goes before each nested HostAuthBean so the reader knows whether to
        // build one; a null one takes only that single 0 byte.
        if (mHostAuthRecv != null) {
            dest.writeByte((byte) 1);
            mHostAuthRecv.writeToParcel(dest, flags);
        } else
            dest.writeByte((byte) 0);
        if (mHostAuthSend != null) {
            dest.writeByte((byte) 1);
            mHostAuthSend.writeToParcel(dest, flags);
        } else
            dest.writeByte((byte) 0);
    }

    /**
     * If including a new column, don't forget adding this column in toString().
     */
    public AccountBean(final Parcel in) {
        // The default constructor is not called, so no UUID or ringtone default is created here;
        // fields that are not in the parcel keep only their field initializers.
        mId = in.readLong();
        mDisplayName = in.readString();
        mEmailAddress = in.readString();
        mSyncKey = in.readString();
        mSyncLookback = in.readInt();
        mSyncInterval = in.readInt();

        mFlags = in.readInt();
        mIsDefault = in.readByte() == 1;
        mCompatibilityUuid = in.readString();
        mSenderName = in.readString();
        mRingtoneUri = in.readString();
        mProtocolVersion = in.readString();
        mNewMessageCount = in.readInt();
        mSecuritySyncKey = in.readString();
        mSignature = in.readString();
        mPolicyKey = in.readLong();

        // Starts from null so that a 0 presence byte leaves the field empty.
        mHostAuthRecv = null;
        if (in.readByte() == 1) {
            // HostAuthBean(in) reads its own fields from the same parcel position, so it must
            // consume exactly what its writeToParcel wrote, or the send-side read below will go
            // wrong.
            mHostAuthRecv = new HostAuthBean(in);
        }
        mHostAuthSend = null;
        if (in.readByte() == 1) {
            mHostAuthSend = new HostAuthBean(in);
        }
    }

    /**
     * @param deletePolicy One of {@link #DELETE_POLICY_NEVER}, {@link #DELETE_POLICY_ON_DELETE}
     *            or {@link #DELETE_POLICY_7DAYS}.
     */
    public void setDeletePolicy(final int deletePolicy) {
        // Clears the old policy bits first so they do not OR together with the new value.
        mFlags &= ~FLAGS_DELETE_POLICY_MASK;
        // Masking after the shift drops out-of-range input; for example, 5 << 2 = 0x14, and 0x14 &
        // 0x0C = 0x04, which stores policy 1, and setDeletePolicy(1) on mFlags 0x09 gives 0x05.
        mFlags |= (deletePolicy << FLAGS_DELETE_POLICY_SHIFT) & FLAGS_DELETE_POLICY_MASK;
    }
    public boolean isSecurityHold() {
        return (mFlags & FLAGS_SECURITY_HOLD) != 0;
    }
}
