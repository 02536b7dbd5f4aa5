/*
 * Shows one message and drives the actions on it: favorite, read and unread, move to a folder,
 * delete, adding a meeting to the calendar, and the reply, reply-all and forward flow. The message
 * comes from loadMessage, which prefers a bean given to setMessage and otherwise reads the row
 * from MessageDao by mMessageId; showMeetingInfo then lays out incoming meeting invites. Button,
 * options-menu and popup clicks all funnel into handleMenuAction, which sends changes through
 * Controller. Small callback classes run on completion to update the star or tell the listener
 * that the message closed. Button and popup clicks are ignored while no message is open.
 */
package com.android.email.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.android.email.Controller;
import com.android.email.Email;
import com.android.email.R;
import com.android.email.activity.dialog.ActionListDialog;
import com.android.email.activity.dialog.MailboxListDialog;
import com.android.email.repository.AccountDao;
import com.android.email.repository.MailboxDao;
import com.android.email.repository.MessageDao;
import com.android.emailcommon.Logging;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.mail.PackedString;
import com.android.emailcommon.provider.MailboxBean;
import com.android.emailcommon.provider.MessageBean;
import com.android.emailcommon.utility.Utility;
import com.android.exchange.utility.CalendarUtilities;
import com.android.mail.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Fragment that shows a message.
 */
