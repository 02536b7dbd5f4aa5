package com.android.email.mail;

import android.content.Context;

import com.android.email.activity.setup.AccountSetupExchange;
import com.android.email.activity.setup.AccountSetupPopImapActivity;
import com.android.email.mail.store.ExchangeStore;
import com.android.email.mail.store.ImapStore;
import com.android.email.mail.store.Pop3Store;
import com.android.emailcommon.mail.Folder;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.AccountBean;
import com.android.emailcommon.provider.HostAuthBean;

/**
 * The mail store of an account's incoming server: its folders, and a check of its settings.
 */
public abstract class Store {
    protected final AccountBean account;

    protected Store(AccountBean account) {
        this.account = account;
    }

    /** The store for the account's receive protocol (IMAP, POP3 or Exchange). */
    public static Store getStore(AccountBean account, Context context) throws MessagingException {
        HostAuthBean recv = account.mHostAuthRecv;
        if (recv != null && recv.isImap()) {
            return new ImapStore(account);
        } else if (recv != null && recv.isPop3()) {
            return new Pop3Store(account);
        } else if (recv != null && recv.isEas()) {
            return new ExchangeStore(account, context);
        }
        throw new MessagingException("No store for protocol " + account.getProtocol());
    }

    public AccountBean getAccount() {
        return account;
    }

    /** The setup screen whose fragment edits this account's server settings. */
    public Class getSetupClass() {
        return account.isEasAccount() ? AccountSetupExchange.class : AccountSetupPopImapActivity.class;
    }

    /** A transport to the account's incoming server. */
    public MailTransport createTransport() {
        HostAuthBean recv = account.mHostAuthRecv;
        return new MailTransport(recv.mAddress, recv.mPort, recv.mFlags);
    }

    /** The named folder, not yet opened. */
    public abstract Folder getFolder(String name);

    /** Every folder on the server that can hold messages. */
    public abstract Folder[] getAllFolders() throws MessagingException;

    /** Connects and logs in, throwing what went wrong. */
    public abstract void checkSettings() throws MessagingException;
}
