package com.android.emailcommon.service;

import android.os.Bundle;

import com.android.emailcommon.provider.HostAuthBean;

/**
 * What a mail service (IMAP/POP or Exchange) offers its callers. The services bind in-process, so
 * this is a plain interface and the callers hold the service object itself or a proxy to it.
 */
public interface IEmailService {
    void deleteAccount(long accountId);

    void onHostChanged(long accountId);

    Bundle validateHostAuth(HostAuthBean hostAuth);

    Bundle checkServerSettings(String accountId, String account);

    void setSyncInterval(long accountId, int interval);

    void sendOutbox(long accountId);

    void setCallback(IEmailServiceCallback callback);

    void searchMailbox(long mailboxId, SearchParams params, long callbackHandle);

    void stopSync(long mailboxId);

    void setAutoSync(long accountId, boolean autoSync);

    void setLogLevel(int level);

    void setAccountEnabled(long accountId, boolean enabled);

    void onSyncRequested(long mailboxId);

    void refreshMailbox(long mailboxId);

    void syncAccount(long accountId);

    Bundle validate(HostAuthBean hostAuth);

    void startSync(long mailboxId, boolean userRequest);

    void loadAttachment(long attachmentId, boolean background);

    void loadMore(long mailboxId);

    void searchMessages(long accountId, SearchParams params, long callbackHandle);
}
