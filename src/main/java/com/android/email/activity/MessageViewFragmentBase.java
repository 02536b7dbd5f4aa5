package com.android.email.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.email.Controller;
import com.android.email.Controller$Result;
import com.android.email.EmailConnectivityManager;
import com.android.email.Preferences;
import com.android.email.R;
import com.android.email.view.RigidWebView;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.provider.AttachmentBean;
import com.android.emailcommon.provider.BodyBean;
import com.android.emailcommon.provider.MailboxBean;
import com.android.emailcommon.provider.MessageBean;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.emailcommon.utility.Utility;

import java.util.List;

/**
 * Shows one message: the header (subject, sender, recipients, date and star), the body in a web
 * view, the attachments and, for a meeting, the invitation block. The subclass names the message
 * through loadMessage; MessageViewFragmentBase$LoadMessageTask loads it and its body, attachments
 * and mailbox. Tapping the sender opens the contact screen; an attachment row loads or opens it.
 */
public abstract class MessageViewFragmentBase extends Fragment implements View.OnClickListener {
    protected Context mContext;
    protected View mFavoriteView;
    private View mScrollView;
    private TextView mSubjectView;
    private TextView mFromView;
    private TextView mToView;
    private TextView mDateView;
    private RigidWebView mBodyView;
    private ViewGroup mAttachmentsView;
    private View mInviteSection;

    private MessageBean mMessage;
    private long mAccountId = -1;
    /** 2 shows the meeting-invitation block; see showMeetingView. */
    private int mViewMode;

