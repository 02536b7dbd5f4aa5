package com.android.email.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.email.R;
import com.android.emailcommon.provider.AccountBean;

/**
 * Writes a new message, a reply, a reply to all, a forward, or edits a draft.
 */
public class MessageCompose extends Activity {
    static final String EXTRA_ACTION = "ACTION";
    static final String EXTRA_ACCOUNT_ID = "ACCOUNT_ID";
    static final String EXTRA_MESSAGE_ID = "MESSAGE_ID";
    static final String EXTRA_FEEDBACK = "FEEDBACK";

    static final String ACTION_COMPOSE = "compose";
    static final String ACTION_REPLY = "reply";
    static final String ACTION_REPLY_ALL = "reply_all";
    static final String ACTION_FORWARD = "forward";
    static final String ACTION_EDIT_DRAFT = "edit_draft";

    private static Intent createIntent(Context context, String action, long accountId, long messageId) {
        Intent i = new Intent(context, MessageCompose.class);
        i.putExtra(EXTRA_ACTION, action);
        i.putExtra(EXTRA_ACCOUNT_ID, accountId);
        i.putExtra(EXTRA_MESSAGE_ID, messageId);
        return i;
    }

    public static void actionReply(Activity from, long messageId, boolean replyAll, long accountId) {
        from.startActivity(createIntent(from, replyAll ? ACTION_REPLY_ALL : ACTION_REPLY, accountId, messageId));
    }

    public static void actionForward(Activity from, long messageId, long accountId) {
        from.startActivity(createIntent(from, ACTION_FORWARD, accountId, messageId));
    }

    /**
     * The reply-all intent of a notification. Its data names the message, so that the
     * PendingIntents of two messages stay apart.
     */
    public static Intent createReplyIntent(Context context, long accountId, long messageId) {
        Intent i = createIntent(context, ACTION_REPLY_ALL, accountId, messageId);
        i.setData(Uri.parse("Message" + messageId));
        return i;
    }

    /** The account's signature as HTML, or a default one from its sender name. */
    public static String getSignature(Context context, AccountBean account) {
        if (account == null) {
            return null;
        }
        if (!TextUtils.isEmpty(account.mSignature)) {
            return account.mSignature;
        }
        String name = TextUtils.isEmpty(account.mSenderName) ? account.mEmailAddress : account.mSenderName;
        return TextUtils.htmlEncode(context.getString(R.string.message_compose_signature, name));
    }

    /** A feedback mail from the default account. */
    public static void startCompose(Activity from) {
        Intent i = createIntent(from, ACTION_COMPOSE, AccountBean.NO_ACCOUNT, -1);
        i.putExtra(EXTRA_FEEDBACK, true);
        from.startActivity(i);
    }

    public static void startCompose(Activity from, long accountId) {
        from.startActivity(createIntent(from, ACTION_COMPOSE, accountId, -1));
    }

    /** Opens a mailto: link; false when it can't be started. */
    public static boolean actionCompose(Activity from, String mailtoUri, long accountId) {
        try {
            Intent i = createIntent(from, ACTION_COMPOSE, accountId, -1);
            i.setData(Uri.parse(mailtoUri));
            from.startActivity(i);
            return true;
        } catch (android.content.ActivityNotFoundException e) {
            return false;
        }
    }

    public static void editDraft(Activity from, long messageId) {
        from.startActivity(createIntent(from, ACTION_EDIT_DRAFT, AccountBean.NO_ACCOUNT, messageId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
