/*
 * Hands out POP3 folders for one account; each folder gets its own connection, and any name yields
 * the inbox.
 */
package com.android.email.mail.store;

import com.android.email.mail.Store;
import com.android.emailcommon.mail.Folder;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.AccountBean;

/**
 * An account's POP3 server, whose one folder is INBOX.
 */
public class Pop3Store extends Store {

    public Pop3Store(AccountBean account) {
        super(account);
    }

    @Override
    public Folder getFolder(String name) {
        // The name is ignored, and each call builds a new Pop3Folder.
        return new Pop3Folder(this);
    }

    @Override
    public Folder[] getAllFolders() {
        return new Folder[] {new Pop3Folder(this)};
    }

    @Override
    public void checkSettings() throws MessagingException {
        Pop3Folder folder = new Pop3Folder(this);
        // The open mode is unused; close(false) sends RSET and QUIT, so the check leaves the
        // mailbox unchanged.
        folder.open(null);
        folder.close(false);
    }
}
