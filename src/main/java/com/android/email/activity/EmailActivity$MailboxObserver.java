package com.android.email.activity;

import com.android.email.database.DatabaseObserver;
import com.android.email.database.DatabaseObserver.Operation;
import com.android.emailcommon.provider.EmailContentBean;
import com.android.emailcommon.provider.MailboxBean;

import java.util.List;

/**
 * Observer that keeps the activity's set of mailbox ids in step with mailbox inserts and deletes.
 */
class EmailActivity$MailboxObserver extends DatabaseObserver {

	@Override
	public void onChange(DatabaseObserver.Operation operation, Object content) {
		// Content is cast to MailboxBean, so other types throw ClassCastException.
		onMailboxChanged(operation, (MailboxBean) content);
	}

	@Override
	public void onBatchChange(DatabaseObserver.Operation operation, List content) {
		// Batch ids are added or removed in one call. Operations other than Delete and Insert
		// leave the id set unchanged.
		if (DatabaseObserver.Operation.Delete == operation) {
			activity.messageFilter.getMailboxIds().removeAll(EmailContentBean.getIds((List<MailboxBean>) content));
		} else if (DatabaseObserver.Operation.Insert == operation) {
			activity.messageFilter.getMailboxIds().addAll(EmailContentBean.getIds((List<MailboxBean>) content));
		}
	}

	@Override
	public void onPullChanged() {
	}

	/**
	 * Update and other operations are ignored. Only a mailbox's presence in the set matters, not
	 * its contents.
	 */
	public void onMailboxChanged(DatabaseObserver.Operation operation, MailboxBean content) {
		if (DatabaseObserver.Operation.Delete == operation) {
			activity.messageFilter.getMailboxIds().remove(content.mId);
		} else if (DatabaseObserver.Operation.Insert == operation) {
			activity.messageFilter.getMailboxIds().add(content.mId);
		}
	}

	final EmailActivity activity;
	EmailActivity$MailboxObserver(EmailActivity activity) {
		this.activity = activity;
	}
};
