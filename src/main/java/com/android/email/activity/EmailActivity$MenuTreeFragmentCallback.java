/*
 * Bridges the sliding menu tree to the activity. Each selection resets the list category to
 * ALL_LIST, logs an event, closes the menu and then switches the account or mailbox. The getters
 * report the activity's current ids back to the menu.
 */
package com.android.email.activity;

import com.android.email.activity.menu.SlidingMenuTreeFragment$SlidingMenuCallback;
import com.android.emailcommon.provider.AccountBean;
import com.android.mail.utils.LogUtils;

class EmailActivity$MenuTreeFragmentCallback implements SlidingMenuTreeFragment$SlidingMenuCallback {
	
	@Override
	public void setAccountId(long accountId) {
		activity.currentListCategory = EmailActivity$ListCategory.ALL_LIST;
		// Selecting the combined view logs a separate event name from selecting a single account.
		if (AccountBean.ACCOUNT_ID_COMBINED_VIEW == accountId) {
			LogUtils.logEvent(activity, "combined_account_select");
		} else {
			LogUtils.logEvent(activity, "account_select");
		}
		activity.slidingMenu.closeMenu();
		activity.selectAccount(accountId);
		return;
	}
	
	@Override
	public void setAccountAndMailbox(long accountId, long mailboxId) {
		activity.currentListCategory = EmailActivity$ListCategory.ALL_LIST;
		LogUtils.logEvent(activity, "mailbox_select");
		activity.slidingMenu.closeMenu();
		
		// With a mailbox id of -1, the category reset and the menu close still happen, but the
		// mailbox stays the same.
		if (mailboxId != -1) {
			activity.selectMailbox(mailboxId);
		}
	}

	@Override
	public long getAccountId() {
		return activity.currentAccountId;
	}
	@Override
	public long getMailboxId() {
		return activity.currentMailboxId;
	}
	
	final EmailActivity activity;
	EmailActivity$MenuTreeFragmentCallback(EmailActivity activity) {
		this.activity = activity;
	}
}
