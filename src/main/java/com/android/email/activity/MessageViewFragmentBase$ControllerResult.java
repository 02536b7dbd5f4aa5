package com.android.email.activity;

import com.android.email.Controller$Result;
import com.android.email.R;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.utility.Utility;

/**
 * Hears the end of an attachment load of the shown message: the rows are read again, and a
 * failure is told.
 */
class MessageViewFragmentBase$ControllerResult extends Controller$Result {
    private final MessageViewFragmentBase fragment;

    MessageViewFragmentBase$ControllerResult(MessageViewFragmentBase fragment) {
        this.fragment = fragment;
    }

    @Override
    public void loadAttachmentStatus(MessagingException result, long accountId, long messageId,
            int progress, long attachmentId) {
        if (!fragment.isMessageOpen() || fragment.getMessage().mId != messageId) {
            return;
        }
        if (result != null) {
            Utility.showToast(fragment.getActivity(), R.string.message_view_load_attachment_failed_toast);
        } else if (progress == 100) {
            new MessageViewFragmentBase$LoadMessageTask(fragment, false, true).executeTask();
        }
    }
}
