/*
 * Adds search mode and shake-to-mark-read to the message list. onCreateView builds a search list,
 * with a server-search footer shown when some account supports it, and an entry view that
 * addSearchHeader places atop the main list. enterSearch and toggleActionDialog switch between the
 * lists through the searching flag, which the header, refresh, selection and update methods
 * consult. While resumed with the shake preference on, a strong accelerometer change opens a
 * confirm dialog; then copies of visible unread rows' read markers shake and fall on an overlay
 * before those messages are marked read, and shakeEnabled blocks new shakes meanwhile.
 */
package com.android.email.activity;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.email.Email;
import com.android.email.Preferences;
import com.android.email.R;
import com.android.email.RefreshManager$LoadMoreState;
import com.android.email.activity.dialog.DialogBase;
import com.android.email.activity.dialog.ShakeConfirmDialog;
import com.android.email.activity.message.adapter.SearchAdapter;
import com.android.email.repository.AccountDao;
import com.android.emailcommon.Logging;
import com.android.emailcommon.provider.AccountBean;
import com.android.emailcommon.provider.MailboxBean;
import com.android.emailcommon.provider.MessageBean;
import com.android.emailcommon.utility.Utility;
import com.android.mail.utils.LogUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EmailMessageListFragment extends MessageListFragment implements SensorEventListener {
    /**
     * Adapter of the search list; the item-click listener asks it whether a position holds a local
     * result.
     */
    SearchAdapter searchAdapter;
    private View searchEntryView;
    private View searchHintView;
    /**
     * Created in onCreateView; its footerView identifies footer taps in the item-click listener.
     */
    EmailMessageListFragment$SearchFootHolder searchFootHolder;
    private ViewGroup searchContainer;
    private ListView searchListView;
    View clearSearchButton;
    /**
     * Cached result of isRefreshableMailbox, recomputed in onCreate and openMailbox and read by
     * canRefresh.
     */
    private boolean refreshAllowed;
    /**
     * Time of the last accelerometer sample taken, in milliseconds; it both throttles sampling and
     * is the divisor of the shake speed.
     */
    private long lastShakeTime;
    AbsoluteLayout shakeOverlay;
    /**
     * Previous accelerometer reading; all three start at 0, so the first sample is compared
     * against zero.
     */
    private float lastSensorX;
    private float lastSensorY;
    private float lastSensorZ;
    /**
     * Cleared while searching, during batch edit, and from a detected shake until its dialog is
     * cancelled or its animation ends.
     */
    boolean shakeEnabled = true;
    private SensorManager sensorManager = null;
    /**
     * Whether searchEntryView is currently a header of the main list; scrollToTop and
     * addSearchHeader depend on it.
     */
    private boolean searchHeaderAdded = false;
    /**
     * Whether the footer is on the search list, so setSearchFooterVisible adds or removes it at
     * most once.
     */
    private boolean searchFooterAdded = false;
    /**
     * Registered with the refresh manager in onResume and unregistered in onStop.
     */
    private final EmailMessageListFragment$SearchListener searchListener = new EmailMessageListFragment$SearchListener(this);
    private boolean searching = false;
    private SwipeTouchListener searchSwipeListener = null;
    /**
     * Scroll state of the search list, taken in onPause and applied in restoreInstanceState.
     */
    private Parcelable searchListState;
    /**
     * Last list given to setSearchResults; in list mode 1, reloadMessages updates its flags
     * instead of reloading.
     */
    private SortedConversationList searchResults;
    /** The query typed into the search box. */
    String searchQuery;
    /**
     * Handed to the action bar in enterSearch.
     */
    private ActionBarController.ActionbarSearchCallback searchCallback = new EmailMessageListFragment$7(this);
    private AdapterView.OnItemClickListener itemClickListener = new EmailMessageListFragment$8(this);

    public EmailMessageListFragment() {
    }

    /**
     * Packs the arguments under the base class's keys, with title key 0 and no contact email; the
     * callback is set on the instance and is not part of the bundle.
     */
    public static EmailMessageListFragment newInstance(long accountId, long mailboxId, int listMode, MessageListFragment.MessageListFragmentCallback callback) {
        Bundle bundle = new Bundle();
        bundle.putLong("MessageListFragment.AccountId", accountId);
        bundle.putLong("MessageListFragment.MailboxId", mailboxId);
        bundle.putLong("MessageListFragment.TitleKey", 0L);
        bundle.putString("MessageListFragment.ContactEmail", null);
        bundle.putInt("MessageListFragment.ListMode", listMode);
        EmailMessageListFragment fragment = new EmailMessageListFragment();
        fragment.setArguments(bundle);
        fragment.setCallback(callback);
        return fragment;
    }

    @Override
    public void openMailbox(long accountId, long mailboxId, int listMode, MessageListFragment.MessageListFragmentCallback callback) {
        super.openMailbox(accountId, mailboxId, listMode, callback);
        // Leaves search before the header is re-added, because addSearchHeader does nothing while
        // searching; the refresh flag is then recomputed for the new mailbox.
        if (this.isSearching()) {
            this.toggleActionDialog();
        }
        this.addSearchHeader();
        this.refreshAllowed = this.isRefreshableMailbox();
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // The adapter must exist before onCreateView attaches it to the search list.
        this.searchAdapter = new SearchAdapter(this.activity, this);
        this.sensorManager = (SensorManager) this.getActivity().getSystemService(Context.SENSOR_SERVICE);
        this.refreshAllowed = this.isRefreshableMailbox();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listens only when the shake preference is on; onPause unregisters without checking it.
        if (Preferences.getPreferences(this.getActivity()).getShake()) {
            this.sensorManager.registerListener(this, this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_FASTEST);
        }

        this.addSearchHeader();
        this.refreshManager.registerSearchListener(this.searchListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        this.sensorManager.unregisterListener(this);
        // Kept so the search list's scroll position survives the pause.
        this.searchListState = this.getSearchListView().onSaveInstanceState();
    }

    @Override
    public void onStop() {
        super.onStop();
        this.refreshManager.unregisterSearchListener(this.searchListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // A retained instance comes here again with new lists, which hold no header or footer yet.
        this.searchHeaderAdded = false;
        this.searchFooterAdded = false;
        this.shakeOverlay = UiUtilities.findViewOrThrow(v, R.id.search_result_shake);
        // The overlay consumes every touch, so while the shake animation shows it the list
        // underneath cannot be tapped or swiped.
        this.shakeOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        this.searchContainer = UiUtilities.findViewOrThrow(v, R.id.search_container);
        this.searchListView = UiUtilities.findViewOrThrow(this.searchContainer, R.id.search_result_list);
        // The search list shows the same empty view as the main list.
        this.searchListView.setEmptyView(this.emptyListController.getEmptyView());
        this.clearSearchButton = UiUtilities.findViewOrThrow(this.searchContainer, R.id.clear_search);
        ListView list = this.getSearchListView();
        // The search list's footer asks the servers; it is shown when an account can search its
        // server.
        this.searchFootHolder = new EmailMessageListFragment$SearchFootHolder(this, R.layout.view_dot_load_foot, list);
        // Stays false when there are no accounts or the query throws, which leaves the footer off.
        boolean hasServerSearch = false;

        // Stops at the first account that supports server-side search.
        try {
            List<AccountBean> accounts = AccountDao.getInstance(this.activity).queryForAll();
            Iterator iterator = accounts.iterator();

            while (iterator.hasNext()) {
                AccountBean account = (AccountBean) iterator.next();
                hasServerSearch |= account.supportsServerSearch();

                if (hasServerSearch) {
                    break;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // The footer goes on before setAdapter, so the list wraps the search adapter together with
        // it.
        this.setSearchFooterVisible(hasServerSearch);
        list.setAdapter(this.searchAdapter);
        list.setScrollbarFadingEnabled(true);
        list.setOnItemClickListener(this.itemClickListener);
        list.setDivider(this.getResources().getDrawable(R.drawable.message_list_divider));
        list.setDividerHeight(1);
        list.setFooterDividersEnabled(false);
        list.setHeaderDividersEnabled(false);
        // A swipe selects the revealed row and reports swipe state false to the callback;
        // resetting the row deselects it and reports true.
        this.searchSwipeListener = new SwipeTouchListener(list, MessageListItem.class, new SwipeTouchListener.OnSwipeActionCallback() {
            @Override
            public void onSwipeAction(ListView listView, int position, View view) {
                EmailMessageListFragment.this.selectItem((MessageListItem) view);
                EmailMessageListFragment.this.callback.onSwipeStateChanged(false);
            }

            @Override
            public void onSwipeItemReset(ListView listView, View view) {
                EmailMessageListFragment.this.deselectItem((MessageListItem) view);
                EmailMessageListFragment.this.callback.onSwipeStateChanged(true);
            }
        });
        list.setOnTouchListener(this.searchSwipeListener);
        list.setOnScrollListener(this.searchSwipeListener.createScrollListener(this.emptyView, this.actionBarController));
        this.addEditModeListener(this.searchSwipeListener);
        // Inflated without a parent; it lives as a header of the main list, added and removed by
        // addSearchHeader and removeSearchHeader, and a click on it enters search.
        this.searchEntryView = inflater.inflate(R.layout.search_entry, null);
        this.searchHintView = UiUtilities.findViewOrThrow(this.searchEntryView, R.id.search_hint);
        this.searchEntryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmailMessageListFragment.this.enterSearch();
            }
        });

        // Called after the entry view is inflated, since addSearchHeader adds that view.
        this.addSearchHeader();
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only saved once the view exists, because getSearchListView() is null before onCreateView.
        if (this.viewCreated) {
            outState.putParcelable("MessageListFragment.state.searchlistState", this.getSearchListView().onSaveInstanceState());
        }

    }

    @Override
    void restoreInstanceState(Bundle savedInstanceState) {
        if (Logging.DEBUG_LIFECYCLE && Email.DEBUG) {
            Log.d("Email", this + " restoreInstanceState");
        }

        if (savedInstanceState != null) {
            // Checked rows are restored first; the search scroll state is applied only when one
            // was saved.
            this.restoreCheckedState(savedInstanceState);
            this.searchListState = savedInstanceState.getParcelable("MessageListFragment.state.searchlistState");
            if (this.searchListState != null) {
                this.getSearchListView().onRestoreInstanceState(this.searchListState);
            }
        }

    }

    public void setSearchResults(SortedConversationList results) {
        // Search results go to the main list adapter, not searchAdapter; the reference is kept for
        // reloadMessages.
        this.adapter.setConversations(results);
        this.searchResults = results;
        this.refreshUi();
    }

    @Override
    public boolean handleMenuAction(int id) {
        boolean handled;
        switch (id) {
            // While searching, this menu item leaves search; otherwise it reports unhandled
            // without asking the base class.
            case R.id.load_more:
                if (this.isSearching()) {
                    this.toggleActionDialog();
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            default:
                handled = super.handleMenuAction(id);
        }

        return handled;
    }

    @Override
    protected void onSetupList(View view) {
        super.onSetupList(view);
        // A tap on the search header enters search only while the header is clickable, which
        // startBatchEdit turns off.
        if (view == this.searchEntryView) {
            if (this.searchEntryView.isClickable()) {
                this.enterSearch();
            }
        }

    }

    public void enterSearch() {
        LogUtils.logEvent(this.activity, "search");
        // searching must be true before removeSearchHeader, which acts only while searching, and
        // before updateRefreshMode, since canRefresh is false while searching.
        this.searching = true;
        this.shakeEnabled = false;
        this.searchSwipeListener.setSwipeEnabled(true);
        this.actionBarController.enterSearch();
        this.actionBarController.setSearchCallback(this.searchCallback);
        this.searchContainer.setVisibility(View.VISIBLE);
        // In search mode the clear button leaves search.
        this.clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmailMessageListFragment.this.toggleActionDialog();
            }
        });
        this.removeSearchHeader();
        this.updateRefreshMode();
        // A new search starts from a reset server search and a VIRGIN footer; the footer text is
        // then taken from the refresh manager's current state.
        this.refreshManager.resetSearch();
        this.searchFootHolder.reset();
        this.updateSearchFooter();
    }

    /**
     * Leaves search mode and shows the normal list; addSearchHeader puts the search header back when
     * the list mode allows it.
     */
    public void toggleActionDialog() {
        // searching must be false before addSearchHeader runs at the end, since that method does
        // nothing while searching.
        this.searching = false;
        this.shakeEnabled = true;
        this.actionBarController.exitSearch();
        if (this.callback != null) {
            this.callback.onExitSearch();
        }

        this.actionBarController.hideSearchKeyboard();
        this.actionBarController.clearSearchText();
        // Drops the old results so the next search starts empty.
        this.searchAdapter.clear();
        this.searchContainer.setVisibility(View.GONE);
        this.updateRefreshMode();
        this.addSearchHeader();
    }

    private void removeSearchHeader() {
        if (this.isSearching()) {
            this.getListView().removeHeaderView(this.searchEntryView);
            this.searchHeaderAdded = false;
        }

    }

    @Override
    public void startBatchEdit() {
        super.startBatchEdit();
        // Batch edit blocks shakes and makes the search header inert, showing its hint instead.
        this.shakeEnabled = false;
        this.searchEntryView.setClickable(false);
        this.searchHintView.setVisibility(View.VISIBLE);
    }

    @Override
    public void endBatchEdit() {
        // Re-adds the header only outside search mode; addSearchHeader also checks batch editing
        // itself.
        if (!this.isSearching()) {
            this.addSearchHeader();
        }

        super.endBatchEdit();
        this.shakeEnabled = true;
        this.searchEntryView.setClickable(true);
        this.searchHintView.setVisibility(View.GONE);
    }

    @Override
    public void clearSelection() {
        if (this.selectedItem != null) {
            // Cancels the swipe on whichever list is active, then forgets the selection; -1 marks
            // no selected message.
            if (this.searching) {
                this.searchSwipeListener.cancelSwipe();
            } else {
                this.swipeListener.cancelSwipe();
            }

            this.selectedMessageId = -1L;
            this.selectedItem = null;
        }

    }

    @Override
    public void finishSwipe(SwipeTouchListener.ISwipeDoneCallback callback) {
        if (this.selectedItem != null) {
            // Like clearSelection, but dismisses the swiped row on the active list and passes
            // callback on to its swipe listener.
            if (this.searching) {
                this.searchSwipeListener.dismissItem(callback);
            } else {
                this.swipeListener.dismissItem(callback);
            }

            this.selectedMessageId = -1L;
            this.selectedItem = null;
        }

    }

    public void toggleSelectAll() {
        // Only redraws the search list; the selection itself is not changed here.
        this.searchAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean canRefresh() {
        // Refresh needs a refreshable mailbox, the all list category, no batch edit, no search and
        // no refresh already running for this mailbox.
        return this.refreshAllowed && this.listCategory == EmailActivity$ListCategory.ALL_LIST
                && !this.isBatchEditing() && !this.isSearching() && !this.refreshManager.isRefreshing(this.mailboxId);

    }

    private boolean isRefreshableMailbox() {
        boolean refresh;

        // List mode 3 is never refreshable and the combined view always is; otherwise the mailbox
        // must exist and have one of the listed types, so for example type 2 gives false.
        if (3 == this.listMode) {
            refresh = false;
        } else if (this.accountId == AccountBean.ACCOUNT_ID_COMBINED_VIEW) {
            refresh = true;
        } else {
            // -1 means no mailbox, so there is nothing to look up.
            if (this.mailboxId == -1L) {
                refresh = false;
            } else {
                MailboxBean mailbox = (MailboxBean) this.mailboxDao.queryById(this.mailboxId);
                if (mailbox == null) {
                    refresh = false;
                } else {
                    int mboxType = mailbox.mType;
                    refresh = mboxType == 0 || mboxType == 1 || mboxType == 3 || mboxType == 5 || mboxType == 6 || mboxType == 7;
                }
            }
        }

        return refresh;
    }

    final void updateSearchFooter() {
        // The footer holder turns this state into its text through getFootTextRes.
        RefreshManager$LoadMoreState state = this.refreshManager.getLoadMoreState();
        this.searchFootHolder.setLoadMoreState(state);
    }

    public void updateSearchResults(SortedConversationList localResult, SortedConversationList remoteResult) {
        // Local and remote results are shown together, then the footer follows the current load
        // state.
        this.searchAdapter.setResults(localResult, remoteResult);
        this.updateSearchFooter();
    }

    @Override
    public void scrollToTop() {
        // Position 0 is the search header when it is present, so the first message is at 1;
        // without the header it is at 0.
        int newPosistion = this.searchHeaderAdded ? 1 : 0;
        this.getListView().setSelection(newPosistion);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Readings are ignored while an EmailActivity's drawer is open, for other sensors, and
        // while shakeEnabled is false; hosts other than EmailActivity skip the drawer check.
        if ((!(this.activity instanceof EmailActivity) || !((EmailActivity) this.activity).isDrawerOpen())
                && event.sensor.getType() == Sensor.TYPE_ACCELEROMETER && this.shakeEnabled) {
            long currentTime = System.currentTimeMillis();
            long diffTime = currentTime - this.lastShakeTime;
            // Samples at most every 100 ms; a fast enough change of acceleration counts as a shake.
            if (diffTime >= 100L) {
                // The time and values are stored before the threshold test, so every sample taken
                // becomes the base for the next one.
                this.lastShakeTime = currentTime;
                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];
                float deltaX = x - this.lastSensorX;
                float deltaY = y - this.lastSensorY;
                float deltaZ = z - this.lastSensorZ;
                this.lastSensorX = x;
                this.lastSensorY = y;
                this.lastSensorZ = z;
                // Speed is the change between samples divided by the elapsed milliseconds, times
                // 10000; for example a change of 30 over 100 ms gives 30 / 100 * 10000 = 3000,
                // just enough to count as a shake.
                double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ)
                        / diffTime * 10000.0D;
                if (speed >= 3000.0D) {
                    // Further shakes are ignored until the all-read toast, a cancel in the dialog
                    // or the end of the animation turns detection back on.
                    this.shakeEnabled = false;
                    UiUtilities.vibrate(this.getActivity(), UiUtilities.longVibrateDuration);
                    if (this.hasSelection()) {
                        this.clearSelection();
                    }

                    if (this.adapter.allRead()) {
                        Utility.showToast(this.getActivity(), this.activity.getResources().getString(R.string.shake_all_is_read));
                        this.shakeEnabled = true;
                        LogUtils.logEvent(this.activity, "Shake_All_is_Read");
                    } else {
                        this.showShakeConfirmDialog();
                    }
                }
            }

        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    final void animateShake() {
        final List<View> views = new ArrayList<>();
        // selectedMessages is emptied and reused to hold the ids of the shaken messages, which
        // shakenMessages later reads.
        this.selectedMessages.clear();
        this.shakeOverlay.removeAllViews();
        this.shakeOverlay.setVisibility(View.VISIBLE);

        // getChildAt returns only laid-out children, so indexes past them give null and are
        // skipped by the null check.
        for (int i = 0; i < this.getListView().getCount(); ++i) {
            View view = this.getListView().getChildAt(i);
            if (view != null && view.isShown() && view instanceof MessageListItem) {
                final MessageListItem item = (MessageListItem) view;
                // Only unread rows whose read marker is visible take part.
                if (item.getReadView().isShown() && !item.read) {
                    View readView = item.getReadView();
                    this.selectedMessages.add(Long.valueOf(item.getMessageId()));
                    int[] location = new int[2];
                    // Window coordinates of the marker; the y value is shifted by getOverlayTop
                    // below to place the copy on the overlay.
                    readView.getLocationInWindow(location);
                    int readX = location[0];
                    int readY = location[1];
                    // The real marker is hidden while a copy placed over it on the overlay
                    // animates.
                    readView.setVisibility(View.INVISIBLE);
                    // Places a copy of the read icon over the list item so it can be animated.
                    AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, readX, readY - this.getOverlayTop());
                    final ImageView imageView = new ImageView(this.activity);
                    imageView.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.read_small));
                    this.shakeOverlay.addView(imageView, layoutParams);
                    views.add(imageView);
                }
            }
        }

        // With nothing to animate, the overlay closes and shake detection returns at once, as the
        // last listener would otherwise do.
        if (views.size() == 0) {
            this.shakeOverlay.setVisibility(View.GONE);
            this.deselectAll();
            this.shakeEnabled = true;
        } else {
            for (final View imgView : views) {
                final Animation animation = AnimationUtils.loadAnimation(this.getActivity(),
                        R.anim.shake_animation_shake);
                // Later views start sooner: with three views the delays are 240, 160 and 80 ms for
                // indexes 0, 1 and 2, so index 0 starts last.
                int delay = (views.size() - views.indexOf(imgView)) * 80;

                imgView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        imgView.startAnimation(animation);
                    }
                }, delay);

                // Every view uses the same animation resource, so the view at index 0 finishes
                // last; it alone gets the last-view flag, which ends the shake.
                if (views.indexOf(imgView) == 0) {
                    animation.setAnimationListener(new EmailMessageListFragment$ShakeFallAnimationListener(this, imgView, true));
                } else {
                    animation.setAnimationListener(new EmailMessageListFragment$ShakeFallAnimationListener(this, imgView, false));
                }
            }
        }

    }

    /**
     * Top of the visible frame plus the action bar height, plus the banner height when shown, or
     * the header height in ContactInfoActivity.
     */
    private int getOverlayTop() {
        Rect r = new Rect();
        // r.top is where the visible window area begins; the action bar and, when present, the
        // banner or contact header lie below it.
        this.shakeOverlay.getWindowVisibleDisplayFrame(r);
        if (this.getActivity() instanceof EmailActivity) {
            BannerController banner = ((EmailActivity) this.getActivity()).getBannerController();
            if (banner.isShown()) {
                return r.top + this.activity.getActionBar().getHeight() + banner.getBannerHeight();
            }
        }

        return this.getActivity() instanceof ContactInfoActivity
                ? r.top + this.activity.getActionBar().getHeight()
                + ((ContactInfoActivity) this.getActivity()).getHeaderHeight()
                : r.top + this.activity.getActionBar().getHeight();

    }


    /**
     * Confirming runs animateShake, which leaves shakeEnabled off until the last fall ends; either
     * other button only turns detection back on.
     */
    private void showShakeConfirmDialog() {
        LogUtils.logEvent(activity, "Shake_Confirm_Dialog_Show");
        DialogBase.DialogCallback callback = new DialogBase.DialogCallback() {
            @Override
            public void onPositive() {
                LogUtils.logEvent(activity, "Shake_Show_Animation");
                animateShake();
            }

            @Override
            public void onNegative() {
                LogUtils.logEvent(activity, "Shake_Dialog_Cancle");
                shakeEnabled = true;
            }

            @Override
            public void onNeutral() {
                LogUtils.logEvent(activity, "Shake_Dialog_Cancle");
                shakeEnabled = true;
            }
        };

        String positiveText = this.getResources().getString(R.string.shake_dialog_button_positive);
        String negativeText = this.getResources().getString(R.string.shake_dialog_button_negative);
        ShakeConfirmDialog.create(activity, null, callback, null, positiveText, negativeText).showDialog();
    }

    /** The messages whose read icons the shake collected in selectedMessages. */
    final Map<Long, MessageBean> shakenMessages() {
        // Only the keys matter; every value is null.
        Map<Long, MessageBean> shaken = new HashMap<Long, MessageBean>();
        for (Object id : this.selectedMessages) {
            shaken.put((Long) id, null);
        }
        return shaken;
    }

    public ListView getSearchListView() {
        // Null until onCreateView has run.
        return this.searchListView;
    }

    /**
     * searchFooterAdded keeps the footer from being added twice or removed when absent; does nothing
     * before the view exists.
     */
    public void setSearchFooterVisible(boolean visible) {
        ListView list = this.getSearchListView();
        if (this.searchFootHolder.footerView != null && list != null) {
            if (visible) {
                if (!this.searchFooterAdded) {
                    list.addFooterView(this.searchFootHolder.footerView);
                    this.searchFooterAdded = true;
                }
            } else if (this.searchFooterAdded) {
                list.removeFooterView(this.searchFootHolder.footerView);
                this.searchFooterAdded = false;
            }
        }

    }

    private void addSearchHeader() {
        // The header goes only on list modes 0 and 1, outside batch edit and search, and only
        // once; it is added as not selectable.
        if (!this.isBatchEditing() && !this.isSearching() && (this.listMode == 1 || this.listMode == 0) &&
                !this.searchHeaderAdded) {
            Log.d("NIUTF", "addHeaderView");
            this.getListView().addHeaderView(this.searchEntryView, null, false);
            this.searchHeaderAdded = true;
        }
    }

    final void loadMoreSearch() {
        // Reads the query from the action bar box rather than searchQuery, and does nothing when
        // it is empty.
        String query = this.actionBarController.getSearchText();
        if (!TextUtils.isEmpty(query)) {
            RefreshManager$LoadMoreState state = this.refreshManager.getLoadMoreState();
            // VIRGIN starts a server search, ERROR retries and WAITING continues; LOADING and
            // NOMORE do nothing, so taps while loading are ignored.
            switch (state) {
                case VIRGIN:
                    this.refreshManager.startSearch(query);
                    break;
                case ERROR:
                    this.refreshManager.retrySearch();
                    break;
                case WAITING:
                    this.refreshManager.continueSearch();
            }

        }
    }

    public boolean isSearching() {
        return this.searching;
    }

    @Override
    protected void onPreLoad() {
        // Swiping on the search list is off while a load runs and back on after it.
        this.searchSwipeListener.setSwipeEnabled(false);
    }

    @Override
    protected void onPostLoad() {
        this.searchSwipeListener.setSwipeEnabled(true);
    }

    @Override
    protected void reloadMessages() {
        // In list mode 1 with search results present, only their VIP flags are refreshed and the
        // list redrawn, instead of a full reload.
        if (this.listMode == 1 && this.searchResults != null) {
            MessageLoader.updateVipFlags(this.getActivity(), this.searchResults.getMessages());
            this.adapter.notifyDataSetChanged();
        } else {
            super.reloadMessages();
        }

    }

    @Override
    public void onMessagesUpdated() {
        // While searching, only the search list is redrawn; otherwise the base class handles the
        // change.
        if (this.isSearching()) {
            this.searchAdapter.notifyDataSetChanged();
        } else {
            this.onDataChanged();
        }

    }
}
