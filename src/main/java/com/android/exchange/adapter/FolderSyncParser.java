/*
 * Reads a FolderSync response and keeps the service account's mailbox list in step with it. parse
 * walks the top level, and each Add, Update or Delete block goes to folder. folder reads the
 * folder's ids, name and type, then writes the MailboxDao change right away, so these changes are
 * stored even when the response's Status is not 1. The folder SyncKey is saved only after the
 * whole response is read, and only with Status 1. mailboxType turns the server's folder type into
 * a local type, or -1 to skip the folder.
 */
package com.android.exchange.adapter;

import com.android.email.repository.AccountDao;
import com.android.email.repository.MailboxDao;
import com.android.email.repository.MessageDao;
import com.android.emailcommon.provider.AccountBean;
import com.android.emailcommon.provider.MailboxBean;
import com.android.exchange.Eas;
import com.android.exchange.EasSyncService;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

/**
 * Parses a FolderSync response. With an account (not during validation) it adds, renames and
 * deletes the account's mailboxes and saves the new folder SyncKey.
 */
public class FolderSyncParser extends Parser {
    private final EasSyncService mService;
    /**
     * Stays 0 when the response has no Status, so parse then returns false.
     */
    public int status = 0;

    public FolderSyncParser(InputStream in, EasSyncService service) {
        super(in);
        mService = service;
    }

    @Override
    public boolean parse() throws IOException {
        // The response must open with FolderSync; anything else ends parsing with IOException.
        if (nextTag(0) != Tags.FOLDER_FOLDER_SYNC) {
            throw new IOException();
        }
        String syncKey = null;
        while (nextTag(0) != END) {
            if (tag == Tags.FOLDER_STATUS) {
                status = getValueInt();
            } else if (tag == Tags.FOLDER_SYNC_KEY) {
                syncKey = getValue();
            } else if (tag == Tags.FOLDER_ADD || tag == Tags.FOLDER_UPDATE
                    || tag == Tags.FOLDER_DELETE) {
                folder(tag);
            }
        }
        AccountBean account = mService.account;
        if (status == 1 && account != null && syncKey != null) {
            // The new key is written both to the in-memory account and to its stored syncKey
            // column.
            account.mSyncKey = syncKey;
            AccountDao.getInstance(mService.context).updateColumn(account.mId, "syncKey", syncKey);
        }
        return status == 1;
    }

    private void folder(int command) {
        String serverId = null;
        String parentId = null;
        String name = null;
        int type = 0;
        while (nextTag(command) != END) {
            if (tag == Tags.FOLDER_SERVER_ID) {
                serverId = getValue();
            } else if (tag == Tags.FOLDER_PARENT_ID) {
                parentId = getValue();
            } else if (tag == Tags.FOLDER_DISPLAY_NAME) {
                name = getValue();
            } else if (tag == Tags.FOLDER_TYPE) {
                type = getValueInt();
            }
        }
        AccountBean account = mService.account;
        // Without an account or server id the block is still read to its end, so the parser stays
        // in step, but nothing is written.
        if (account == null || serverId == null) {
            return;
        }
        MailboxDao dao = MailboxDao.getInstance(mService.context);
        MailboxBean mailbox = dao.findByServerIdAndAccount(serverId, account);
        if (command == Tags.FOLDER_DELETE) {
            if (mailbox != null) {
                // The mailbox's messages are removed first, then the mailbox record itself.
                MessageDao.getInstance(mService.context, false).deleteByMailbox(mailbox.mId);
                try {
                    dao.deleteRecordById(mailbox.mId);
                } catch (SQLException e) {
                    mService.logError("Folder delete failed", e);
                }
            }
            return;
        }
        // A parent of "0", an absent parent or a parent not found locally all give null, which is
        // stored as parentKey -1.
        MailboxBean parent = parentId == null || parentId.equals("0") ? null
                : dao.findByServerIdAndAccount(parentId, account);
        if (command == Tags.FOLDER_UPDATE) {
            if (mailbox != null) {
                dao.updateColumn(mailbox.mId, "displayName", name);
                // Update rewrites the name and parent together; an Update for an unknown folder is
                // ignored.
                dao.updateColumn(mailbox.mId, "parentKey", parent == null ? -1L : parent.mId);
            }
            return;
        }
        int localType = mailboxType(type);
        // An Add for a folder that already exists, or of a type mapped to -1, creates nothing.
        if (mailbox != null || localType < 0) {
            return;
        }
        mailbox = new MailboxBean();
        mailbox.mServerId = serverId;
        mailbox.mDisplayName = name;
        mailbox.mAccount = account;
        mailbox.mType = localType;
        mailbox.mParentKey = parent == null ? -1 : parent.mId;
        // The inbox follows the account's interval (-2 is push); other folders sync on request,
        // and calendar and contacts wait until their sync is turned on.
        mailbox.mSyncInterval = localType == 0 ? account.mSyncInterval : AccountBean.CHECK_INTERVAL_NEVER;
        // Local types 64 and above are stored hidden; for example, the types 65 and 66 from
        // mailboxType are never visible.
        mailbox.mFlagVisible = localType < 64;
        try {
            dao.insertBean(mailbox);
        } catch (SQLException e) {
            mService.logError("Folder add failed", e);
        }
    }

    /** Local mailbox type of an EAS folder type, or -1 for folders this client keeps no copy of. */
    static int mailboxType(int easType) {
        // The result feeds folder(), where -1 means no local mailbox is created.
        switch (easType) {
            case Eas.FOLDER_TYPE_USER_GENERIC:
            case Eas.FOLDER_TYPE_USER_MAIL:
                return 1;
            case Eas.FOLDER_TYPE_INBOX:
                return 0;
            case Eas.FOLDER_TYPE_DRAFTS:
                return 3;
            case Eas.FOLDER_TYPE_DELETED:
                return 6;
            case Eas.FOLDER_TYPE_SENT:
                return 5;
            case Eas.FOLDER_TYPE_OUTBOX:
                return 4;
            // These pairs share one local type each: 8 and 13 become 65, and 9 and 14 become 66.
            case 8:
            case 13:
                return 65;
            case 9:
            case 14:
                return 66;
            default:
                return -1;
        }
    }
}
