/*
 * Turns message list fragment events into activity actions. Messages in a mailbox of type 3 open
 * in the draft editor; others open as conversations. Search and load requests go to the activity's
 * messageLoader, and data changes go to its messageObserver. The sliding menu is locked during
 * swipes and batch edit. The action bar and title are restored when batch edit or search ends.
 */
package com.android.email.activity;

import android.util.Log;

import com.android.email.activity.observers.AbstractMessageObserver$CategorizedObserverInterface;
import com.android.emailcommon.provider.EmailContentBean;
import com.android.emailcommon.provider.MessageBean;

import java.util.List;

class EmailActivity$MessageListFragmentCallback implements MessageListFragment.MessageListFragmentCallback {
	
	public EmailActivity$MessageListFragmentCallback(EmailActivity activity) {
		this.activity = activity;
	}
	
	public void onMessageSelected(long messageId, long accountId) {
		if (messageId != -1) {
			// Mailbox type 3 sends the message to the draft editor; a message id of -1 does
			// nothing.
			if (activity.currentMailboxType == 3) {
				MessageCompose.editDraft(activity, messageId);
			} else {
				MessageViewActivity.start(activity, activity.currentMailboxId, messageId, accountId);
			}
		}
	}
	
	public void onConversationSelected(long mailboxId, long messageId, int section, boolean isUnread) {
		if (mailboxId != -1) {
			// Unread and starred lists pass the ids of the items the observer holds now, so the
			// conversation view walks only those. This needs messageObserver to implement the
			// categorized interface, or the cast throws.
			switch (activity.currentListCategory) {
			case ALL_LIST:
				ConversationMessageActivity.startConversation(activity, activity.currentAccountId, mailboxId, messageId, 1, activity.currentListCategory, section == 1);
				break;
			case UNREAD_LIST:
				List unreadItems = ((AbstractMessageObserver$CategorizedObserverInterface)activity.messageObserver).getUnreadItems();
				ConversationMessageActivity.startWithMessageIds(activity, activity.currentAccountId, mailboxId, messageId, 1, activity.currentListCategory, section == 1, EmailContentBean.getIds(unreadItems));
				break;
			case STAR_LIST:
				List starredItems = ((AbstractMessageObserver$CategorizedObserverInterface)activity.messageObserver).getStarredItems();
				ConversationMessageActivity.startWithMessageIds(activity, activity.currentAccountId, mailboxId, messageId, 1, activity.currentListCategory, section == 1, EmailContentBean.getIds(starredItems));
				break;
			}
		}
	}
	
	@Override
	public void onOpenSearchResult(long mailboxId, long titleKey, int count, String query, boolean isLocal) {
		// mailboxId is ignored; the activity's current account and mailbox are used instead.
		ConversationMessageActivity.startSearch(activity, activity.currentAccountId, activity.currentMailboxId, titleKey, query, count == 1, isLocal);
	}
	
	@Override
	public void onSwipeStateChanged(boolean canSlide) {
		activity.slidingMenu.setSlidingEnabled(canSlide);
	}
	
	public void onListLoaded() {
		activity.messageLoader.cancelTasks();
		activity.messageObserver.reload();
	}
	
	@Override
	public void onSearch(long mailboxId, String query) {
		// The filter takes the query before the search starts; onExitSearch clears it again with
		// null.
		activity.messageFilter.setSearchQuery(query);
		activity.messageLoader.searchMessages(mailboxId, query, true);
	}
	
	@Override
	public void loadMessages(long mailboxId, long titleKey, String contactEmail, int listMode) {
		Log.d("JDOE","MessageListFragment: onLoadMessage");
		activity.messageLoader.loadMessages(mailboxId, titleKey, contactEmail, listMode);
	}
	
	@Override
	public void onMessageListChanged() {
		activity.messageObserver.notifyDataChanged();
	}
	
	public void onRefresh() {
		activity.refresh();
	}

	/**
	 * A draft opens in the editor, any other message in its conversation. The mailbox and the
	 * message go in the slots onConversationSelected hands on as mailbox and message.
	 */
	@Override
	public void onMessageOpen(List messages, int position) {
		// The position must be a valid index into messages, and its element must be a MessageBean.
		MessageBean message = (MessageBean) messages.get(position);
		if (activity.currentMailboxType == 3) {
			onMessageSelected(message.mId, message.getAccountId());
		} else {
			// Section 1 is passed, so the conversation starts with section == 1 true.
			onConversationSelected(activity.currentMailboxId, message.mId, 1, !message.mFlagRead);
		}
	}

	@Override
	public void onEnterBatchEdit() {
		// Sliding stays off for the whole batch edit, so a swipe cannot open the menu mid-edit.
		activity.slidingMenu.setSlidingEnabled(false);
	}

	@Override
	public void onExitBatchEdit() {
		activity.slidingMenu.setSlidingEnabled(true);
		// The action bar is back in mode NONE, which hides the menu button and clears the title.
		activity.getActionBarController().setPrimaryBarVisible(true);
		activity.updateTitle();
	}

	@Override
	public void onExitSearch() {
		activity.messageFilter.setSearchQuery(null);
		// Leaving search restores the same bar and title as leaving batch edit.
		activity.getActionBarController().setPrimaryBarVisible(true);
		activity.updateTitle();
	}
	/**
	 * The activity shared by all callbacks, set once in the constructor.
	 */
	final EmailActivity activity;
}
