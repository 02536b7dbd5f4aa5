/*
 * Shows the email messages of one mailbox, of one contact, or of a combined view, and handles
 * selection, batch edit, swipe actions and the action-bar menu for that list. The host loads the
 * data through MessageListFragmentCallback: startLoading asks it to load, and it hands the result
 * back to setMessages, which fills the MessagesAdapter and runs refreshUi to update the header,
 * footer and menu. Menu items, swipes, row clicks and the action dialog each build a map from
 * message id to MessageBean, taken from the adapter selection or from one row, and pass the ids to
 * Controller to read, favorite, move or delete; a toast reports the result. Batch-edit state, the
 * swiped item and the header and footer flags are fields that openMailbox, startBatchEdit,
 * endBatchEdit and the lifecycle methods keep in step. onCreateView must run before openMailbox or
 * the header and footer code, because it creates the list, the foot holder and the empty-list
 * controller that they use.
 */
package com.android.email.activity;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.email.Controller;
import com.android.email.Email;
import com.android.email.NotificationController;
import com.android.email.R;
import com.android.email.RefreshManager;
import com.android.email.RefreshManager$LoadMoreState;
import com.android.email.RefreshManager$Listener;
import com.android.email.activity.dialog.ActionListDialog;
import com.android.email.activity.dialog.DialogBase;
import com.android.email.activity.dialog.InfomationDialog;
import com.android.email.activity.dialog.MailboxListDialog;
import com.android.email.activity.message.adapter.MessagesAdapter;
import com.android.email.repository.AccountDao;
import com.android.email.repository.MailboxDao;
import com.android.emailcommon.Logging;
import com.android.emailcommon.provider.AccountBean;
import com.android.emailcommon.provider.MailboxBean;
import com.android.emailcommon.provider.MessageBean;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.emailcommon.utility.Utility;
import com.android.mail.utils.LogUtils;
import com.google.common.annotations.VisibleForTesting;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MessageListFragment extends Fragment implements MessageListItem.MessageListItemOnClickListener {
	static final String TAG = MessageListFragment.class.getSimpleName();
	/**
	 * Bundle keys for the checked message ids and account ids. saveCheckedState writes them as
	 * long arrays and restoreCheckedState reads them back.
	 */
	private static final String BUNDLE_KEY_CHECKED_ITEMS = "com.eldaren.email.activity.MessagesAdapter.checkedItems";
	private static final String BUNDLE_KEY_CHECKED_ACCOUNT = "com.eldaren.email.activity.MessagesAdapter.checkedAccounts";

	/**
	 * The adapter holding the Email data on display
	 */
	protected MessagesAdapter adapter;

	/**
	 * Argument keys. The factory methods write them and onCreate copies them into fields.
	 */
	private static final String EXTRA_ACCOUNT_ID = "MessageListFragment.AccountId";
	private static final String EXTRA_MAILBOX_ID = "MessageListFragment.MailboxId";
	private static final String EXTRA_TITLE_ID = "MessageListFragment.TitleKey";
	private static final String EXTRA_CONTACT_EMAIL = "MessageListFragment.ContactEmail";
	private static final String EXTRA_LIST_MODE = "MessageListFragment.ListMode";
	/**
	 * Key under which onSaveInstanceState stores the ListView's own saved state (its scroll
	 * position). restoreInstanceState reads it back.
	 */
	private static final String STATE_LIST_POSITION = "MessageListFragment.state.listState";

	/**
	 * The raw list of MessageBean objects last passed to setMessages. The header star, row clicks
	 * and setFromVip all work on this list, not on the adapter. onDetach replaces it with an
	 * immutable empty list.
	 */
	List messages = new ArrayList();

	/**
	 * The ID of the Account on display.
	 */
	protected long accountId;
	/**
	 * The ID of the Mailbox on display.
	 */
	protected long mailboxId;
	/**
	 * The title key passed to the callback when loading messages.
	 */
	protected long titleKey;

	/**
	 * MailboxBean.mType of the shown mailbox, or 0 for the combined mailbox. It selects the
	 * empty-state view and, through getFooterType, whether a load-more footer is shown.
	 */
	protected int mailboxType;
	/**
	 * The current list mode (1: unified, 2: contact, 3: mailbox).
	 */
	protected int listMode;
	/**
	 * The current category.
	 */
	protected EmailActivity$ListCategory listCategory = EmailActivity$ListCategory.ALL_LIST;

	protected Controller controller;
	protected MailboxDao mailboxDao;
	protected RefreshManager refreshManager;
	private String contactEmail;
	/**
	 * Listener registered with the RefreshManager while the fragment is started.
	 */
	private final RefreshListener refreshListener = new RefreshListener();

	protected View emptyView;

	protected String label;

	private ViewGroup headerView;

	private TextView headerTitle;
	private ImageView headerIcon;

	/**
	 * Starts as EmptyCallback.INSTANCE, so calls made before the host sets a callback still land
	 * on an object. setCallback keeps this by swapping null for that instance.
	 */
	protected MessageListFragmentCallback callback = EmptyCallback.INSTANCE;
	private PullToRefreshListView pullToRefreshList;

	/**
	 * True while headerView is attached to the ListView. updateHeader uses it so it never adds the
	 * header twice or removes one that is absent. onDestroyView and openMailbox reset it.
	 */
	private boolean headerAdded = false;

	/**
	 * Created in onCreateView. It serves as the list's touch listener, as its scroll listener and
	 * as an EditModeListener, and it owns the swipe animation that clearSelection and finishSwipe
	 * cancel or complete.
	 */
	SwipeTouchListener swipeListener = null;
	private boolean batchEditing = false;
	private boolean vipOnly;
	MessageListFragment$FootHolder footHolder;
	/**
	 * Either FOOTER_NONE or FOOTER_LOAD_MORE, as last set by updateFooter. footerAdded separately
	 * records whether the foot view is attached to the list.
	 */
	private int footerMode;
	private boolean footerAdded = false;
	/**
	 * True after creation and after openMailbox. While it is true, startLoading always asks for
	 * messages, and the first refreshUi clears it, resets the foot, shows the list and scrolls to
	 * the top.
	 */
	private boolean firstLoad = true;

    protected ActionBarController actionBarController = null;
	private String pendingTitle = null;

	protected boolean viewCreated;
	private boolean resumed;
	/**
	 * The ListView state captured in onPause or read from a saved bundle.
	 */
	private Parcelable listState;

	/**
	 * Cancelled as a whole in onStop.
	 */
	private final EmailAsyncTask.Tracker asyncTracker = new EmailAsyncTask.Tracker();

	/**
	 * Notified in insertion order when batch edit starts and ends. onDestroyView empties it.
	 */
	private List editModeListeners = new ArrayList();
	/**
	 * Ids kept only so that saveCheckedState and restoreCheckedState can carry them across
	 * instance state.
	 */
	private final HashSet checkedItems = new HashSet();
	private final HashSet checkedAccounts = new HashSet();

	private AccountDao accountDao;
	/**
	 * In this class it is filled only by setSelectedItem, with the one swiped message id.
	 * startBatchEdit and setListCategory clear it.
	 */
	public List selectedMessages = new ArrayList();
	/**
	 * -1 means no row is currently swiped open. hasSelection tests this together with
	 * selectedItem.
	 */
	protected long selectedMessageId = -1;
	protected MessageListItem selectedItem = null;

	/**
	 * Builds the argument bundle for a mailbox list. List mode 3 is always stored, so onCreate
	 * puts the fragment in mailbox mode, and the contact email is null. The callback is set on the
	 * instance itself, not in the bundle.
	 */
	public static MessageListFragment newInstance(long accountId, long mailboxId, int listMode,
			long titleId, MessageListFragmentCallback callback) {
		final Bundle args = new Bundle();
		args.putLong(EXTRA_ACCOUNT_ID, accountId);
		args.putLong(EXTRA_MAILBOX_ID, mailboxId);
		args.putLong(EXTRA_TITLE_ID, titleId);
		args.putString(EXTRA_CONTACT_EMAIL, null);
		args.putInt(EXTRA_LIST_MODE, 3);
		final MessageListFragment instance = new MessageListFragment();
		instance.setArguments(args);
		instance.setCallback(callback);
		return instance;
	}

	/**
	 * Factory Method
	 *
	 * @param contact the contact list mode will display all emails come from
	 * @param callback we use a fragment
	 * @return an instance of MessageListFragment
	 */
	public static MessageListFragment newContactInstance(String contact,
			MessageListFragmentCallback callback) {
		// Builds a contact list: account, mailbox and title ids are all -1, and list mode 2 with
		// the contact address is passed on to callback.loadMessages by startLoading.
		final Bundle args = new Bundle();
		args.putLong(EXTRA_ACCOUNT_ID, -1);
		args.putLong(EXTRA_MAILBOX_ID, -1);
		args.putLong(EXTRA_TITLE_ID, -1);
		args.putString(EXTRA_CONTACT_EMAIL, contact);
		args.putInt(EXTRA_LIST_MODE, 2);
		final MessageListFragment instance = new MessageListFragment();
		instance.setArguments(args);
		instance.setCallback(callback);
		return instance;
	}

	/**
	 * Points the existing fragment and view at another mailbox without recreating them, and resets
	 * every per-mailbox piece of state: title key, firstLoad, the swipe and category selection,
	 * the header and footer flags and batch edit. The mailbox row is looked up by id unless the id
	 * is the combined mailbox.
	 */
	public void openMailbox(long accountId, long mailboxId, int mode,
			MessageListFragmentCallback callback) {
		this.accountId = accountId;
		this.mailboxId = mailboxId;
		titleKey = 0;
		firstLoad = true;
		// the combined inboxes, which have no mailbox row
		if (mailboxId == EmailActivity.COMBINED_MAILBOX_ID) {
			mailboxType = 0;
		} else {
			mailboxType = ((MailboxBean) MailboxDao.getInstance(activity).queryById(mailboxId)).mType;
		}
		this.listMode = mode;
		this.callback = callback;
		pendingTitle = null;
		// footHolder is created in onCreateView, so openMailbox can only be called once the view
		// exists.
		footHolder.reset();
		headerAdded = false;
		//clear category
		setListCategory(EmailActivity$ListCategory.ALL_LIST);

		// Sets the pull indicator and the action-bar spinner to match whether the new mailbox is
		// already being refreshed.
		if (refreshManager.isMailboxRefreshing(this.mailboxId)) {
			pullToRefreshList.setRefreshing();
			actionBarController.startRefresh();
		} else {
			pullToRefreshList.onRefreshComplete();
			actionBarController.stopRefresh();
		}

		updateHeader();
		scrollToTop();
		// setListCategory has already run updateFooter with the old mode. Forcing FOOTER_NONE here
		// makes the next updateFooter see a change whenever the new type is FOOTER_LOAD_MORE.
		// Example: old LOAD_MORE and new LOAD_MORE. The first call sees no change; after the reset
		// the second call does, keeps the attached footer and reloads its state for the new
		// mailbox.
		footerMode = FOOTER_NONE;
		updateFooter();
		if (isBatchEditing()) {
			endBatchEdit();
			updateActionBarTitle();
		}

		// Passing false only updates the notification mute flag; it does not record a last-seen
		// message.
		clearNotifications(false);
		emptyListController.refresh();
	}

	// This is public because detail fragment need to set category.
	public void setListCategory(EmailActivity$ListCategory category) {
		listCategory = category;
		emptyListController.showEmptyState(mailboxType, listCategory, false);
		selectedMessages.clear();
		if(callback!=null){
            callback.onMessageListChanged();
        }
		updateFooter();
        updateRefreshMode();
	}

	public void saveCheckedState(Bundle outState) {
		outState.putLongArray(BUNDLE_KEY_CHECKED_ITEMS, Utility.toLongArray(checkedItems));
		outState.putLongArray(BUNDLE_KEY_CHECKED_ACCOUNT, Utility.toLongArray(checkedAccounts));
	}

	public int getSelectedCount() {
		return adapter.getSelectedCount();
	}

	/**
	 * Replaces both sets with the arrays saved by saveCheckedState. It reads both keys, so it
	 * expects a bundle that saveCheckedState has written to.
	 */
	public void restoreCheckedState(Bundle savedState) {
		checkedItems.clear();
		final long[] itemLongs = savedState.getLongArray(BUNDLE_KEY_CHECKED_ITEMS);
		for (long x : itemLongs) {
			checkedItems.add(x);
		}
		checkedAccounts.clear();
		final long[] accountLongs = savedState.getLongArray(BUNDLE_KEY_CHECKED_ACCOUNT);
		for (long x : accountLongs) {
			checkedAccounts.add(x);
		}
	}

	/**
	 * Selecting a row makes it the single swiped row and the single entry in selectedMessages.
	 * Deselecting resets only the id and the view and leaves selectedMessages as it is.
	 */
	private void setSelectedItem(MessageListItem view, boolean isSelected) {
		if (isSelected) {
			selectedMessageId = view.getMessageId();
			selectedMessages.clear();
			selectedMessages.add(view.getMessageId());
			selectedItem = view;
		} else {
			selectedMessageId = -1;
			selectedItem = null;
		}
	}

	public void deselectItem(MessageListItem view) {
		setSelectedItem(view, false);
	}

	public void selectItem(MessageListItem view) {
		setSelectedItem(view, true);
	}

	/**
	 * Empty hook that a subclass can override.
	 */
	protected void onSetupList(View footer) {
	}

    protected void onPreLoad() {
    }

    protected void onPostLoad() {
    }

	public long getAccountId() {
		return accountId;
	}

	public long getMailboxId() {
		return mailboxId;
	}

	/**
	 * isMailboxListMode tests the same value, 3.
	 */
	public boolean isMailboxMode() {
		return listMode == 3;
	}

	public boolean isUnifiedMode() {
		return listMode == 1;
	}

	/**
	 * Handle the onAttach callback - called when the Fragment is attached to its parent Activity
	 */
	@Override
	public void onAttach(Activity activity) {
		if (Logging.DEBUG_LIFECYCLE && Email.DEBUG) {
			Log.d("Email", this + " onAttach");
		}
		super.onAttach(activity);
		setHasOptionsMenu(true);
	}

	/**
	 * Handle the onCreate callback - called when the Fragment is created
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		if (Logging.DEBUG_LIFECYCLE && Email.DEBUG) {
			Log.d("Email", this + " onCreate");
		}
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		setRetainInstance(true);

		// Get args
		Bundle args = getArguments();
		accountId = args.getLong(EXTRA_ACCOUNT_ID);
		mailboxId = args.getLong(EXTRA_MAILBOX_ID);
		titleKey = args.getLong(EXTRA_TITLE_ID);
		contactEmail = args.getString(EXTRA_CONTACT_EMAIL);
		listMode = args.getInt(EXTRA_LIST_MODE);
		activity = getActivity();

		controller = Controller.getInstance(activity);
		refreshManager = RefreshManager.getInstance(activity);
		adapter = new MessagesAdapter(activity, this);

		accountDao = AccountDao.getInstance(getActivity());
		mailboxDao = MailboxDao.getInstance(getActivity());
	}

	/**
	 * In mailbox mode an empty message list closes the host activity. Otherwise the menu is
	 * rebuilt and the header star shows whether any message is a favorite.
	 */
	public void onDataChanged() {
		adapter.notifyDataSetChanged();
		if (callback != null) {
			callback.onMessageListChanged();
		}
		if (isMailboxMode()) {
			if (messages.isEmpty() && getActivity() != null) {
				getActivity().finish();
			} else {
				getActivity().invalidateOptionsMenu();
				headerIcon.setActivated(adapter.anyFavorite());
			}
		}
	}

	/**
	 * Returns null until onCreateView has created the pull-to-refresh list.
	 */
	public ListView getListView() {
		return (pullToRefreshList == null) ? null : pullToRefreshList.getRefreshableView();
	}

	/**
	 * Handle the onCreateView callback - create the UI for the Fragment
	 * @return the View object
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (Logging.DEBUG_LIFECYCLE && Email.DEBUG) {
			Log.d("Email", this + " onCreateView");
		}

		View parent = inflater.inflate(R.layout.list_fragment, null);

		viewCreated = true;
		emptyView = UiUtilities.findViewOrThrow(parent, R.id.empty_view);
		headerView = (ViewGroup) inflater.inflate(R.layout.message_list_header, null);
		headerTitle = UiUtilities.findViewOrThrow(headerView, R.id.message_list_header_text);
		headerIcon = UiUtilities.findViewOrThrow(headerView, R.id.message_list_header_icon);
		headerIcon.setActivated(false);
		// Toggles favorite for the whole shown list at once. Example: three messages, one of them
		// a favorite. anyFavorite() is true, so applyBatchState gets false and clears all three;
		// with none a favorite, all three would be set.
		headerIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// toggle the favorite flag of every message in the conversation
				Map<Long, MessageBean> all = new HashMap<Long, MessageBean>();
				for (Object message : messages) {
					MessageBean bean = (MessageBean) message;
					all.put(bean.mId, bean);
				}
				applyBatchState(all, !adapter.anyFavorite());
			}
		});
		pullToRefreshList = UiUtilities.findViewOrThrow(parent, R.id.pull_refresh_list);
		pullToRefreshList.setShowIndicator(false);
		pullToRefreshList.setOnRefreshListener(pullRefreshListener);
		// The empty-list controller must exist before its view can be set as the list's empty
		// view, and openMailbox, onResume and refreshIfStale all use it later.
		emptyListController = new MessageListEmptyListController(inflater);
		pullToRefreshList.setEmptyView(emptyListController.getEmptyView());

		final ListView listView = getListView();

		// updateHeader runs before setAdapter because older Android versions accept addHeaderView
		// only before an adapter is set.
		updateHeader();
		listView.setAdapter(adapter);
		listView.setScrollbarFadingEnabled(true);
		listView.setOnItemClickListener(clickListener);
		listView.setOnItemLongClickListener(longClickListener);
		listView.setDivider(getResources().getDrawable(R.drawable.list_divider_holo_light));
		listView.setDividerHeight(1);
		listView.setFooterDividersEnabled(false);
		listView.setHeaderDividersEnabled(false);

		// Swiping a row open makes it the single selected item, and resetting a swipe clears it.
		// Each case rebuilds the options menu, so the conversation actions in handleMenuAction
		// work on that row.
		swipeListener = new SwipeTouchListener(listView, MessageListItem.class,
				new SwipeTouchListener.OnSwipeActionCallback() {

					@Override
					public void onSwipeAction(ListView list, int position, View item) {
						selectItem((MessageListItem) item);
						getActivity().invalidateOptionsMenu();

					}

					@Override
					public void onSwipeItemReset(ListView list, View item) {
						deselectItem((MessageListItem) item);
						getActivity().invalidateOptionsMenu();
					}
				});
		listView.setOnTouchListener(swipeListener);
		listView.setOnScrollListener(swipeListener.createScrollListener(emptyView));
		addEditModeListener(swipeListener);
		// The foot holder inflates the footer layout for this list. The footer view is attached
		// later, by setFooterVisible.
		footHolder = new MessageListFragment$FootHolder(this, R.layout.message_list_foot, listView);

		// The host activity must implement ActionBarActionAccessInterface, otherwise this cast
		// throws ClassCastException.
		actionBarController = ((ActionBarActionAccessInterface) activity).getActionBarController();
		return parent;
	}

	/**
	 * Called when the Activity is created.
	 */
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		if (Logging.DEBUG_LIFECYCLE && Email.DEBUG) {
			Log.d("Email", this + " onActivityCreated");
		}
		super.onActivityCreated(savedInstanceState);

		if (savedInstanceState != null) {
			// Fetch saved list state
			restoreInstanceState(savedInstanceState);
		}

		// While canRefresh returns false this sets Mode.DISABLED, so pulling the list does
		// nothing.
		updateRefreshMode();
	}

	/**
	 * @see android.app.Fragment#onStart()
	 */
	@Override
	public void onStart() {
		if (Logging.DEBUG_LIFECYCLE && Email.DEBUG) {
			Log.d("Email", this + " onStart");
		}
		super.onStart();
	}

	/**
	 * Handle the onResume callback from the base class.
	 */
	@Override
	public void onResume() {
		if (Logging.DEBUG_LIFECYCLE && Email.DEBUG) {
			Log.d("Email", this + " onResume");
		}
		super.onResume();
        // On resume the order of the steps matters. resumed is set before clearNotifications so
        // the controller is muted while the list is visible. The refresh listener is registered
        // before finishRefresh stops any indicator left from a refresh that ended while paused.
        // Loaded messages are reformatted before startLoading decides whether to ask for new ones.
        emptyListController.refresh();
		resumed = true;
		if(callback!=null){
            callback.onMessageListChanged();
        }
		// A retained fragment that was in batch edit goes through the full entry again: the
		// callback and every edit-mode listener are told, and the title shows the selected count.
		if (isBatchEditing()) {
			startBatchEdit();
			updateActionBarTitle();
		}

		clearNotifications(false);
		refreshManager.registerListener(refreshListener);

		reloadMessages();
		finishRefresh();
		startLoading();
	}

	@Override
	public void onPause() {
		if (Logging.DEBUG_LIFECYCLE && Email.DEBUG) {
			Log.d("Email", this + " onPause");
		}
		// resumed is cleared before clearNotifications, so setMuted(false) is sent, and true for
		// muteNotifications records the last seen message for the account.
		resumed = false;
		listState = this.getListView().onSaveInstanceState();
		clearNotifications(true);
        super.onPause();
    }

	@Override
	public void onStop() {
		if (Logging.DEBUG_LIFECYCLE && Email.DEBUG) {
			Log.d("Email", this + " onStop");
		}
		asyncTracker.cancelAll();
		refreshManager.unregisterListener(refreshListener);
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		if (Logging.DEBUG_LIFECYCLE && Email.DEBUG) {
			Log.d("Email", this + " onDestroyView");
		}
		// The flags are reset because the next onCreateView builds a new list that has no header
		// or footer yet. The listeners are cleared because swipeListener belongs to the view being
		// destroyed.
		viewCreated = false;
		headerAdded = false;
		footerMode = FOOTER_NONE;
		footerAdded = false;
		removeEditModeListener(swipeListener);
		editModeListeners.clear();
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		if (Logging.DEBUG_LIFECYCLE && Email.DEBUG) {
			Log.d("Email", this + " onDestroy");
		}
		// endBatchEdit always calls callback.onExitBatchEdit, even when batch edit was not active.
		endBatchEdit();
		controller.releaseAccount(getAccountId());
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		if (Logging.DEBUG_LIFECYCLE && Email.DEBUG) {
			Log.d("Email", this + " onDetach");
		}
		// Replaced by an immutable empty list. Code run after detach, such as onDataChanged, then
		// sees an empty list; setMessages assigns a new list.
		messages = Collections.emptyList();
		super.onDetach();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		if (Logging.DEBUG_LIFECYCLE && Email.DEBUG) {
			Log.d("Email", this + " onSaveInstanceState");
		}
		super.onSaveInstanceState(outState);

		saveCheckedState(outState);

		// The list position is saved only while the view exists, because getListView returns null
		// otherwise.
		if (viewCreated) {
			outState.putParcelable(STATE_LIST_POSITION, getListView().onSaveInstanceState());
		}
	}

	@VisibleForTesting
	void restoreInstanceState(final Bundle savedInstanceState) {
		if (Logging.DEBUG_LIFECYCLE && Email.DEBUG) {
			Log.d("Email", this + " restoreInstanceState");
		}
		if (savedInstanceState == null) {
			return;
		}
		restoreCheckedState(savedInstanceState);

		// Restore list position
		listState = savedInstanceState.getParcelable(STATE_LIST_POSITION);
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
		}
	}

	/**
	 * Created in onCreateOptionsMenu. It holds the menu items, plus the targetRead and
	 * targetFavorite flags that onPrepareOptionsMenu sets and handleMenuAction reads when an item
	 * is chosen.
	 */
	AcionBarMenuWrapper actionBarMenuWrapper;

	@Override
	public void onCreateOptionsMenu(Menu menu, final MenuInflater inflater) {
		inflater.inflate(R.menu.message_list_option, menu);
		actionBarMenuWrapper = new AcionBarMenuWrapper();
		actionBarMenuWrapper.markReadMenuItem = menu.findItem(R.id.mark_read);
		actionBarMenuWrapper.favoriteMenuItem = menu.findItem(R.id.mark_favorite);
		actionBarMenuWrapper.moveMenuItem = menu.findItem(R.id.move);
		actionBarMenuWrapper.deleteMenuItem = menu.findItem(R.id.delete);
		actionBarMenuWrapper.conversationReadMenuItem = menu.findItem(R.id.conversation_read);
		actionBarMenuWrapper.conversationMoveMenuItem = menu.findItem(R.id.move2);
		actionBarMenuWrapper.conversationDeleteMenuItem = menu.findItem(R.id.delete2);

	}

	/**
	 * Prepare the options menu for the current mode.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		menu.setGroupVisible(R.id.edit_mode_group, isBatchEditing());
		menu.setGroupVisible(R.id.mailbox_mode_group, listMode == 3 && !isBatchEditing());

		if (!isBatchEditing() && !isMailboxMode()) {
			return;
		}

		if (isBatchEditing()) {
			boolean allFavorite = !hasNonFavorite();
			boolean allRead = !hasUnread();
			boolean hasSelected = getSelectedCount() > 0;
			// With nothing selected, the four items are disabled and the method returns, leaving
			// their titles and icons from the previous call.
			if (!hasSelected) {
				actionBarMenuWrapper.favoriteMenuItem.setEnabled(false);
				actionBarMenuWrapper.markReadMenuItem.setEnabled(false);
				actionBarMenuWrapper.moveMenuItem.setEnabled(false);
				actionBarMenuWrapper.deleteMenuItem.setEnabled(false);
				return;
			}
			actionBarMenuWrapper.favoriteMenuItem.setEnabled(true);
			if (allFavorite) {
				actionBarMenuWrapper.favoriteMenuItem.setTitle(getResources().getString(R.string.clear_favorite));
				actionBarMenuWrapper.favoriteMenuItem.setIcon(R.drawable.ic_favorite);
				actionBarMenuWrapper.targetFavorite = false;
			} else {
				actionBarMenuWrapper.favoriteMenuItem.setIcon(R.drawable.ic_not_favorite);
				actionBarMenuWrapper.favoriteMenuItem.setTitle(getResources().getString(R.string.set_favorite));
				actionBarMenuWrapper.targetFavorite = true;
			}
			actionBarMenuWrapper.markReadMenuItem.setEnabled(true);
			if (allRead) {
				actionBarMenuWrapper.markReadMenuItem.setIcon(getResources().getDrawable(
						R.drawable.status_ic_mark_as_read));
				actionBarMenuWrapper.markReadMenuItem.setTitle(getResources().getString(R.string.unread_action));
				actionBarMenuWrapper.targetRead = false;
			} else {
				actionBarMenuWrapper.markReadMenuItem.setIcon(getResources().getDrawable(
						R.drawable.status_ic_mark_as_unread));
				actionBarMenuWrapper.markReadMenuItem.setTitle(getResources().getString(R.string.read_action));
				actionBarMenuWrapper.targetRead = true;
			}
			actionBarMenuWrapper.moveMenuItem.setEnabled(true);
			actionBarMenuWrapper.deleteMenuItem.setEnabled(true);
		}
		else if (isMailboxMode() && adapter != null) {
			boolean allRead = adapter.allRead();
			boolean isEmpty = !(adapter.getCount() > 0);
			if (isEmpty) {
				actionBarMenuWrapper.conversationReadMenuItem.setEnabled(false);
				actionBarMenuWrapper.conversationMoveMenuItem.setEnabled(false);
				actionBarMenuWrapper.conversationDeleteMenuItem.setEnabled(false);
				return;
			}
			actionBarMenuWrapper.conversationReadMenuItem.setEnabled(true);
			if (allRead) {
				actionBarMenuWrapper.conversationReadMenuItem.setIcon(R.drawable.status_ic_mark_as_read);
				actionBarMenuWrapper.conversationReadMenuItem.setTitle(getResources().getString(R.string.unread_action));
				actionBarMenuWrapper.targetRead = false;
			} else {
				actionBarMenuWrapper.conversationReadMenuItem.setIcon(R.drawable.status_ic_mark_as_unread);
				actionBarMenuWrapper.conversationReadMenuItem.setTitle(getResources().getString(R.string.read_action));
				actionBarMenuWrapper.targetRead = true;
			}
			actionBarMenuWrapper.conversationMoveMenuItem.setEnabled(true);
			actionBarMenuWrapper.conversationDeleteMenuItem.setEnabled(true);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return handleMenuAction(item.getItemId());
	}

	/**
	 * Returns false for ids it does not handle, so the menu system can pass them on. The
	 * conversation items act on the swiped row through MessageSwipeDoneCallback when one exists;
	 * otherwise they select every row and act on the whole conversation.
	 */
	public boolean handleMenuAction(int id) {
		boolean ret = true;
		switch (id) {
			case R.id.compose:
				LogUtils.logEvent(activity, "compose");
				MessageCompose.startCompose(activity, accountId);
				break;
			case R.id.batch_edit_cancel:
				endBatchEdit();
				break;
			case R.id.select_all:
				toggleSelectAll();
				break;
			case R.id.conversation_read:
				LogUtils.logEvent(activity, "conversation_mark_read");
				if (selectedItem != null) {
					finishSwipe(new MessageSwipeDoneCallback(this, selectedItem, 4));
				} else {
					selectAll();
					setMessagesRead(getSelectedItems(), actionBarMenuWrapper.targetRead);
				}
				break;
			case R.id.delete2:
				LogUtils.logEvent(activity, "conversation_delete");
				if (selectedItem != null) {
					finishSwipe(new MessageSwipeDoneCallback(this, selectedItem, 3));
				} else {
					selectAll();
					deleteMessages(getSelectedItems());
					// The activity is closed right after the delete request is sent; the result
					// toast comes from the controller callback.
					getActivity().finish();
				}
				break;
			case R.id.move2:
				LogUtils.logEvent(activity, "conversation_move");
				clearSelection();
				selectAll();
				// showMailboxDialog lists only the mailboxes of the first message's account. A
				// selection spanning more than one account therefore gets the information dialog
				// instead.
				if (adapter.getSelectedAccountIds().size() > 1) {
					showInfoDialog();
				} else {
					showMailboxDialog(getSelectedItems());
				}
				break;
			case R.id.mark_favorite:
				LogUtils.logEvent(activity, "batch_toggle_favorite");
				// targetFavorite is the value onPrepareOptionsMenu set when it last built the
				// menu.
				applyBatchState(getSelectedItems(), actionBarMenuWrapper.targetFavorite);
				break;
			case R.id.mark_read:
				LogUtils.logEvent(activity, "batch_mark_read");
				setMessagesRead(getSelectedItems(), actionBarMenuWrapper.targetRead);
				break;
			case R.id.delete:
				LogUtils.logEvent(activity, "batch_delete");
				deleteMessages(getSelectedItems());
				break;
			case R.id.move:
				LogUtils.logEvent(activity, "batch_move");
				// getCheckedIds returns the selected account ids, so this is the same
				// more-than-one-account test as move2.
				if(getCheckedIds().size()>1){
					showInfoDialog();
				}else{
					showMailboxDialog(getSelectedItems());
				}
				break;
			case R.id.select_action:
				// toggle dialog
				clearSelection();
				toggleActionDialog();
				break;
			default:
				ret = false;
				break;
		}
		return ret;

	}

	/**
	 * A null callback is replaced by EmptyCallback.INSTANCE, so the callback field is never null
	 * after this call.
	 */
	public void setCallback(MessageListFragmentCallback callback) {
		this.callback = (callback != null) ? callback : EmptyCallback.INSTANCE;
	}

	/**
	 * Determine whether this account can be refreshed (folder refresh)
	 */
	public boolean canRefresh() {
		// Returns false, which stops loadMoreMessages, syncMailbox and refreshIfStale from
		// refreshing and makes updateRefreshMode disable pulling. A subclass can override it.
		return false;
	}

	/**
	 * Picks the state from adapter.allSelected(): if every row is selected it clears all,
	 * otherwise it selects all. The menu and the count in the title are then refreshed.
	 */
	private void toggleSelectAll() {
		if (adapter.allSelected()) {
			deselectAll();
		} else {
			selectAll();
		}
		getActivity().invalidateOptionsMenu();
		updateActionBarTitle();
	}

	/**
	 * Applies one of the selection options of the action dialog to the adapter.
	 */
	private void applyAdapterMode(int mode) {
		// optionSelectAll selects every row, optionSelectUnread the unread ones, optionDelete moves the
		// selection to the trash.
		if (mode == optionDelete) {
			deleteMessages(getSelectedItems());
			endBatchEdit();
			return;
		}
		// The select options start from an empty selection and toggle the matching rows. Example:
		// rows read, unread, unread with optionSelectUnread end with rows 1 and 2 selected.
		adapter.deselectAll();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (mode == optionSelectAll || !((MessageBean) adapter.getItem(i)).mFlagRead) {
				adapter.toggleSelection(i);
			}
		}
		getActivity().invalidateOptionsMenu();
		updateActionBarTitle();
	}

	/**
	 * Does nothing for a null or empty map. The account comes from the first key the map returns,
	 * and the move target is picked from that account's display mailboxes, flattened into a single
	 * list.
	 */
	private void showMailboxDialog(final Map<Long, MessageBean> selectedMessages) {
		if (selectedMessages == null || selectedMessages.size() == 0) {
			return;
		}
		long messageId = selectedMessages.keySet().iterator().next();
		final long accountId = selectedMessages.get(messageId).getAccountId();
		final List mailboxList = mailboxDao.getDisplayMailboxes(accountId);
		List items = MailboxDao.flattenMailboxTree(getActivity(), mailboxList);

		final MailboxListDialog.Callback mailboxCallback = new MailboxListDialog.Callback() {

			@Override
			public void onMailboxSelected(long mailboxId) {
				finishAfterMove(mailboxId, selectedMessages);
			}
		};
		String title = activity.getResources().getString(R.string.moveto_mailbox_title);
		MailboxListDialog dialog = MailboxListDialog.newInstance(activity, null, mailboxCallback,
				title, -1, -1, -1, false);
		// The mailbox list is set through a static method, after the dialog is created and before
		// it is shown.
		MailboxListDialog.setMailboxes(items);
		dialog.showDialog();
	}

	/**
	 * The move request is sent, then batch edit ends. In mailbox mode the activity closes without
	 * waiting for the move result.
	 */
	private void finishAfterMove(long mailboxId, Map<Long, MessageBean> selectedMessages) {
		moveMessages(selectedMessages, mailboxId);
		endBatchEdit();
		if (isMailboxMode()) {
			getActivity().finish();
		}
	}

	private void showInfoDialog() {
		String message = getResources().getString(R.string.moveto_mailbox_diff_message);
		InfomationDialog dialog = InfomationDialog.newInstance(getActivity(), null, null, message,
				true, false);
		dialog.showDialog();
	}

	protected Map<Long, MessageBean> getSelectedItems() {
		return adapter.getSelectedMessages();
	}

	/**
	 * Shows a toast only when the move fails.
	 */
	public void moveMessages(Map<Long, MessageBean> selectedItems, long mailboxId) {
		List<Long> ids = new ArrayList<Long>(selectedItems.keySet());
		controller.moveMessages(ids, mailboxId, new LegacyResultCallback() {
			@Override
			public void onResult(int result) {
				if (result != LegacyResultCallback.RESULT_SUCCESS) {
					Toast.makeText(activity, R.string.move_fail_tip, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * The combined view refreshes every account. Otherwise the shown mailbox's message list is
	 * refreshed with true as the third argument, together with the account's mailbox list, and
	 * both refresh indicators are started.
	 */
	private void loadMoreMessages() {
		if (canRefresh()) {
			if (AccountBean.ACCOUNT_ID_COMBINED_VIEW == getAccountId()) {
				refreshManager.refreshAll();
			} else {
				refreshManager.refreshMessageList(getAccountId(), getMailboxId(), true);
				refreshManager.refreshMailboxList(getAccountId());
			}
			actionBarController.startRefresh();
			pullToRefreshList.setRefreshing();
		}
	}

	private Set getCheckedIds() {
		return adapter.getSelectedAccountIds();
	}

	protected void deselectAll() {
		adapter.deselectAll();
	}

	protected void selectAll() {
		adapter.selectAll();
	}

	/**
	 * Run from a click on the load-more footer. The combined view refreshes everything; otherwise
	 * the shown mailbox is refreshed.
	 */
	private void syncMailbox() {
		if (canRefresh()) {
			if (AccountBean.ACCOUNT_ID_COMBINED_VIEW == getAccountId()) {
				refreshManager.refreshAll();
			} else {
				refreshManager.refreshMailbox(getAccountId(), getMailboxId());
			}
		}
	}

	/**
	 * The toast appears only on success and stays longer when more than 10 messages are involved.
	 * Example: 11 messages give LENGTH_LONG, 10 give LENGTH_SHORT.
	 */
	protected void setMessagesRead(final Map<Long, MessageBean> messages, final boolean isRead) {
		List<Long> ids = new ArrayList<Long>(messages.keySet());
		controller.setMessagesRead(ids, isRead, new LegacyResultCallback() {
			@Override
			public void onResult(int result) {
				if (result == LegacyResultCallback.RESULT_SUCCESS) {
					String strResult;
					int length = messages.size();
					if (isRead) {
						strResult = activity.getResources().getQuantityString(
								R.plurals.marked_as_read, length);
					} else {
						strResult = activity.getResources().getQuantityString(
								R.plurals.marked_as_unread, length);
					}
					Toast.makeText(activity, strResult, length > 10 ? Toast.LENGTH_LONG
							: Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	/**
	 * The success toast is shown before the request is sent and whatever its outcome; a failure
	 * adds a second toast. The ids are copied into a list before endBatchEdit deselects every row
	 * in the adapter.
	 */
	final void applyBatchState(Map<Long, MessageBean> selectMessages, final boolean isFavorite) {
		String strResult;
		final int length = selectMessages.size();
		if (isFavorite) {
			strResult = activity.getResources().getQuantityString(R.plurals.marked_as_favorites,
					length);
		} else {
			strResult = activity.getResources().getQuantityString(R.plurals.cleared_as_favorites,
					length);
		}
		Toast.makeText(activity, strResult, length > 10 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT)
				.show();
		List<Long> ids = new ArrayList<Long>(selectMessages.keySet());
		if (isBatchEditing()) {
			endBatchEdit();
		}
		controller.setMessagesFavorite(ids, isFavorite, new LegacyResultCallback() {
			@Override
			public void onResult(int result) {
				if (result != LegacyResultCallback.RESULT_SUCCESS) {
					Toast.makeText(activity, R.string.move_fail_tip, Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * The plural delete toast uses the size of the map. A failure shows the move_fail_tip string.
	 */
	void deleteMessages(final Map<Long, MessageBean> selectMessages) {
		List<Long> ids = new ArrayList<Long>(selectMessages.keySet());
		controller.deleteMessages(ids, new LegacyResultCallback() {
			@Override
			public void onResult(int result) {
				if (result == LegacyResultCallback.RESULT_SUCCESS) {
					int length = selectMessages.size();
					Toast.makeText(activity, activity.getResources().getQuantityString(R.plurals.delete_mail, length), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activity, R.string.move_fail_tip, Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * Stops at the first selected message that is not a favorite. An empty selection returns
	 * false, which onPrepareOptionsMenu treats as all favorite.
	 */
	public boolean hasNonFavorite() {
		Map tmpMap = getSelectedItems();
		boolean hasUnfavorite = false;
		for (Iterator ie = tmpMap.values().iterator(); ie.hasNext();) {
			MessageBean message = (MessageBean) ie.next();
			if (!message.mFlagFavorite) {
				hasUnfavorite = true;
				break;
			}
		}
		return hasUnfavorite;
	}

	/**
	 * Stops at the first unread selected message. An empty selection returns false.
	 */
	public boolean hasUnread() {
		Map tmpMap = getSelectedItems();
		boolean hasUnread = false;
		for (Iterator ie = tmpMap.values().iterator(); ie.hasNext();) {
			MessageBean msg = (MessageBean) ie.next();
			if (!msg.mFlagRead) {
				hasUnread = true;
				break;
			}
		}
		return hasUnread;
	}

	private void refreshIfStale() {
		// If the mailbox is stale, trigger a refresh
		if (canRefresh() && getMailboxId() >= 0
				&& !refreshManager.isMailboxRefreshing(mailboxId)
				&& refreshManager.isMessageListStale(getMailboxId())) {
			refreshManager.refreshMessageList(getAccountId(), getMailboxId(), false);
			refreshManager.refreshMailboxList(getAccountId());
			actionBarController.startRefresh();
			pullToRefreshList.setRefreshing(false);
			// Show "loading" icon if appropriate.
			if (null == messages || messages.isEmpty()) {
				emptyListController.showEmptyState(mailboxType, listCategory, true);
			}
		}
	}

	protected MessageListEmptyListController emptyListController;
	protected Activity activity;
	ActionListDialog actionDialog = null;
	/**
	 * The values given to the action dialog, in the same order as its labels. applyAdapterMode
	 * receives the chosen value back.
	 */
	Integer optionSelectAll = 1;
	Integer optionSelectUnread = 2;
	Integer optionDelete = 3;

	/**
	 * Only the ALL_LIST category outside batch edit, mailbox mode and contact mode (list mode 2),
	 * and not for mailbox type 4, gets the load-more footer. Example: a contact list always gets
	 * FOOTER_NONE.
	 */
	protected int getFooterType() {
		// mailbox type 4 has no "load more" footer
		if (EmailActivity$ListCategory.ALL_LIST == listCategory && !isBatchEditing()
            && !isMailboxMode() && listMode != 2 && mailboxType != 4) {
			return FOOTER_LOAD_MORE;
		}
		return FOOTER_NONE;
	}

	/**
	 * Outside mailbox mode it only makes sure the header is detached. In mailbox mode it attaches
	 * the header once, shows the adapter's subject, using an empty string for a null subject, and
	 * sets the star to match anyFavorite.
	 */
	private void updateHeader() {
		if (!isMailboxMode()) {
			if (headerAdded) {
				getListView().removeHeaderView(headerView);
				headerAdded = false;
			}
		} else {
			if (adapter != null) {
				String title = adapter.getSubject();
				if (title == null) {
					title = "";
				}
				if (!headerAdded) {
					getListView().addHeaderView(headerView);
					headerAdded = true;
				}
				headerTitle.setSingleLine(false);
				// getString needs the fragment to be attached, hence the activity check.
				if (getActivity() != null) {
					headerTitle.setText(getString(R.string.subject_description, title));
				}
				if (listMode == 3) {
					headerIcon.setActivated(adapter.anyFavorite());
				}
			}
		}
	}

	/**
	 * Acts only when the footer type changes, then attaches or detaches the foot view and loads
	 * its state. A type that has not changed does nothing.
	 */
	private void updateFooter() {
		int newMode = getFooterType();
		if (footerMode != newMode) {
			footerMode = newMode;
			if (footerMode != FOOTER_NONE) {
				if (!footerAdded) {
					setFooterVisible(true);
				}
			} else {
				setFooterVisible(false);
			}

			updateFooterState();
		}
	}

	/**
	 * Does nothing without a foot view or a list. footerAdded stops a second add or a remove of a
	 * view that is not attached.
	 */
	private void setFooterVisible(boolean visible) {
		if (footHolder.footerView == null) {
			return;
		}
		final ListView listView = getListView();
		if (listView == null) {
			return;
		}

		if (visible && !footerAdded) {
			listView.addFooterView(footHolder.footerView);
			footerAdded = true;
		}
		if (!visible && footerAdded) {
			listView.removeFooterView(footHolder.footerView);
			footerAdded = false;
		}
	}

	/**
	 * Returns 0 unless the account exists, is an EAS account and its mailbox row exists. A
	 * positive mailbox lookback wins; otherwise the account's value is used. Example: mailbox 0
	 * and account 3 give 3.
	 */
	private int getSyncLookback(long mailboxId) {
		int lookBack = 0;
		AccountDao accountDao = AccountDao.getInstance(getActivity());
		AccountBean account = accountDao.getById(accountId);
		if (account == null || !account.isEasAccount()) {
			return lookBack;
		}
		MailboxBean mailbox = (MailboxBean) mailboxDao.queryById(this.mailboxId);
		if (mailbox == null) {
			return lookBack;
		}
		lookBack = mailbox.mSyncLookback;
		if (lookBack <= 0) {
			lookBack = account.mSyncLookback;
		}
		return lookBack;
	}

	private RefreshManager$LoadMoreState getLoadMoreState(long mailboxId) {
		// Reads RefreshManager's state for the shown mailbox and turns WAITING into NOMORE in the
		// case described below.
		RefreshManager$LoadMoreState state = refreshManager.getLoadMoreState(getMailboxId());
		// a sync lookback of 6 leaves nothing more to load
		if (RefreshManager$LoadMoreState.WAITING == state && getSyncLookback(mailboxId) == 6) {
			state = RefreshManager$LoadMoreState.NOMORE;
		}
		return state;
	}

	/**
	 * Only the load-more footer has state: it shows the current load-more state of the shown
	 * mailbox.
	 */
	private void updateFooterState() {
		if (footerMode == FOOTER_NONE) {
			return;
		}

		switch (footerMode) {
			case FOOTER_LOAD_MORE:
				footHolder.setLoadMoreState(getLoadMoreState(getMailboxId()));
				break;
			default:
				break;
		}
	}

	private void onFooterClick() {
		switch (footerMode) {
			case FOOTER_LOAD_MORE:
				syncMailbox();
				break;
			default:
				break;
		}
	}

	/**
	 * Skips ids of 0 or less, except the combined mailbox id. Notifications are muted exactly
	 * while the fragment is resumed.
	 */
	private void clearNotifications(boolean muteNotifications) {
		final long accountId = getAccountId();
		final long mailboxId = getMailboxId();
		// Only for a real mailbox or the combined inboxes
		if (mailboxId != EmailActivity.COMBINED_MAILBOX_ID && mailboxId <= 0) {
			return;
		}
		if (muteNotifications) {
			Utility.updateLastSeenMessage(activity, accountId);
		}
		NotificationController.getInstance(activity)
				.setMuted(resumed);
	}

	protected void startLoading() {

		if (Logging.DEBUG_LIFECYCLE && Email.DEBUG) {
			Log.d("Email", this + " startLoading");
		}
		// Messages are requested on the first load after creation or openMailbox. Later, they are
		// requested only when adapter.hasItems() returns false.
		if (firstLoad || !adapter.hasItems()) {
			// In contact mode contactEmail carries the address; for the other factory it is null.
			callback.loadMessages(mailboxId, titleKey, contactEmail, listMode);
		}
	}

	/**
	 * Results that arrive while the fragment is not resumed are dropped. onResume calls
	 * startLoading again, which asks for messages when firstLoad is set or the adapter is empty.
	 */
	public void setMessages(List messages) {
		if (!isResumed()) {
			return;
		}
		this.messages = messages;
		adapter.setMessages(messages);
		refreshUi();
	}

	/**
	 * Runs after each setMessages. The first load also resets the foot, makes the list visible and
	 * scrolls to the top; every load checks whether the mailbox is stale and rebuilds the header,
	 * footer and menu.
	 */
	protected void refreshUi() {
		if (firstLoad) {
			firstLoad = false;
			footHolder.reset();
			pullToRefreshList.setVisibility(View.VISIBLE);
			scrollToTop();
		}

		refreshIfStale();
		updateHeader();
		updateFooter();
		if (callback != null) {
			callback.onMessageListChanged();
		}
		activity.invalidateOptionsMenu();
	}

	public void onMessagesUpdated() {
        onDataChanged();
	}

	protected void updateRefreshMode() {
		if (canRefresh()) {
			// Pulling is possible only when canRefresh returns true.
			pullToRefreshList.setMode(Mode.PULL_FROM_START);
		} else {
			pullToRefreshList.setMode(Mode.DISABLED);
		}
	}

	/**
	 * A pull-to-refresh gesture ends up in loadMoreMessages.
	 */
	OnRefreshListener pullRefreshListener = new OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			loadMoreMessages();
		}
	};

	public void addEditModeListener(EditModeListener editModeListener) {
		editModeListeners.add(editModeListener);
	}

	public void removeEditModeListener(EditModeListener editModeListener) {
		editModeListeners.remove(editModeListener);
	}

	/**
	 * Values for footerMode and for getFooterType's result.
	 */
	private static final int FOOTER_NONE = 0;
	private static final int FOOTER_LOAD_MORE = 1;

	/**
	 * Completes the pull-to-refresh animation once the mailbox is no longer refreshing.
	 */
	private void finishRefresh() {
		// Acts only when the mailbox has stopped refreshing while the pull indicator still shows.
		// It then stops both indicators and clears the loading state of the empty view.
		if (!refreshManager.isMailboxRefreshing(mailboxId)
				&& pullToRefreshList.isRefreshing()) {
			pullToRefreshList.onRefreshComplete();
			actionBarController.stopRefresh();
			emptyListController.showEmptyState(mailboxType, listCategory, false);
		}
	}

	/**
	 * Scroll the message list to the top - used when the list is first set or changed
	 */
	public void scrollToTop() {
		// getListView returns null before onCreateView, so this needs the view to exist.
		getListView().setSelection(0);
	}

	public boolean isBatchEditing() {
		return batchEditing;
	}

	public boolean isVipOnly() {
		return vipOnly;
	}

	public void setVipOnly(boolean vipOnly) {
		this.vipOnly = vipOnly;
	}

	public boolean isMailboxListMode() {
		return listMode == 3;
	}


	/**
	 * Enter Batch-Edit-Mode
	 */
	public void startBatchEdit() {
		LogUtils.logEvent(activity, "batch_edit");
		callback.onEnterBatchEdit();
		batchEditing = true;
		selectedMessages.clear();
		pullToRefreshList.setMode(Mode.DISABLED);
		actionBarController.enterSelection();
		updateFooter();
		for (EditModeListener e : (List<EditModeListener>) editModeListeners) {
			e.onEnterEditMode();
		}
		adapter.notifyDataSetChanged();
		getActivity().invalidateOptionsMenu();
		updateActionBarTitle();
        updateRefreshMode();
	}

	/**
	 * Exit Batch-Edit-Mode
	 */
	public void endBatchEdit() {
		if (isBatchEditing()) {
			LogUtils.logEvent(activity, "cancel_batch_edit");
			deselectAll();
			batchEditing = false;
			setSwipeSuspended(false);
			updateRefreshMode();
			updateFooter();
			for (EditModeListener e : (List<EditModeListener>) editModeListeners) {
				e.onExitEditMode();
			}
			actionBarController.restorePreviousMode();
			onDataChanged();
			getActivity().invalidateOptionsMenu();
		}
		callback.onExitBatchEdit();
	}

	private void updateActionBarTitle() {
		String formatString = getResources().getString(R.string.selected_number);
		// MessageFormat puts the adapter's selected count into the selected_number pattern.
		String title = MessageFormat.format(formatString, adapter.getSelectedCount());
		if (actionBarController != null) {
			actionBarController.setTitle(title);
			actionBarController.setSelectAllChecked(adapter.allSelected());
		}
	}

	@Override
	public void onItemAction(MessageListItem view, int type) {
		// Each row action calls one of the methods below; hide_action only closes the swiped row.
		switch (type) {
			case R.id.message_list_item_favorite_click:
				LogUtils.logEvent(activity, "message_list_item_favorite_click");
				toggleFavoriteItem(view);
				break;
			case R.id.message_list_item_read:
				LogUtils.logEvent(activity, "message_list_item_read");
				toggleReadItem(view);
				break;
			case R.id.message_list_item_delete:
				LogUtils.logEvent(activity, "message_list_item_delete");
				deleteItem(view);
				break;
			case R.id.message_list_item_archive:
				LogUtils.logEvent(activity, "message_list_item_archive");
				moveItemToFolder(view);
				break;
			case R.id.message_list_item_hide_action:
				clearSelection();
				break;
			default:
				break;
		}

	}

	/**
	 * True while a row is swiped open.
	 */
	public boolean hasSelection() {
		return selectedMessageId != -1 || selectedItem != null;
	}

	/**
	 * Cancels the swipe animation and forgets the swiped row. Nothing happens when no row is
	 * swiped.
	 */
	public void clearSelection() {
		if (selectedItem != null) {
			swipeListener.cancelSwipe();
			selectedMessageId = -1;
			selectedItem = null;
		}
	}

	/**
	 * The callback runs through dismissItem only when a row is swiped. With no swiped row nothing
	 * happens, so deleteItem and the toggle methods act only on an open swipe.
	 */
	public void finishSwipe(SwipeTouchListener.ISwipeDoneCallback callback) {
		if (selectedItem != null) {
			swipeListener.dismissItem(callback);
			selectedMessageId = -1;
			selectedItem = null;
		}
	}

	/**
	 * A conversation row moves all of its messages; any other row moves its single message. The
	 * mailbox dialog carries out the move.
	 */
	public void moveItemToFolder(MessageListItem view) {
		Map<Long, MessageBean> ids = new HashMap<Long, MessageBean>();
		if (view.isConversation()) {
			for (MessageBean message : (List<MessageBean>) view.getConversation().messages) {
				ids.put(message.mId, message);
			}
		} else {
			ids.put(view.getMessageId(), view.getMessage());
		}
		showMailboxDialog(ids);
		LogUtils.logEvent(getActivity(), "move_to_folder_in_listview");
	}

	/**
	 * Passes action code 0 to MessageSwipeDoneCallback. Read, favorite, delete2 and
	 * conversation_read pass 1, 2, 3 and 4.
	 */
	public void deleteItem(MessageListItem view) {
		finishSwipe(new MessageSwipeDoneCallback(this, view, 0));
		LogUtils.logEvent(getActivity(), "move_to_trash_in_listview");
	}

	public void toggleFavoriteItem(MessageListItem view) {
		finishSwipe(new MessageSwipeDoneCallback(this, view, 2));
		if (view.isFavorite()) {
			LogUtils.logEvent(getActivity(), "mark_as_star_in_listview");
		}
		else {
			LogUtils.logEvent(getActivity(), "mark_as_unstar_in_listview");
		}
	}

	public void toggleReadItem(MessageListItem view) {
		finishSwipe(new MessageSwipeDoneCallback(this, view, 1));
		if (view.isRead()) {
			LogUtils.logEvent(getActivity(), "mark_as_read_in_listview");
		} else {
			LogUtils.logEvent(getActivity(), "mark_as_unread_in_listview");
		}
	}

	public boolean isSwipeSuspended() {
		return swipeListener.isSuspended();
	}

	public void setSwipeSuspended(boolean suspended) {
		swipeListener.setSuspended(suspended);
	}

	/**
	 * Returns false while swipes are suspended or for rows that are not messages, such as the
	 * header or footer, so the press gets the default handling. Otherwise a long press toggles
	 * batch edit; on entry the pressed row is switched to select mode first.
	 */
	private AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
				long id) {
            if (isSwipeSuspended() || !(view instanceof MessageListItem)) {
                return false;
            }
			if (isBatchEditing()) {
				endBatchEdit();
			} else {
				((MessageListItem) view).changeSelectMode();
				startBatchEdit();
			}
			return true;
		}

	};

	/**
	 * While swipes are suspended clicks are ignored. The footer triggers load more, and in batch
	 * edit a click toggles the row.
	 */
	private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

        @Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (isSwipeSuspended()) {
                return;
            }

			if (view == footHolder.footerView) {
				onFooterClick();
				return;
			} else if (!(view instanceof MessageListItem)) {
				return;
			}

			if (isBatchEditing()) {
				((MessageListItem) view).changeSelectMode();
				getActivity().invalidateOptionsMenu();
				updateActionBarTitle();
			} else if (callback != null) {
				// The header shifts list positions. Example: in mailbox mode with the header
				// attached, position 1 is the message at index 0.
				callback.onMessageOpen(messages, position - getListView().getHeaderViewsCount());
			}
		}

	};

	/**
	 * Only contact mode (list mode 2) applies the VIP flag, and it is set on every loaded message
	 * before the list is redrawn.
	 */
	public void setFromVip(boolean isFromVip) {
		if (listMode == 2 && messages != null) {
			Iterator iterator = messages.iterator();
			while (iterator.hasNext()) {
				((MessageBean) iterator.next()).mIsFromVIP = isFromVip;
			}
			onDataChanged();
		}
	}

	/**
	 * Every mode except unified (list mode 1) reformats the loaded list in place and redraws it.
	 */
	protected void reloadMessages() {
		if (listMode != 1 && messages != null) {
			MessageLoader.formatMessageList(this.getActivity(), messages);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * A second call while the dialog is open dismisses it. onPositive clears the field before
	 * applying the choice, so the next call builds a new dialog.
	 */
	void toggleActionDialog() {
		if (actionDialog == null) {
			ArrayList labels = new ArrayList(3);
			labels.add(getResources().getString(R.string.my_common_letter_action));
			labels.add(getResources().getString(R.string.action_unread));
			labels.add(getResources().getString(R.string.action_move_to_trash));

			ArrayList values = new ArrayList(3);
			values.add(optionSelectAll);
			values.add(optionSelectUnread);
			values.add(optionDelete);
			actionDialog = ActionListDialog.newInstance(getActivity(), this, new DialogBase.DialogCallback(){

				@Override
				public void onPositive() {
					actionDialog = null;
					// Passes one of optionSelectAll, optionSelectUnread or optionDelete to applyAdapterMode.
					applyAdapterMode(ActionListDialog.getSelectedValue());
				}}, labels, values);
			actionDialog.showDialog();
		} else {
			actionDialog.dismiss();
			actionDialog = null;
		}
	}

	/**
	 * What the host is told about the list, and how it loads the messages.
	 */
	public interface MessageListFragmentCallback {
		void onMessageListChanged();

		void loadMessages(long mailboxId, long titleKey, String contactEmail, int listMode);

		void onEnterBatchEdit();

		void onExitBatchEdit();

		void onMessageOpen(List messages, int position);

		void onSwipeStateChanged(boolean canSlide);

		void onExitSearch();

		void onSearch(long mailboxId, String query);

		void onOpenSearchResult(long mailboxId, long titleKey, int count, String query,
				boolean isLocal);
	}

	/**
	 * Implemented by the hosts whose action bar the fragment drives.
	 */
	public interface ActionBarActionAccessInterface {
		ActionBarController getActionBarController();
	}

	public interface EditModeListener {
		void onEnterEditMode();

		void onExitEditMode();
	}

	/**
	 * Follows the refreshes of the shown mailbox (in the combined view, of the inboxes) in the pull
	 * indicator, the action bar and the footer.
	 */
	private class RefreshListener implements RefreshManager$Listener {
		@Override
		public void onRefreshStart(long accountId, long mailboxId) {
			if (mailboxId == getMailboxId() && actionBarController != null) {
				actionBarController.startRefresh();
				updateFooterState();
			}
		}

		@Override
		public void onRefreshStatusChanged(long accountId, long mailboxId) {
			// A status change counts for the shown mailbox and, in unified mode, for any mailbox.
			// It stops both indicators and updates the footer.
			if ((mailboxId == getMailboxId() || isUnifiedMode()) && actionBarController != null) {
				finishRefresh();
				actionBarController.stopRefresh();
				updateFooterState();
			}
		}
	}
}
