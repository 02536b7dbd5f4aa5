/*
 * Each controller callback hands its exception, account id and progress to reportError. A null
 * exception with positive progress hides the banner, but only when the last shown error came from
 * the same account. A non-null exception becomes a localized message tagged with the account's
 * display name. Mailbox-list syncs also show a loading toast once a sync reaches 100, at most once
 * per folder type in a row, because the folder type is tracked in a static field on EmailActivity.
 */
package com.android.email.activity;

import android.text.TextUtils;
import android.widget.Toast;

import com.android.email.Controller$Result;
import com.android.email.MessagingExceptionStrings;
import com.android.email.R;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.AccountBean;

import java.util.ArrayList;

/**
 * Funnels every controller callback into reportError, which sets or clears the error shown by the
 * activity's banner controller.
 */
class EmailActivity$ControllerResult extends Controller$Result {
	@Override
	public void syncMailboxStatus(MessagingException result, long accountId, long mailboxId,
			int progress) {
		reportError(result, accountId, progress);
	}

	@Override
	public void syncMailboxListStatus(MessagingException result, long accountId, long toFolderType, int progress) {
		reportError(result, accountId, progress);
		if (100 == progress) {
			// The static field is shared by every activity instance: two completed syncs for the
			// same folder type in a row toast only once.
			if (EmailActivity.lastToastFolderType != toFolderType) {
				EmailActivity.lastToastFolderType = toFolderType;
				Toast.makeText(activity.getBaseContext(), R.string.loading, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void loadAttachmentStatus(MessagingException result, long accountId, long messageId, int progress, long attachmentId) {
		reportError(result, accountId, progress);
	}
	
	@Override
	public void moveMessagesStatus(MessagingException result, long accountId, long fromMailboxId, long toMailboxId, int progress) {
		reportError(result, accountId, progress);		
	}

	@Override
	public void searchMessagesStatus(MessagingException result, long accountId, long searchMailboxId, int progress, int totalCount, ArrayList<Long> messageIds, boolean complete) {
		reportError(result, accountId, progress);
	}
	@Override
	public void sendMessageStatus(MessagingException result, long accountId, int progress) {
		reportError(result, accountId, progress);
	}
	private void reportError(MessagingException result, long accountId, int progress) {
		// An account id of -1 skips the banner entirely, whether the call succeeded or failed.
		if (accountId == -1) {
			return;
		} 
		if (result == null) {
			// result == null means the loading succeeded.
			if (progress > 0) {
				// A success for account B leaves account A's error on screen; progress 0 never
				// hides anything.
				if (activity.lastErrorAccountId == accountId) {
					activity.bannerController.hide();
				}
			}
		} else {
			AccountBean account = activity.accountCache.getById(accountId);
			// An account missing from the cache drops the error silently.
			if (account != null) {
				String msg = MessagingExceptionStrings.getErrorString(activity, result);
				if (!TextUtils.isEmpty(account.mDisplayName)) {
					// For example, a display name of "Work" yields "<error text>   (Work)"; an
					// empty name leaves the message bare.
					msg += "   (" + account.mDisplayName + ")";
				}
				// lastErrorAccountId moves only when show reports the message as shown.
				if (activity.bannerController.show(msg)) {
					activity.lastErrorAccountId = accountId;
				}
			}
		}
	}
	
	final EmailActivity activity;
	EmailActivity$ControllerResult(EmailActivity activity) {
		this.activity = activity;
	}
}