    final EmailAsyncTask.Tracker mTaskTracker = new EmailAsyncTask.Tracker();
    private final Controller$Result mControllerResult = new MessageViewFragmentBase$ControllerResult(this);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.message_view_fragment, container, false);
        mScrollView = root;
        mSubjectView = UiUtilities.findViewOrThrow(root, R.id.message_view_subject);
        mFromView = UiUtilities.findViewOrThrow(root, R.id.from_value);
        mToView = UiUtilities.findViewOrThrow(root, R.id.message_view_subheader);
        mDateView = UiUtilities.findViewOrThrow(root, R.id.datetime);
        mBodyView = UiUtilities.findViewOrThrow(root, R.id.conversation_webview);
        mAttachmentsView = UiUtilities.findViewOrThrow(root, R.id.attachments);
        mInviteSection = UiUtilities.findViewOrThrow(root, R.id.invite_section);
        // The star's id is the menu's star action, so a tap stars like the menu item does.
        mFavoriteView = UiUtilities.findViewOrThrow(root, R.id.set_favorite);
        mFavoriteView.setOnClickListener(this);
        mFromView.setOnClickListener(this);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        Controller.getInstance(mContext).addResultCallback(mControllerResult);
        // A message named before the fragment was shown is loaded now.
        if (!isMessageOpen()) {
            new MessageViewFragmentBase$LoadMessageTask(this, true, false).executeTask();
        }
    }

    @Override
    public void onPause() {
        Controller.getInstance(mContext).removeResultCallback(mControllerResult);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mTaskTracker.cancelAll();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.from_value:
                Address sender = Address.parseFirst(mMessage.mFrom);
                if (sender != null) {
                    startActivity(ContactInfoActivity.newIntent(getActivity(), sender.getAddress(),
                            getAccountId()));
                }
                break;
            case R.id.attachment_action:
                onAttachmentAction((AttachmentBean) view.getTag());
                break;
        }
    }

    /** Opens a loaded attachment through the attachment provider; asks for the others to load. */
    private void onAttachmentAction(AttachmentBean attachment) {
        if (attachment.mContentBytes != null) {
            try {
                startActivity(AttachmentUtilities.createViewIntent(getActivity(), attachment));
            } catch (ActivityNotFoundException e) {
                Utility.showToast(getActivity(), R.string.attachment_info_no_intent);
            }
        } else {
            getController().loadAttachment(getAccountId(), attachment.mId, false);
        }
    }

    /** Which message to show; called off the UI thread. */
    protected abstract MessageBean loadMessage(Activity activity);

    /** Hook to clear what a subclass applied to the previous message. */
    protected void resetPendingFlag() {
    }

    /** Told the shown message's account and mailbox. */
    protected void updateMailbox(long accountId, MailboxBean mailbox) {
        mAccountId = accountId;
    }

    /** Told when a message has been shown anew. */
    protected void onBecameVisible() {
    }

    /** Told of every message shown; a plain message hides the invitation block. */
    protected void showMeetingInfo(MessageBean message) {
        setViewMode(0);
        showMeetingView();
    }

    protected void setViewMode(int mode) {
        mViewMode = mode;
    }

    protected void showMeetingView() {
        mInviteSection.setVisibility(mViewMode == 2 ? View.VISIBLE : View.GONE);
    }

    protected boolean isMessageOpen() {
        return mMessage != null;
    }

    protected MessageBean getMessage() {
        return mMessage;
    }

    protected Controller getController() {
        return Controller.getInstance(mContext);
    }

    protected long getAccountId() {
        return mAccountId;
    }

    /** Fills the views with a message loaded by the task. */
    void showMessage(MessageBean message, MailboxBean mailbox, boolean newlyShown) {
        mMessage = message;
        mSubjectView.setText(message.mSubject);
        Address sender = Address.parseFirst(message.mFrom);
        mFromView.setText(sender == null ? "" : sender.getDisplayName() == null
                ? sender.getAddress() : sender.getDisplayName() + " <" + sender.getAddress() + ">");
        mToView.setText(Address.toFriendly(Address.unpack(message.mTo)));
        mDateView.setText(DateUtils.formatDateTime(mContext, message.mTimeStamp,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR));
        mFavoriteView.setActivated(message.mFlagFavorite);
        BodyBean body = message.mBody;
        String html = body == null ? "" : body.mHtmlContent != null ? body.mHtmlContent
                : body.mTextContent == null ? ""
                : TextUtils.htmlEncode(body.mTextContent).replace("\n", "<br>");
        // Remote pictures by the setting: 0 always, 1 on Wi-Fi only, 2 never.
        int pictures = Preferences.getPreferences(mContext).getAutoLoadPicture();
        NetworkInfo network = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        mBodyView.getSettings().setBlockNetworkImage(pictures == 2 || pictures == 1
                && (network == null || EmailConnectivityManager.isMobile(network.getType())));
        mBodyView.loadDataWithBaseURL("email://", html, "text/html", "utf-8", null);
        showAttachments(message.mAttachments);
        updateMailbox(message.getAccountId(), mailbox);
        showMeetingInfo(message);
        if (newlyShown) {
            mScrollView.scrollTo(0, 0);
            onBecameVisible();
        }
    }

    /** One row per attachment: icon, name, size, and a button that loads or opens it. */
    void showAttachments(List<AttachmentBean> attachments) {
        mAttachmentsView.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (AttachmentBean attachment : attachments) {
            View row = inflater.inflate(R.layout.message_file_view, mAttachmentsView, false);
            ((ImageView) UiUtilities.findViewOrThrow(row, R.id.attachment_thumbnail)).setImageDrawable(
                    AttachmentUtilities.getAttachmentIcon(mContext, attachment));
            ((TextView) UiUtilities.findViewOrThrow(row, R.id.attachment_name)).setText(attachment.mFileName);
            ((TextView) UiUtilities.findViewOrThrow(row, R.id.attachment_size)).setText(
                    UiUtilities.formatFileSize(mContext, attachment.mSize));
            TextView action = UiUtilities.findViewOrThrow(row, R.id.attachment_action);
            action.setText(attachment.mContentBytes != null ? R.string.message_view_attachment_view_action
                    : R.string.message_view_attachment_load_action);
            action.setTag(attachment);
            action.setOnClickListener(this);
            mAttachmentsView.addView(row);
        }
    }
}
