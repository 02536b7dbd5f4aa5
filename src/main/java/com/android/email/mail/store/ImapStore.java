/*
 * Hands out IMAP folders and connections for one account and holds the IMAP text helpers.
 * getAllFolders and checkSettings each use a short-lived connection of their own, separate from
 * any folder's, and close it when they finish. quote escapes strings for use in commands.
 * decodeFolderName turns the modified UTF-7 of listed names back into readable text.
 */
package com.android.email.mail.store;

import com.android.email.mail.Store;
import com.android.email.mail.store.imap.ImapResponse;
import com.android.emailcommon.mail.Folder;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.AccountBean;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * An account's IMAP server. Each open folder holds its own connection.
 */
public class ImapStore extends Store {

    public ImapStore(AccountBean account) {
        super(account);
    }

    ImapConnection createConnection() {
        return new ImapConnection(this);
    }

    @Override
    public Folder getFolder(String name) {
        return new ImapFolder(this, name);
    }

    /** Every selectable folder (LIST "" "*"), each with its LIST attributes. */
    @Override
    public Folder[] getAllFolders() throws MessagingException {
        // A fresh connection for the listing, closed in the finally whether or not the listing
        // succeeds.
        ImapConnection connection = createConnection();
        try {
            connection.open();
            List<ImapFolder> folders = new ArrayList<ImapFolder>();
            for (ImapResponse response : connection.executeCommand("LIST \"\" \"*\"", false, null)) {
                if (!response.isTagged() && response.is(0, "LIST")) {
                    // A LIST reply reads "* LIST (attributes) delimiter name", so index 1 holds
                    // the attributes and index 3 the still-encoded name.
                    ImapFolder folder = new ImapFolder(this, response.getString(3));
                    for (Object attribute : response.getList(1)) {
                        folder.attributes.add(String.valueOf(attribute));
                    }
                    // Folders marked \Noselect cannot be selected, so they are left out.
                    if (!folder.attributes.contains("\\Noselect")) {
                        folders.add(folder);
                    }
                }
            }
            return folders.toArray(new Folder[folders.size()]);
        } catch (IOException e) {
            throw new MessagingException(MessagingException.IOERROR, e.toString(), e);
        } finally {
            connection.close();
        }
    }

    @Override
    public void checkSettings() throws MessagingException {
        ImapConnection connection = createConnection();
        // open connects, takes up TLS and logs in. If it throws, it has already closed its
        // transport, so close is needed only on success.
        connection.open();
        connection.close();
    }

    /** The string as an IMAP quoted string. */
    static String quote(String s) {
        // Backslashes are doubled before quotes are escaped, so the escapes added for quotes are
        // not doubled again: a"b\c becomes "a\"b\\c". A null string gives "".
        return "\"" + (s == null ? "" : s.replace("\\", "\\\\").replace("\"", "\\\"")) + "\"";
    }

    /** A folder name in IMAP's modified UTF-7 (RFC 3501 5.1.3) made readable. */
    public static String decodeFolderName(String name) {
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < name.length()) {
            int amp = name.indexOf('&', i);
            int dash = amp < 0 ? -1 : name.indexOf('-', amp);
            // An & with no later - does not start an encoded run, so the rest of the name is
            // copied as it is.
            if (amp < 0 || dash < 0) {
                out.append(name.substring(i));
                break;
            }
            out.append(name, i, amp);
            if (dash == amp + 1) {
                // "&-" stands for a literal &, so "A&-B" gives "A&B".
                out.append('&');
            } else {
                try {
                    // The run uses , where Base64 uses / and leaves out the padding, so both are
                    // restored before decoding as UTF-16BE.
                    byte[] utf16 = Base64.getDecoder().decode(padded(name.substring(amp + 1, dash).replace(',', '/')));
                    out.append(new String(utf16, StandardCharsets.UTF_16BE));
                } catch (IllegalArgumentException e) {
                    // Text that is not valid Base64 is kept as it is, with its & and -.
                    out.append(name, amp, dash + 1);
                }
            }
            i = dash + 1;
        }
        return out.toString();
    }

    private static String padded(String base64) {
        StringBuilder sb = new StringBuilder(base64);
        // Pads to a multiple of four, so 6 characters become 8 by adding "==".
        while (sb.length() % 4 != 0) {
            sb.append('=');
        }
        return sb.toString();
    }
}