public class MessageViewFragment extends MessageViewFragmentBase implements
        PopupMenu.OnMenuItemClickListener {
    //
    // UI Support
    //
    private Activity mActivity;
    /**
     * Meeting views filled by showMeetingInfo and bound in onCreateView.
     */
    private TextView mTitleView;
    private TextView mDateView;
    private TextView mDayView;
    private TextView mTimeRangeView;
    private TextView mLocationView;
    private TextView mOrganizerView;

    /**
     * Set true in onCreate, false once the view is built, then to the mailbox's reply-and-forward
     * permission in updateMailbox.
     */
    boolean mReplyable;

    /**
     * Controls whether the options menu shows the move-to-folder item; it is recomputed in
     * updateMailbox.
     */
    private boolean mMoveEnabled;

    private MessageDao mMessageDao;

    // Reply state last applied to the message
    private int mPendingFlag = 0;

    /**
     * Non-null while the reply/forward action dialog is showing; both showActionDialog and the
     * dialog callback set it back to null.
     */
    ActionListDialog mActionDialog = null;
    /**
     * Values handed to the action dialog and matched against its selection in the $2 callback;
     * they are added in the same order as the dialog's labels.
     */
    Integer mReplyActionId = 1;
    Integer mReplyAllActionId = 2;
    Integer mForwardActionId = 3;

    private View mReplyButton;

    private View mReplyAllButton;

    private View mForwardButton;

    /**
     * Set only by newInstance.
     */
    private MessageViewFragment$MessageViewFragmentCallback mCallback;

    /**
     * Id of the current message.
     */
    private long mMessageId = -1;

    /**
     * If this is set, this message is shown.
     * <p>Set with {@link #setMessage}.
     */
    private MessageBean mCachedMessage;

    // From Fragment
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        mActivity = getActivity();
        // The DAO read by loadMessage and by showMoveToFolderDialog.
        mMessageDao = MessageDao.getInstance(getActivity(), true);

        mReplyable = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mCallback != null) {
            // Since this method is called anytime the fragment will show to users, we take this
            // as an opportunity to notify the listener.
            mCallback.onMessageShown();
        }
    }

    // From Fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        mTitleView = UiUtilities.findViewOrThrow(root, R.id.meetingResponse_title);
        mDateView = UiUtilities.findViewOrThrow(root, R.id.date);
        mDayView = UiUtilities.findViewOrThrow(root, R.id.day);
        mTimeRangeView = UiUtilities.findViewOrThrow(root, R.id.time_range);
        mLocationView = UiUtilities.findViewOrThrow(root, R.id.location);
        mOrganizerView = UiUtilities.findViewOrThrow(root, R.id.organizer);

        mReplyButton = UiUtilities.findViewOrThrow(root, R.id.message_view_reply);
        mReplyAllButton = UiUtilities.findViewOrThrow(root, R.id.message_view_reply_all);
        mForwardButton = UiUtilities.findViewOrThrow(root, R.id.message_view_forward);

        // The star is always shown in this fragment; its activated state follows the favorite flag
        // through the $1 callback.
        mFavoriteView.setVisibility(View.VISIBLE);

        // Button clicks reach onClick, which routes them by view id through handleMenuAction.
        mReplyButton.setOnClickListener(this);
        mReplyAllButton.setOnClickListener(this);
        mForwardButton.setOnClickListener(this);
        UiUtilities.findViewOrThrow(root, R.id.meeting_add_to_calendar).setOnClickListener(this);

        // Replying stays off until updateMailbox reads the mailbox's rules.
        setReplyable(false);

        return root;
    }

    // From Fragment
    @Override
    public void onDestroy() {
        // Clears the id so a destroyed fragment no longer points at a message.
        mMessageId = -1;
        super.onDestroy();
    }

    // From Fragment
    @Override
    public void onAttach(Activity activity) {
        if (Logging.DEBUG_LIFECYCLE && Email.DEBUG) {
            Log.d("Email", this + " onAttach");
        }
        super.onAttach(activity);

        setHasOptionsMenu(true);
    }

    // From Fragment
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(2131755009, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu item ids share handleMenuAction with button ids, so one switch serves both.
        return handleMenuAction(item.getItemId());
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Reply and reply-all groups are always hidden and forward is always shown; the move item
        // follows mMoveEnabled.
        menu.setGroupVisible(R.id.reply, false);
        menu.setGroupVisible(R.id.reply_all, false);
        menu.setGroupVisible(R.id.forward, true);

        final MenuItem moveToFolder = menu.findItem(R.id.move_to_folder);
        // The null check covers a menu that lacks this item.
        if (moveToFolder != null) {
            moveToFolder.setVisible(mMoveEnabled);
        }
    }

    /**
     * Create a new instance with a message ID.
     */
    public static MessageViewFragment newInstanceForMessage(long messageId, long mailboxId, String subject) {
        // Rejects a missing id (-1) or a null subject; only the id is stored on the new instance.
        if (messageId == -1 || subject == null) {
            throw new IllegalArgumentException();
        }

        final MessageViewFragment instance = new MessageViewFragment();
        instance.mMessageId = messageId;
        return instance;
    }

    /**
     * Create a new instance with a {@link MessageViewFragment$MessageViewFragmentCallback} instance.
     */
    public static MessageViewFragment newInstance(
            MessageViewFragment$MessageViewFragmentCallback callback) {
        // The id stays -1 until setMessage supplies a message.
        final MessageViewFragment instance = new MessageViewFragment();
        instance.mCallback = callback;
        return instance;
    }

    /**
     * Package-level so the dialog callbacks can read the current id.
     */
    final long getMessageId() {
        return mMessageId;
    }

    // From MessageViewFragmentBase

    private void setReplyable(boolean replyable) {
        mReplyable = replyable;
    }

    @Override
    protected void resetPendingFlag() {
        // Forgets the last reply flag, so the next reply or forward action sends its flag again.
        super.resetPendingFlag();
        mPendingFlag = 0;
    }

    @Override
    protected MessageBean loadMessage(Activity activity) {
        // A bean from setMessage wins over the database; without one, the row is read by
        // mMessageId.
        if (mCachedMessage != null) {
            return mCachedMessage;
        }
        return (MessageBean) mMessageDao.queryById(getMessageId());
    }

    @Override
    protected void updateMailbox(long accountId, MailboxBean mailbox) {
        super.updateMailbox(accountId, mailbox);
        // Moving needs both an account that supports it and a mailbox that allows it; a supporting
        // account with a mailbox that forbids moves gives false.
        final boolean moveEnabled = AccountDao.getInstance(mContext).getById(getAccountId())
                .supportsMoveMessages()
                && mailbox.canHaveMessagesMoved();
        // The menu is redrawn only on a change, which makes onPrepareOptionsMenu run again to show
        // or hide the move item.
        if (mMoveEnabled != moveEnabled) {
            mMoveEnabled = moveEnabled;
            final Activity activity = getActivity();
            // The fragment may be detached, so a null activity skips the redraw.
            if (activity != null) {
                activity.invalidateOptionsMenu();
            }
        }
        setReplyable(mailbox.isReplyAndForwardable());
    }

    private void toggleFavorite() {
        if (!isMessageOpen()) {
            return;
        }
        final MessageBean m = getMessage();
        // The local bean is flipped at once, but the star view only changes when the controller
        // runs the $1 callback with the new value.
        final boolean isFavorite = !m.mFlagFavorite;
        m.mFlagFavorite = isFavorite;
        final List<Long> ids = new ArrayList<Long>();
        ids.add(m.mId);
        getController().setMessagesFavorite(
                ids, isFavorite,
                new MessageViewFragment$1(this, isFavorite));
    }

    public void markRead(boolean isRead) {
        if (!isMessageOpen()) {
            return;
        }
        final MessageBean m = getMessage();
        // Writes only on a change, so repeated calls, such as one on each onBecameVisible, don't
        // resend the same state.
        if (m.mFlagRead != isRead) {
            m.mFlagRead = isRead;
            getController().setMessageRead(m.mId, isRead, !isRead);
        }
    }

    private void applyFlagAndShowToast(final int flag, final int toastTextId) {
        if (!isMessageOpen()) {
            return;
        }
        final MessageBean m = getMessage();

        // Sends the reply flag only when it differs from the last one sent. Pressing reply twice
        // calls the controller once, but the toast shows both times; resetPendingFlag starts this
        // over.
        if (mPendingFlag != flag) {
            getController().setMessageReplyFlag(m.mId,
                    flag);
            mPendingFlag = flag;
        }
        Utility.showToast(getActivity(), toastTextId);
    }

    /**
     * Add meeting info to calendar.
     */
    private void addMeetingToCalendar() {
        if (!isMessageOpen()) {
            return;
        }
        final MessageBean m = getMessage();
        // The meeting info is a packed key/value string whose DTSTART entry holds the start time.
        final PackedString info = new PackedString(m.mMeetingInfo);
        String meetingTimeString = info.get("DTSTART");
        long meetingTime;
        // Without a start time, no calendar opens and the raw info is only logged.
        if (meetingTimeString == null) {
            // This isn't a valid meetingInfo block; warn about this
            Email.log("meetingInfo without DTSTART " + m.mMeetingInfo);
        } else {
            // The calendar opens at the parsed start time in milliseconds.
            meetingTime = Utility.parseDateTimeToMillis(meetingTimeString);
            ActivityHelper.openCalendar(mActivity, meetingTime);
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored while no message is open; otherwise the id is handled here and then
        // also passed to the base class.
        if (!isMessageOpen()) {
            return;
        }
        handleMenuAction(view.getId());
        super.onClick(view);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (isMessageOpen()) {
            handleMenuAction(item.getItemId());
        }
        // Always returns false, even when the action was handled.
        return false;
    }

    /**
     * Maps a view or menu id to its action and reports whether it knew the id; unknown ids return
     * false. The reply, reply-all and forward ids only record flags 1, 2 and 3 and show a toast; a
     * composer is opened through the action dialog instead.
     */
    public boolean handleMenuAction(int actionId) {
        boolean isHandled = true;

        switch (actionId) {
            case R.id.message_view_reply:
                applyFlagAndShowToast(1, 2131558560);
                break;
            case R.id.message_view_reply_all:
                applyFlagAndShowToast(2, 2131558561);
                break;
            case R.id.message_view_forward:
                applyFlagAndShowToast(3, 2131558562);
                break;

            case R.id.set_favorite:
                LogUtils.logEvent(getActivity(), "mark_as_star_in_messageview");
                toggleFavorite();
                break;

            case R.id.mark_as_unread:
                LogUtils.logEvent(getActivity(), "mark_as_unread_in_messageview");
                // After marking the message unread, the listener is told that the message closed.
                markUnread();
                notifyCallback();
                break;

            case R.id.delete:
                LogUtils.logEvent(getActivity(), "move_to_trash_in_messageview");
                moveToTrash();
                break;

            case R.id.meeting_add_to_calendar:
                addMeetingToCalendar();
                break;
            case R.id.move_to_folder:
                LogUtils.logEvent(getActivity(), "move_to_folder_in_messageview");
                showMoveToFolderDialog();
                break;
            case R.id.reply_forward:
                // Opens the reply/forward chooser, or closes it if it is already showing.
                showActionDialog();
                break;
            default:
                isHandled = false;
                break;
        }
        return isHandled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 2 closes the message; other results are ignored.
        if (resultCode == 2) {
            mCallback.onMessageClosed();
        }
    }

    private void showActionDialog() {
        // Works as a toggle, so a second call dismisses the open dialog. Labels and values are
        // built in matching order, so the chosen entry's value is one of the three action ids the
        // $2 callback compares.
        if (mActionDialog == null) {
            ArrayList<String> labels = new ArrayList<String>(3);
            labels.add(getResources().getString(2131558420));
            labels.add(getResources().getString(2131558422));
            labels.add(getResources().getString(2131558424));
            ArrayList<Integer> values = new ArrayList<Integer>(3);
            values.add(mReplyActionId);
            values.add(mReplyAllActionId);
            values.add(mForwardActionId);
            mActionDialog = ActionListDialog.newInstance(getActivity(), this,
                    new MessageViewFragment$2(this), labels, values);
            mActionDialog.showDialog();
        } else {
            mActionDialog.dismiss();
            mActionDialog = null;
        }
    }

    /**
     * Same call as replyAll except that the flag is false; the account id comes from the base
     * class.
     */
    final void reply() {
        LogUtils.logEvent(mContext, "click_reply_in_messageview");
        MessageCompose.actionReply(mActivity, getMessageId(), false, getAccountId());
    }

    final void replyAll() {
        LogUtils.logEvent(mContext, "click_reply_all_in_messageview");
        MessageCompose.actionReply(mActivity, getMessageId(), true, getAccountId());
    }

    final void forward() {
        LogUtils.logEvent(mContext, "click_forword_in_messageview");
        MessageCompose.actionForward(mActivity, getMessageId(), getAccountId());
    }

    /**
     * Shows a mailbox picker for the current message's account; the $3 callback performs the move
     * once a mailbox is chosen.
     */
    private void showMoveToFolderDialog() {
        final Context context = getActivity();
        // Re-reads the message from the database rather than using the cached bean, so a message
        // deleted in the meantime gives null and only a toast is shown.
        final MessageBean message = (MessageBean) mMessageDao.queryById(getMessageId());
        if (message == null) {
            LogUtils.logEvent(getActivity(), "do_something_in_deleted_messageview");
            Utility.showToast(context, context.getResources().getQuantityString(
                    2131689484, 1));
        } else {
            final long accountId = message.getAccountId();
            // The account's display mailboxes are flattened from their tree into one list for the
            // dialog.
            final List<MailboxBean> items = MailboxDao.getInstance(getActivity())
                    .getDisplayMailboxes(accountId);

            final List<MailboxDao.SortedMailbox> folders = MailboxDao.flattenMailboxTree(getActivity(), items);

            final MessageViewFragment$3 dialogCallback = new MessageViewFragment$3(this);

            final String title = context.getResources().getString(
                    2131558814);
            final MailboxListDialog dialog = MailboxListDialog.newInstance(
                    mActivity, null, dialogCallback, title, -1, -1, -1,
                    false);

            // The mailbox list is handed to the dialog class through a static setter, which runs
            // here before showDialog.
            MailboxListDialog.setMailboxes(folders);
            dialog.showDialog();
        }
    }

    /**
     * Static bridge that lets the $3 dialog callback reach the private move method.
     */
    static void moveToMailbox(MessageViewFragment fragment, long folderId, long[] messageIds) {
        fragment.moveMessagesToMailbox(folderId, messageIds);
    }

    private void moveMessagesToMailbox(final long folderId, final long[] messageIds) {
        // Boxes the ids into the List<Long> that moveMessages takes; when the move completes, $4
        // notifies the listener.
        final List<Long> list = new ArrayList<Long>();
        for (long id : messageIds) {
            list.add(id);
        }
        Controller.getInstance(mActivity).moveMessages(list,
                folderId, new MessageViewFragment$4(this));
    }

    private void moveToTrash() {
        // Deletes the current message by id; when that finishes, $5 tells the listener that the
        // message closed.
        Controller.getInstance(mActivity).deleteMessage(
                getMessageId(), new MessageViewFragment$5(this));
    }

    private void markUnread() {
        markRead(false);
    }

    @Override
    protected void onBecameVisible() {
        // Showing the message marks it read; markRead skips the write if the message is already
        // read.
        markRead(true);
    }

    /**
     * Parses an XML date-time and formats it with a pattern stored as a string resource; the
     * SimpleDateFormat uses the default locale.
     */
    private String formatDateTime(String xmlDateTime) {
        final Calendar cal = CalendarUtilities.parseDateTimeToCalendar(xmlDateTime);
        String dateTimeFormat = getResources().getString(2131558731);
        SimpleDateFormat sdf = new SimpleDateFormat(dateTimeFormat);
        return sdf.format(cal.getTime());
    }

    /**
     * Same as formatDateTime but with the other resource pattern; it is used for an end time that
     * falls on the start's day.
     */
    private String formatDate(String xmlDateTime) {
        final Calendar cal = CalendarUtilities.parseDateTimeToCalendar(xmlDateTime);
        String dateFormat = getResources().getString(2131558732);
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        return sdf.format(cal.getTime());
    }

    @Override
    protected void showMeetingInfo(MessageBean message) {
        super.showMeetingInfo(message);
        // Only incoming meeting invitations are shown as meetings.
        if ((message.mFlags & MessageBean.FLAG_INCOMING_MEETING_INVITE) != 0) {
            setViewMode(2);
            // Stamp, start, end, location and organizer address all come from the packed meeting
            // info.
            final PackedString info = new PackedString(message.mMeetingInfo);
            final String dtstamp = info.get("DTSTAMP");
            final String meetingTimeString = info.get("DTSTART");
            final String meetingEndTimeString = info.get("DTEND");
            final String where = info.get("LOC");
            final String organizerEmail = info.get("ORGMAIL");

            mTitleView.setText(info.get("TITLE"));
            final Calendar dtstampCal = CalendarUtilities.parseDateTimeToCalendar(dtstamp);
            if (dtstampCal != null) {
                // Calendar.MONTH counts from 0, hence the +1: a stamp in March gives 2, which is
                // shown as 3 followed by the resource suffix.
                mDateView.setText(dtstampCal.get(Calendar.MONTH) + 1
                        + getResources().getString(2131558729));
                // The day of the month.
                mDayView.setText("" + dtstampCal.get(Calendar.DATE));
            }
            final Calendar start = CalendarUtilities.parseDateTimeToCalendar(meetingTimeString);
            String endTime;
            final Calendar end = CalendarUtilities.parseDateTimeToCalendar(meetingEndTimeString);
            // A meeting ending on its start day uses the shorter end format
            if (end.get(Calendar.DAY_OF_YEAR) == start.get(Calendar.DAY_OF_YEAR)) {
                endTime = formatDate(meetingEndTimeString);
            } else {
                endTime = formatDateTime(meetingEndTimeString);
            }
            // The zone name comes from the start calendar and closes the text, which reads start,
            // "-", end, a space, then the zone.
            final String tzDisplayName = start.getTimeZone().getDisplayName();
            final String datetime = formatDateTime(meetingTimeString) + "-" + endTime + " "
                    + tzDisplayName;
            final int grey = getResources().getColor(2131296313);
            // For a 30-character text ending in a 5-character zone name, the grey span covers
            // offsets 25 to 30.
            final SpannableString spannable = new SpannableString(datetime);
            // Color the trailing time zone name
            spannable.setSpan(new ForegroundColorSpan(grey),
                    datetime.length() - tzDisplayName.length(), datetime.length(), 0);
            mTimeRangeView.setText(spannable, TextView.BufferType.SPANNABLE);
            mLocationView.setText(where);

            // If the organizer's address parses, it leads as "Name-label, "; the To recipients
            // follow in friendly form, so with no organizer only the recipients show.
            final Address orgAddress = Address.parseFirst(organizerEmail);
            final Address[] orgList = Address.unpack(message.mTo);
            String originatorText = "";
            if (orgAddress != null) {
                final String organizer = getResources().getString(2131558730);
                originatorText = orgAddress.getDisplayName() + "-" + organizer + ", ";
            }
            final String addressText = originatorText + Address.toFriendly(orgList);
            mOrganizerView.setText(addressText);

            // Switches to the meeting layout once all meeting fields are filled.
            super.showMeetingView();
        }
    }

    protected final void notifyCallback() {
        // Instances from newInstanceForMessage have no callback, so nothing is told.
        if (mCallback != null) {
            mCallback.onMessageClosed();
        }
    }

    /** Set the message to show. */
    public void setMessage(MessageBean message) {
        // Caches the bean so loadMessage returns it without a database read; when the fragment
        // isn't resumed, only these fields change.
        mCachedMessage = message;
        mMessageId = message.mId;
        if (isResumed()) {
            // Clears the pending reply flag before loading, so actions on the new message send
            // their flag.
            resetPendingFlag();
            new MessageViewFragmentBase$LoadMessageTask(this, true, false).executeTask();
        }
    }
}
