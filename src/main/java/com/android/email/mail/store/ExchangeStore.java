package com.android.email.mail.store;

import android.content.Context;
import android.os.Bundle;

import com.android.email.mail.Store;
import com.android.emailcommon.mail.Folder;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.AccountBean;
import com.android.emailcommon.service.abstractservice.AbstractSyncService;
import com.android.exchange.EasSyncService;

/**
 * An account's Exchange server. Its folders and mail are synced by the Exchange service, not
 * through this store, which only checks the settings with the service's validation.
 */
public class ExchangeStore extends Store {
    private final Context context;

    public ExchangeStore(AccountBean account, Context context) {
        super(account);
        this.context = context;
    }

    @Override
    public Folder getFolder(String name) {
        return null;
    }

    @Override
    public Folder[] getAllFolders() throws MessagingException {
        throw new MessagingException("Exchange folders are synced by the Exchange service");
    }

    /** Validates the server, and keeps in the account the protocol version it found. */
    @Override
    public void checkSettings() throws MessagingException {
        Bundle result = AbstractSyncService.validateAccount(EasSyncService.class, account.mHostAuthRecv, context);
        int code = result.getInt("validate_result_code");
        if (code != MessagingException.NO_ERROR) {
            throw new MessagingException(code, "Exchange validation failed");
        }
        account.mProtocolVersion = result.getString("validate_protocol_version");
    }
}
