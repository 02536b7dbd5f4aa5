/*
 * Gives the names shown for folders. A mailbox of one of six system types is shown under a
 * localized string resource, and any other keeps its stored display name. One instance per process
 * holds the application context.
 */
package com.android.email;

import android.content.Context;

import com.android.emailcommon.provider.MailboxBean;

/**
 * Names shown for folders: the system folders (inbox, drafts, outbox, sent, trash, junk) get a
 * localized name, other folders keep their own.
 */
public class FolderProperties {
    private static FolderProperties instance;

    private final Context context;

    private FolderProperties(final Context context) {
        this.context = context;
    }

    /**
     * Synchronized for the lazy creation; the first caller's application context is kept, and
     * later contexts are ignored.
     */
    public static synchronized FolderProperties getInstance(final Context context) {
        if (instance == null) {
            instance = new FolderProperties(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Types 1 and 8, and any unknown type, fall to the default, so a null mDisplayName is returned
     * as it is. The localized string is read on each call, so it follows the current locale.
     */
    public String getDisplayName(final MailboxBean mailbox) {
        final int resId;
        switch (mailbox.mType) {
            case 0:
                resId = R.string.mailbox_name_display_inbox;
                break;
            case 3:
                resId = R.string.mailbox_name_display_drafts;
                break;
            case 4:
                resId = R.string.mailbox_name_display_outbox;
                break;
            case 5:
                resId = R.string.mailbox_name_display_sent;
                break;
            case 6:
                resId = R.string.mailbox_name_display_trash;
                break;
            case 7:
                resId = R.string.mailbox_name_display_junk;
                break;
            default:
                return mailbox.mDisplayName;
        }
        return context.getString(resId);
    }
}
