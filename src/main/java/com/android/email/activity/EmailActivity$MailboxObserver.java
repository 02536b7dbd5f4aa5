package com.android.email.activity;

import android.os.Handler;

import com.android.email.database.DatabaseObserver;
import com.android.email.database.DatabaseObserver.Operation;
import com.android.emailcommon.provider.MailboxBean;

import java.util.List;

/**
 * Observer that keeps the activity's set of mailbox ids and its sliding menu in step with mailbox
 * inserts and deletes. It hears of them on the main thread.
 */
class EmailActivity$MailboxObserver extends DatabaseObserver {

	@Override
	public void onChange(DatabaseObserver.Operation operation, Object content) {
		// Content is cast to MailboxBean, so other types throw ClassCastException.
		onMailboxChanged(operation, (MailboxBean) content);
	}

	@Override
	public void onBatchChange(DatabaseObserver.Operation operation, List content) {
		for (Object mailbox : content) {
			onMailboxChanged(operation, (MailboxBean) mailbox);
		}
	}

	@Override
	public void onPullChanged() {
	}

	/**
	 * Update and other operations are ignored. Only a mailbox's presence matters, not its
	 * contents. A new mailbox joins the shown list only if it is an inbox and the combined view is
	 * shown.
	 */
	public void onMailboxChanged(DatabaseObserver.Operation operation, MailboxBean content) {
		if (DatabaseObserver.Operation.Delete == operation) {
			activity.messageFilter.getMailboxIds().remove(content.mId);
		} else if (DatabaseObserver.Operation.Insert == operation && content.mType == 0
				&& activity.currentMailboxId == EmailActivity.COMBINED_MAILBOX_ID) {
			activity.messageFilter.getMailboxIds().add(content.mId);
		}
		if (DatabaseObserver.Operation.Update != operation) {
			activity.menuFragment.refresh();
		}
	}

	final EmailActivity activity;
	EmailActivity$MailboxObserver(EmailActivity activity) {
		super(new Handler());
		this.activity = activity;
	}
};
