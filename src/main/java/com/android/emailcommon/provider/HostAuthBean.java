/*
 * Holds one set of server settings as a row of the HostAuth table, mapped by ORMLite annotations,
 * and as a Parcel for passing between components. writeToParcel and the Parcel constructor handle
 * the same seven values in the same order (id, protocol, address, port, flags, login, password);
 * changing one without the other shifts every later field. mProtocol is compared against the
 * PROTOCOL_ constants, and mFlags is a bit set of the FLAG_ values.
 */
package com.android.emailcommon.provider;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Server settings of one side (receive or send) of an account: protocol, host, port, security
 * flags and login.
 */
@DatabaseTable(tableName = HostAuthBean.TABLE_NAME)
public class HostAuthBean extends EmailContentBean implements EmailContentBean.HostAuthColumns, Parcelable {
    public static final String TABLE_NAME = "HostAuth";

    public static final String PROTOCOL_EAS = "eas";
    public static final String PROTOCOL_IMAP = "imap";
    public static final String PROTOCOL_POP3 = "pop3";
    public static final String PROTOCOL_SMTP = "smtp";

    /**
     * Bits combined with OR, e.g. FLAG_SSL | FLAG_TRUST_ALL gives 0x09.
     */
    public static final int FLAG_NONE = 0x00;
    public static final int FLAG_SSL = 0x01;
    public static final int FLAG_TLS = 0x02;
    public static final int FLAG_TRUST_ALL = 0x08;

    public static final Parcelable.Creator<HostAuthBean> CREATOR = new Parcelable.Creator<HostAuthBean>() {
        @Override
        public HostAuthBean createFromParcel(final Parcel in) {
            return new HostAuthBean(in);
        }

        @Override
        public HostAuthBean[] newArray(final int size) {
            return new HostAuthBean[size];
        }
    };

    @DatabaseField(columnName = "protocol")
    public String mProtocol;

    @DatabaseField(columnName = "address")
    public String mAddress;

    @DatabaseField(columnName = "port")
    public int mPort;

    @DatabaseField(columnName = "flags")
    public int mFlags;

    @DatabaseField(columnName = "login")
    public String mLogin;

    @DatabaseField(columnName = "password")
    public String mPassword;

    /**
     * ORMLite needs a no-argument constructor to build beans from rows.
     */
    public HostAuthBean() {
    }

    public HostAuthBean(final Parcel in) {
        // Must read in exactly the order writeToParcel writes.
        mId = in.readLong();
        mProtocol = in.readString();
        mAddress = in.readString();
        mPort = in.readInt();
        mFlags = in.readInt();
        mLogin = in.readString();
        mPassword = in.readString();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeLong(mId);
        dest.writeString(mProtocol);
        dest.writeString(mAddress);
        dest.writeInt(mPort);
        dest.writeInt(mFlags);
        dest.writeString(mLogin);
        dest.writeString(mPassword);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents are reported.
        return 0;
    }

    public boolean isEas() {
        // Calling equals on the constant makes a null mProtocol give false rather than throw.
        return PROTOCOL_EAS.equals(mProtocol);
    }

    public boolean isImap() {
        return PROTOCOL_IMAP.equals(mProtocol);
    }

    public boolean isPop3() {
        return PROTOCOL_POP3.equals(mProtocol);
    }

    public void setLogin(final String login, final String password) {
        mLogin = login;
        mPassword = password;
    }

    /**
     * Stores the values as given, with no check of port range or flag bits.
     */
    public void setConnection(final String protocol, final String address, final int port, final int flags) {
        mProtocol = protocol;
        mAddress = address;
        mPort = port;
        mFlags = flags;
    }
}
