package com.android.emailcommon.mail;

import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * An e-mail address with an optional personal name. Lists of addresses are stored (packed) in
 * their RFC 822 form, "Name <a@b.c>, d@e.f", which is also what unpack reads.
 */
public class Address {
    private static final Pattern ADDRESS = Pattern.compile(
            "[A-Za-z0-9._%+\\-]+@[A-Za-z0-9](?:[A-Za-z0-9\\-]*[A-Za-z0-9])?(?:\\.[A-Za-z0-9](?:[A-Za-z0-9\\-]*[A-Za-z0-9])?)*");

    private static final Address[] EMPTY = new Address[0];

    private String mAddress;
    private String mPersonal;

    public Address(final String address) {
        this(address, null);
    }

    public Address(final String address, final String personal) {
        mAddress = address;
        mPersonal = TextUtils.isEmpty(personal) ? null : personal.trim();
    }

    public String getAddress() {
        return mAddress;
    }

    public String getPersonal() {
        return mPersonal;
    }

    /** The personal name, or the address when there is none. */
    public String getDisplayName() {
        return mPersonal != null ? mPersonal : mAddress;
    }

    public static boolean isValidAddress(final String address) {
        return address != null && ADDRESS.matcher(address).matches();
    }

    /** Splits "user@domain" into {user, domain}; null when it has no such form. */
    public static String[] splitAddress(final String address) {
        final int at = address == null ? -1 : address.lastIndexOf('@');
        if (at <= 0 || at == address.length() - 1) {
            return null;
        }
        return new String[] { address.substring(0, at), address.substring(at + 1) };
    }

    /** Parses an RFC 822 address list; invalid entries are left out. Never null. */
    public static Address[] unpack(final String addressList) {
        if (TextUtils.isEmpty(addressList)) {
            return EMPTY;
        }
        final ArrayList<Address> addresses = new ArrayList<Address>();
        for (final Rfc822Token token : Rfc822Tokenizer.tokenize(addressList)) {
            if (isValidAddress(token.getAddress())) {
                addresses.add(new Address(token.getAddress(), token.getName()));
            }
        }
        return addresses.toArray(EMPTY);
    }

    /** The first valid address of a list, or null. */
    public static Address parseFirst(final String addressList) {
        final Address[] addresses = unpack(addressList);
        return addresses.length == 0 ? null : addresses[0];
    }

    public static String pack(final Address[] addresses) {
        if (addresses == null) {
            return null;
        }
        return TextUtils.join(", ", addresses);
    }

    /** Display names joined by commas, for lists shown to the user. */
    public static String toFriendly(final Address[] addresses) {
        if (addresses == null || addresses.length == 0) {
            return null;
        }
        final String[] names = new String[addresses.length];
        for (int i = 0; i < addresses.length; i++) {
            names[i] = addresses[i].getDisplayName();
        }
        return TextUtils.join(", ", names);
    }

    @Override
    public String toString() {
        return new Rfc822Token(mPersonal, mAddress, null).toString();
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof Address && mAddress != null
                && mAddress.equalsIgnoreCase(((Address) o).mAddress);
    }

    @Override
    public int hashCode() {
        return mAddress == null ? 0 : mAddress.toLowerCase(Locale.US).hashCode();
    }
}
