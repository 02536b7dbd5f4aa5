package com.android.emailcommon.provider;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.emailcommon.utility.TextUtilities;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = PolicyBean.TABLE_NAME)
public class PolicyBean extends EmailContentBean implements EmailContentBean.PolicyColumns, Parcelable
{
    private static final long EXPIRATION_OFFSET_MSEC = 2 * 60 * 1000;

    private static final long DAYS_TO_MSEC = (1000 * 60 * 60 * 24);

    public static final int PASSWORD_MODE_NONE = 0;

    public static final int PASSWORD_MODE_SIMPLE = 1;

    public static final int PASSWORD_MODE_STRONG = 2;

    public static final char POLICY_STRING_DELIMITER = '\u0001';

    public static final String TABLE_NAME = "Policy";

    @DatabaseField(columnName = "passwordMode")
    public int mPasswordMode;

    @DatabaseField(columnName = "passwordMinLength")
    public int mPasswordMinLength;

    @DatabaseField(columnName = "passwordExpirationDays")
    public int mPasswordExpirationDays;

    @DatabaseField(columnName = "passwordHistory")
    public int mPasswordHistory;

    @DatabaseField(columnName = "passwordComplexChars")
    public int mPasswordComplexChars;

    @DatabaseField(columnName = "passwordMaxFails")
    public int mPasswordMaxFails;

    @DatabaseField(columnName = "maxScreenLockTime")
    public int mMaxScreenLockTime;

    @DatabaseField(columnName = "requireRemoteWipe")
    public boolean mRequireRemoteWipe;

    @DatabaseField(columnName = "requireEncryption")
    public boolean mRequireEncryption;

    @DatabaseField(columnName = "requireEncryptionExternal")
    public boolean mRequireEncryptionExternal;

    @DatabaseField(columnName = "requireManualSyncRoaming")
    public boolean mRequireManualSyncWhenRoaming;

    @DatabaseField(columnName = "dontAllowCamera")
    public boolean mDontAllowCamera;

    @DatabaseField(columnName = "dontAllowAttachments")
    public boolean mDontAllowAttachments;

    @DatabaseField(columnName = "dontAllowHtml")
    public boolean mDontAllowHtml;

    @DatabaseField(columnName = "maxAttachmentSize")
    public int mMaxAttachmentSize;

    @DatabaseField(columnName = "maxTextTruncationSize")
    public int mMaxTextTruncationSize;

    @DatabaseField(columnName = "maxHTMLTruncationSize")
    public int mMaxHtmlTruncationSize;

    @DatabaseField(columnName = "maxEmailLookback")
    public int mMaxEmailLookback;

    @DatabaseField(columnName = "maxCalendarLookback")
    public int mMaxCalendarLookback;

    @DatabaseField(columnName = "passwordRecoveryEnabled")
    public boolean mPasswordRecoveryEnabled;

    @DatabaseField(columnName = "protocolPoliciesEnforced")
    public String mProtocolPoliciesEnforced;

    @DatabaseField(columnName = "protocolPoliciesUnsupported")
    public String mProtocolPoliciesUnsupported;

    /**
     * A policy object with default values.
     */
    public static final PolicyBean NO_POLICY = new PolicyBean();

    public PolicyBean()
    {
        mPasswordMode = PASSWORD_MODE_NONE;
        mRequireRemoteWipe = true;
    }

    /**
     * Normalize a Policy object so that password fields not used by the password mode are cleared.
     * Throws if the password mode is invalid.
     */
    public void normalize()
    {
        if (mPasswordMode == PASSWORD_MODE_NONE)
        {
            mPasswordMaxFails = 0;
            mMaxScreenLockTime = 0;
            mPasswordMinLength = 0;
            mPasswordComplexChars = 0;
            mPasswordHistory = 0;
            mPasswordExpirationDays = 0;
        } else if (mPasswordMode == PASSWORD_MODE_SIMPLE || mPasswordMode == PASSWORD_MODE_STRONG)
        {
            if (mPasswordMode == PASSWORD_MODE_SIMPLE)
            {
                mPasswordComplexChars = 0;
            }
        } else
        {
            // other values invalid
            throw new IllegalArgumentException("password mode");
        }
    }

    /**
     * Equals. Compares all policy fields except the id.
     */
    @Override
    public boolean equals(Object object)
    {
        if (this == object)
            return true;
        if (!(object instanceof PolicyBean))
            return false;
        PolicyBean other = (PolicyBean) object;
        if (mRequireEncryption != other.mRequireEncryption)
            return false;
        if (mRequireEncryptionExternal != other.mRequireEncryptionExternal)
            return false;
        if (mRequireRemoteWipe != other.mRequireRemoteWipe)
            return false;
        if (mMaxScreenLockTime != other.mMaxScreenLockTime)
            return false;
        if (mPasswordComplexChars != other.mPasswordComplexChars)
            return false;
        if (mPasswordExpirationDays != other.mPasswordExpirationDays)
            return false;
        if (mPasswordHistory != other.mPasswordHistory)
            return false;
        if (mPasswordMaxFails != other.mPasswordMaxFails)
            return false;
        if (mPasswordMinLength != other.mPasswordMinLength)
            return false;
        if (mPasswordMode != other.mPasswordMode)
            return false;
        if (mDontAllowCamera != other.mDontAllowCamera)
            return false;
        if (mRequireManualSyncWhenRoaming != other.mRequireManualSyncWhenRoaming)
            return false;
        if (mDontAllowAttachments != other.mDontAllowAttachments)
            return false;
        if (mDontAllowHtml != other.mDontAllowHtml)
            return false;
        if (mMaxAttachmentSize != other.mMaxAttachmentSize)
            return false;
        if (mMaxTextTruncationSize != other.mMaxTextTruncationSize)
            return false;
        if (mMaxHtmlTruncationSize != other.mMaxHtmlTruncationSize)
            return false;
        if (mMaxEmailLookback != other.mMaxEmailLookback)
            return false;
        if (mMaxCalendarLookback != other.mMaxCalendarLookback)
            return false;
        if (mPasswordRecoveryEnabled != other.mPasswordRecoveryEnabled)
            return false;
        if (!TextUtilities.areEqual(mProtocolPoliciesEnforced, other.mProtocolPoliciesEnforced))
            return false;
        if (!TextUtilities.areEqual(mProtocolPoliciesUnsupported, other.mProtocolPoliciesUnsupported))
            return false;
        return true;
    }

