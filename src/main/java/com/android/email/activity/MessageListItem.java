package com.android.email.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.email.R;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.provider.Conversation;
import com.android.emailcommon.provider.MessageBean;

/**
 * One row of a message list: a message or a conversation (sender, subject, snippet, date, VIP,
 * unread and favourite marks, count). Swiped left, the row uncovers an action strip whose buttons
 * report to the list fragment. In batch edit a tap toggles the row's selection.
 */
public class MessageListItem extends FrameLayout implements View.OnClickListener {
    /** Told which action button of a row was pressed. */
    public interface MessageListItemOnClickListener {
        void onItemAction(MessageListItem item, int action);
    }

    private static final int[] ACTIONS = {
            R.id.message_list_item_favorite_click, R.id.message_list_item_read,
            R.id.message_list_item_delete, R.id.message_list_item_archive,
            R.id.message_list_item_hide_action };

    private final MessageListFragment fragment;
    private final View actionStrip;
    private final View messageView;
    private final View readView;
    private final ImageView starView;
    private final View vipView;
    private final TextView sendersView;
    private final TextView subjectView;
    private final TextView snippetView;
    private final TextView timeView;
    private final TextView countView;
    private final int messagePaddingLeft;
    private MessageBean message;
    private Conversation conversation;
    /** Whether the shown message (all messages of a conversation) is read. */
    boolean read;

    public MessageListItem(Context context, MessageListFragment fragment) {
        super(context);
        this.fragment = fragment;
        LayoutInflater.from(context).inflate(R.layout.message_list_item, this, true);
        actionStrip = UiUtilities.findViewOrThrow(this, R.id.item_action);
        messageView = UiUtilities.findViewOrThrow(this, R.id.item_message);
        readView = UiUtilities.findViewOrThrow(this, R.id.item_read_reply_forward);
        starView = UiUtilities.findViewOrThrow(this, R.id.item_star);
        vipView = UiUtilities.findViewOrThrow(this, R.id.item_vip);
        sendersView = UiUtilities.findViewOrThrow(this, R.id.item_senders);
        subjectView = UiUtilities.findViewOrThrow(this, R.id.item_subject);
        snippetView = UiUtilities.findViewOrThrow(this, R.id.item_snippet);
        timeView = UiUtilities.findViewOrThrow(this, R.id.item_time);
        countView = UiUtilities.findViewOrThrow(this, R.id.item_count);
        messagePaddingLeft = messageView.getPaddingLeft();
        for (int id : ACTIONS) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        fragment.onItemAction(this, v.getId());
    }

    /** A row left swiped open is not reused for another message. */
    public boolean getNeedInflate() {
        return messageView.getTranslationX() != 0;
    }

    public void bindMessage(MessageBean message) {
        this.message = message;
        conversation = null;
        bind(message, 1, !message.mFlagRead, message.mFlagFavorite, message.isSelected());
    }

    public void bindConversation(Conversation conversation) {
        this.conversation = conversation;
        message = conversation.getFirstMessage();
        bind(message, conversation.count, conversation.hasUnread(), conversation.hasFavorite(),
                conversation.isSelected());
    }

    private void bind(MessageBean first, int count, boolean unread, boolean favorite,
            boolean selected) {
        read = !unread;
        sendersView.setText(Address.toFriendly(Address.unpack(first.mFrom)));
        subjectView.setText(first.mSubject);
        snippetView.setText(first.mSnippet);
        timeView.setText(first.mFormattedDate);
        vipView.setVisibility(first.mIsFromVIP ? View.VISIBLE : View.GONE);
        readView.setVisibility(unread ? View.VISIBLE : View.INVISIBLE);
        starView.setActivated(favorite);
        countView.setText(count > 1 ? Integer.toString(count) : "");
        messageView.setActivated(selected);
        messageView.setTranslationX(0);
        setSwipePadding(false);
    }

    /** The part of the row that slides. */
    public View getMessageView() {
        return messageView;
    }

    /** The width left uncovered by the action strip. */
    public int getEmptyWidth() {
        return getWidth() - actionStrip.getWidth();
    }

    /**
     * While the row is open its content is moved right by the strip's width, so it stays in the
     * part of the row still shown.
     */
    public void setSwipePadding(boolean open) {
        messageView.setPadding(messagePaddingLeft + (open ? actionStrip.getWidth() : 0),
                messageView.getPaddingTop(), messageView.getPaddingRight(),
                messageView.getPaddingBottom());
    }

    public long getMessageId() {
        return message.mId;
    }

    public MessageBean getMessage() {
        return message;
    }

    public boolean isConversation() {
        return conversation != null;
    }

    public Conversation getConversation() {
        return conversation;
    }

    public int getMessageCount() {
        return conversation != null ? conversation.count : 1;
    }

    public boolean isFavorite() {
        return conversation != null ? conversation.hasFavorite() : message.mFlagFavorite;
    }

    public boolean isRead() {
        return read;
    }

    /** The unread mark, which the shake animates. */
    public View getReadView() {
        return readView;
    }

    /** Toggles this row's selection in batch edit. */
    public void changeSelectMode() {
        int position = fragment.getListView().getPositionForView(this)
                - fragment.getListView().getHeaderViewsCount();
        fragment.adapter.toggleSelection(position);
    }
}
