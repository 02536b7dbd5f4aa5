package com.android.email.activity;

import android.app.Activity;
import android.content.Context;

import com.android.email.repository.AttachmentDao;
import com.android.email.repository.BodyDao;
import com.android.email.repository.MailboxDao;
import com.android.emailcommon.provider.MailboxBean;
import com.android.emailcommon.provider.MessageBean;
import com.android.emailcommon.utility.EmailAsyncTask;

/**
 * Loads the fragment's message with its body, attachments and mailbox, then shows it. A newly
 * shown message scrolls to the top and counts as seen; with attachmentsOnly only the attachment
 * rows are read again (after one has loaded).
 */
class MessageViewFragmentBase$LoadMessageTask extends EmailAsyncTask<Void, Void, MessageBean> {
    private final MessageViewFragmentBase fragment;
    private final boolean newlyShown;
    private final boolean attachmentsOnly;
    private final Activity activity;
    private MailboxBean mailbox;

    MessageViewFragmentBase$LoadMessageTask(MessageViewFragmentBase fragment, boolean newlyShown,
            boolean attachmentsOnly) {
        super(fragment.mTaskTracker);
        this.fragment = fragment;
        this.newlyShown = newlyShown;
        this.attachmentsOnly = attachmentsOnly;
        activity = fragment.getActivity();
    }

    /** Loads run one after another, so the last message asked for is the one left shown. */
    void executeTask() {
        executeSerial();
    }

    @Override
    protected MessageBean doInBackground(Void... params) {
        MessageBean message = fragment.loadMessage(activity);
        if (message == null) {
            return null;
        }
        Context context = activity.getApplicationContext();
        if (!attachmentsOnly) {
            message.mBody = BodyDao.getInstance(context).getByMessageKey(message.mId);
            mailbox = (MailboxBean) MailboxDao.getInstance(context).queryById(message.getMailboxId());
        }
        message.mAttachments = AttachmentDao.getInstance(context).listByMessageKey(message.mId);
        return message;
    }

    @Override
    protected void onSuccess(MessageBean message) {
        if (message == null || fragment.getView() == null) {
            return;
        }
        if (attachmentsOnly) {
            fragment.showAttachments(message.mAttachments);
        } else {
            fragment.showMessage(message, mailbox, newlyShown);
        }
    }
}