    @Override
    public int hashCode()
    {
        return (mRequireEncryption ? 1 : 0) + ((mRequireEncryptionExternal ? 1 : 0) << 1)
                + ((mRequireRemoteWipe ? 1 : 0) << 2) + (mMaxScreenLockTime << 3) + (mPasswordComplexChars << 6)
                + (mPasswordExpirationDays << 12) + (mPasswordHistory << 15) + (mPasswordMaxFails << 18)
                + (mPasswordMinLength << 22) + (mPasswordMode << 26);
    }

    /**
     * Helper to convert from policy password modes to device manager password quality constants.
     */
    public int getDPManagerPasswordQuality()
    {
        switch (mPasswordMode)
        {
        case PASSWORD_MODE_NONE:
            return 0;
        case PASSWORD_MODE_SIMPLE:
            return 131072;
        case PASSWORD_MODE_STRONG:
            if (mPasswordComplexChars == 0)
            {
                return 327680; // alphanumeric
            } else
            {
                return 393216; // complex
            }
        }
        return 0;
    }

    /**
     * Helper to convert the password expiration in days to device manager milliseconds. The value 0
     * means no expiration.
     * 
     * @return expiration delta in milliseconds
     */
    public long getDPManagerPasswordExpirationTimeout()
    {
        long timeout = DAYS_TO_MSEC * (long) mPasswordExpirationDays;

        // pad a non-zero timeout with a short offset
        if (timeout > 0)
            timeout += EXPIRATION_OFFSET_MSEC;

        return timeout;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(mId);
        dest.writeInt(mPasswordMode);
        dest.writeInt(mPasswordMinLength);
        dest.writeInt(mPasswordMaxFails);
        dest.writeInt(mPasswordHistory);
        dest.writeInt(mPasswordExpirationDays);
        dest.writeInt(mPasswordComplexChars);
        dest.writeInt(mMaxScreenLockTime);
        dest.writeInt(mRequireRemoteWipe ? 1 : 0);
        dest.writeInt(mRequireEncryption ? 1 : 0);
        dest.writeInt(mRequireEncryptionExternal ? 1 : 0);
        dest.writeInt(mRequireManualSyncWhenRoaming ? 1 : 0);
        dest.writeInt(mDontAllowCamera ? 1 : 0);
        dest.writeInt(mDontAllowAttachments ? 1 : 0);
        dest.writeInt(mDontAllowHtml ? 1 : 0);
        dest.writeInt(mMaxAttachmentSize);
        dest.writeInt(mMaxTextTruncationSize);
        dest.writeInt(mMaxHtmlTruncationSize);
        dest.writeInt(mMaxEmailLookback);
        dest.writeInt(mMaxCalendarLookback);
        dest.writeInt(mPasswordRecoveryEnabled ? 1 : 0);
        dest.writeString(mProtocolPoliciesEnforced);
        dest.writeString(mProtocolPoliciesUnsupported);
    }

    public PolicyBean(Parcel in)
    {
        mId = in.readLong();
        mPasswordMode = in.readInt();
        mPasswordMinLength = in.readInt();
        mPasswordMaxFails = in.readInt();
        mPasswordHistory = in.readInt();
        mPasswordExpirationDays = in.readInt();
        mPasswordComplexChars = in.readInt();
        mMaxScreenLockTime = in.readInt();
        mRequireRemoteWipe = in.readInt() == 1;
        mRequireEncryption = in.readInt() == 1;
        mRequireEncryptionExternal = in.readInt() == 1;
        mRequireManualSyncWhenRoaming = in.readInt() == 1;
        mDontAllowCamera = in.readInt() == 1;
        mDontAllowAttachments = in.readInt() == 1;
        mDontAllowHtml = in.readInt() == 1;
        mMaxAttachmentSize = in.readInt();
        mMaxTextTruncationSize = in.readInt();
        mMaxHtmlTruncationSize = in.readInt();
        mMaxEmailLookback = in.readInt();
        mMaxCalendarLookback = in.readInt();
        mPasswordRecoveryEnabled = in.readInt() == 1;
        mProtocolPoliciesEnforced = in.readString();
        mProtocolPoliciesUnsupported = in.readString();
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
    {
        public PolicyBean createFromParcel(Parcel in)
        {
            return new PolicyBean(in);
        }

        public PolicyBean[] newArray(int size)
        {
            return new PolicyBean[size];
        }
    };
}
