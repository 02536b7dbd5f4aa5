/*
 * Holds one email message row for ORMLite, mapping annotated fields to columns of the Message
 * table and keeping display-only state such as bodies, selection and attachments in fields that
 * are not stored. A static comparator orders messages by timestamp, and sortByTime applies it in
 * reverse for newest-first lists. Subject helpers strip reply and forward prefixes and hash what
 * remains into a title key, so related messages share it. Callers copy metadata between instances
 * with updateFrom and turn an instance into ContentValues for provider writes, which needs its
 * account and mailbox set.
 */
package com.android.emailcommon.provider;

import android.content.ContentValues;
import android.text.TextUtils;

import com.android.emailcommon.utility.Utility;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The <code>MessageBean</code> class represents an E-mail message stored in the Message table.
 */
@DatabaseTable(tableName = MessageBean.TABLE_NAME)
public class MessageBean extends EmailContentBean implements EmailContentBean.MessageColumns,
        EmailContentBean.SyncColumns
{
    // To sort Message list by Time
    public static Comparator sTimeComparator = new Comparator()
    {
        public int compare(Object o1, Object o2)
        {
            // Both arguments are cast to MessageBean, so the list being sorted must hold only
            // MessageBean instances.
            return compareTimeStamps((MessageBean) o1, (MessageBean) o2);
        }

        public int compareTimeStamps(MessageBean msg1, MessageBean msg2)
        {
            // Uses explicit comparisons rather than subtracting timestamps, since a long
            // difference cast to int could overflow or flip sign; the result is ascending by
            // mTimeStamp.
            return msg1.mTimeStamp > msg2.mTimeStamp ? 1 : (msg1.mTimeStamp < msg2.mTimeStamp ? -1 : 0);
        }
    };

    /**
     * Sentinel id returned by getAccountId and getMailboxId when the related object is not set.
     */
    public static final long NO_MESSAGE = -1;

    /**
     * Default for mTitleKey; getTitleKey also returns 0 for a null or empty subject.
     */
    public static final long EMPTY_TITLE_KEY = 0;

    public static final long NO_TITLE_KEY = -1;

    /**
     * Bits 0-1 mark the compose type, and FLAG_TYPE_MASK isolates them.
     */
    public static final int FLAG_TYPE_REPLY = 1 << 0;

    public static final int FLAG_TYPE_FORWARD = 1 << 1;

    public static final int FLAG_TYPE_MASK = (FLAG_TYPE_REPLY | FLAG_TYPE_FORWARD);

    public static final int FLAG_INCOMING_MEETING_INVITE = 1 << 2;

    public static final int FLAG_INCOMING_MEETING_CANCEL = 1 << 3;

    public static final int FLAG_INCOMING_MEETING_MASK = (FLAG_INCOMING_MEETING_INVITE | FLAG_INCOMING_MEETING_CANCEL);

    /**
     * Bits 4-8 cover outgoing meeting messages; the request mask takes bits 4-5 and
     * FLAG_OUTGOING_MEETING_MASK takes all five.
     */
    public static final int FLAG_OUTGOING_MEETING_INVITE = 1 << 4;

    public static final int FLAG_OUTGOING_MEETING_CANCEL = 1 << 5;

    public static final int FLAG_OUTGOING_MEETING_REQUEST_MASK = (FLAG_OUTGOING_MEETING_INVITE | FLAG_OUTGOING_MEETING_CANCEL);

    public static final int FLAG_OUTGOING_MEETING_ACCEPT = 1 << 6;

    public static final int FLAG_OUTGOING_MEETING_DECLINE = 1 << 7;

    public static final int FLAG_OUTGOING_MEETING_TENTATIVE = 1 << 8;

    public static final int FLAG_OUTGOING_MEETING_MASK = (FLAG_OUTGOING_MEETING_REQUEST_MASK | FLAG_OUTGOING_MEETING_ACCEPT
            | FLAG_OUTGOING_MEETING_DECLINE | FLAG_OUTGOING_MEETING_TENTATIVE);

    /**
     * Values for mFlagLoaded, not bits of mFlags; they are compared whole and run from 0 through
     * 3.
     */
    public static final int FLAG_LOADED_UNLOADED = 0;

    public static final int FLAG_LOADED_COMPLETE = 1;

    public static final int FLAG_LOADED_PARTIAL = 2;

    public static final int FLAG_LOADED_DELETED = 3;

    public static final int FLAG_SYNC_ADAPTER_SHIFT = 9;

    /**
     * Eight bits reserved inside mFlags at bits 9-16: 0xFF << 9 is 0x1FE00, so a stored value is
     * read as (mFlags & FLAG_SYNC_ADAPTER_MASK) >> FLAG_SYNC_ADAPTER_SHIFT, and a value of 5 is
     * stored as 0xA00.
     */
    public static final int FLAG_SYNC_ADAPTER_MASK = 0xFF << FLAG_SYNC_ADAPTER_SHIFT;

    /**
     * The later single-bit flags start at bit 17, just above the sync adapter field.
     */
    public static final int FLAG_NOT_INCLUDE_QUOTED_TEXT = 1 << 17;

    public static final int FLAG_REPLIED_TO = 1 << 18;

    public static final int FLAG_FORWARDED = 1 << 19;

    public static final int FLAG_TYPE_ORIGINAL = 1 << 20;

    public static final int FLAG_TYPE_REPLY_ALL = 1 << 21;

    public static final int FLAG_SYNC_OUT_LOOKBACK = 1 << 23;

    public static final int FLAG_DISABLE_SMART_FORWARD = 1 << 24;

    /**
     * Read-state values; the stored column mFlagRead itself is a boolean.
     */
    public static final int UNREAD = 0;

    public static final int READ = 1;

    public static final String TABLE_NAME = "Message";

    /**
     * Table name used by UpdatedMessage, which reuses this class's column mapping.
     */
    public static final String UPDATED_TABLE_NAME = "Message_Updates";

    public static final String DELETED_TABLE_NAME = "Message_Deletes";

    @DatabaseField(columnName = "messageId")
    public String mMessageId;

    @DatabaseField(columnName = "conversationid")
    public String mConversationId;

    @DatabaseField(columnName = "displayName")
    public String mDisplayName;

    @DatabaseField(columnName = "subject", index = true, indexName = "Message_subject")
    public String mSubject = "";

    @DatabaseField(columnName = "timeStamp", index = true, indexName = "Message_timeStamp")
    public long mTimeStamp;

    @DatabaseField(columnName = "flagRead", index = true, indexName = "Message_flagRead")
    public boolean mFlagRead = false;

    @DatabaseField(columnName = "flagFavorite")
    public boolean mFlagFavorite = false;

    @DatabaseField(columnName = "flagAttachment")
    public boolean mFlagAttachment = false;

    @DatabaseField(columnName = "flags")
    public int mFlags = 0;

    @DatabaseField(columnName = "titleKey", index = true, indexName = "Message_titleKey")
    public long mTitleKey = EMPTY_TITLE_KEY;

    public transient long mSourceKey = NO_MESSAGE;

    public transient boolean mIsAdded = false;

    private transient boolean mIsSelected = false;

    @DatabaseField(columnName = "flagLoaded", index = true, indexName = "Message_flagLoaded")
    public int mFlagLoaded = 0;

    @DatabaseField(columnName = "fromList", index = true, indexName = "Message_fromList")
    public String mFrom;

    @DatabaseField(columnName = "toList", index = true, indexName = "Message_toList")
    public String mTo;

    @DatabaseField(columnName = "ccList", index = true, indexName = "Message_ccList")
    public String mCc;

    @DatabaseField(columnName = "bccList", index = true, indexName = "Message_bccList")
    public String mBcc;

    @DatabaseField(columnName = "replyToList")
    public String mReplyTo;

    @DatabaseField(columnName = "snippet", index = true, indexName = "Message_snippet")
    public String mSnippet;

    @DatabaseField(columnName = "processedFlag")
    public int mProcessedFlag = 0;

    @DatabaseField(columnName = "protocolSearchInfo")
    public String mProtocolSearchInfo;

    @DatabaseField(columnName = "meetingInfo")
    public String mMeetingInfo;

    @DatabaseField(columnName = "syncServerId", index = true, indexName = "Message_syncServerId")
    public String mServerId;

    @DatabaseField(columnName = "syncServerTimeStamp")
    public long mServerTimeStamp;

    @DatabaseField(columnName = "clientId")
    public String mClientId;

    @DatabaseField(columnName = "threadTopic")
    public String mThreadTopic;

    @DatabaseField(columnName = "referenceid")
    public String mReferencesId;

    @DatabaseField(columnName = "inReplyToId")
    public String mInReplyToId;

    /**
     * Foreign field: ORMLite stores only the referenced row's id in accountKey, and a loaded
     * message's AccountBean has that id filled in, which getAccountId reads.
     */
    @DatabaseField(columnName = "accountKey", foreign = true)
    public AccountBean mAccount;

    @DatabaseField(columnName = "mailboxKey", foreign = true, index = true, indexName = TABLE_NAME
            + "_mailboxKey")
    public MailboxBean mMailbox;

    public transient BodyBean mBody;

    public transient String mText;

    public transient String mHtml;

    public transient String mTextReply;

    public transient String mHtmlReply;

    public transient String mIntroText;

    public transient int mQuotedTextStartPos;

    public transient boolean mIsFromVIP;

    public transient String mFormattedDate;

    public transient List<AttachmentBean> mAttachments;

    public MessageBean()
    {
    }

    /**
     * Get account id of the message
     * 
     * @return Returns account id to which message belongs
     */
    public long getAccountId()
    {
        // A missing account yields NO_MESSAGE (-1) rather than throwing.
        return mAccount == null ? NO_MESSAGE : mAccount.mId;
    }

    /**
     * Get mailbox id of the message
     * 
     * @return Returns mailbox id to which message belongs
     */
    public long getMailboxId()
    {
        return mMailbox == null ? NO_MESSAGE : mMailbox.mId;
    }

    /**
     * Toggle selection for the message
     * 
     * @return Returns current selection status
     */
    public boolean toggleSelected()
    {
        mIsSelected = !mIsSelected;
        // Returns the new state, so the first call on a fresh message returns true.
        return mIsSelected;
    }

    /**
     * Set selection for the message
     * 
     * @param isSelected
     *            Set selection status for current message
     */
    public void setSelected(boolean isSelected)
    {
        mIsSelected = isSelected;
    }

    /**
     * Get selection status for the message
     * 
     * @return Returns current selection status
     */
    public boolean isSelected()
    {
        return mIsSelected;
    }

    /**
     * Remove re: and fw: from a subject line and trim the result.
     * 
     * @param subject
     *            Message subject
     * @return Subject with reply and forward prefixes removed
     */
    public static String trimSubject(String subject)
    {
        String ret;

        // TextUtils.isEmpty covers both null and the empty string; either one yields null, not an
        // empty string.
        if (TextUtils.isEmpty(subject))
        {
            ret = null;
        } else
        {
            // The prefixes include a single space, so whitespace between stacked prefixes is
            // consumed one character at a time.
            final String[] RE_FW = { " ", "re:", "reply:", "回复:", "回复：", "答复:", "答复：", "fw:", "fwd:", "转发:",
                    "转发：", "回復:", "回復：", "答復:", "答復：", "轉發:", "轉發：" };

            // Matching uses a lower-cased copy so that 'RE:' and 'Re:' both match, while the
            // returned text is cut from the original subject and keeps its case.
            String lowerCaseSubject = subject.toLowerCase(Locale.US);
            int subjectStart = 0;

            // Remove re:, fw:, etc
            for (int i = 0; i < RE_FW.length;)
            {
                // Each check tests a prefix at the current offset; 'Re: Fwd: Hello' matches 're:'
                // (offset 3), ' ' (4), 'fwd:' (8), ' ' (9), then nothing, so the result is
                // 'Hello'.
                if (lowerCaseSubject.startsWith(RE_FW[i], subjectStart))
                {
                    subjectStart += RE_FW[i].length();
                    // Restarting at index 0 after the increment lets prefixes repeat in any order;
                    // the loop still ends because every match moves subjectStart forward by at
                    // least one character.
                    i = -1; // legit to go back to 0th entry
                }

                i++;
            }

            // trim removes whitespace left after the last prefix or at the end; a subject made
            // only of prefixes comes back as an empty string.
            ret = subject.substring(subjectStart).trim();
        }
        return ret;
    }

    /**
     * Update current message with another message's meta data
     * 
     * @param message
     *            Message to copy from
     */
    public void updateFrom(MessageBean message)
    {
        // The assignments copy references, so mAttachments, mBody, mAccount and mMailbox end up
        // shared with the source message; mId, the selection state and the text and HTML body
        // strings stay as they were.
        mAccount = message.mAccount;
        mAttachments = message.mAttachments;
        mBcc = message.mBcc;
        mBody = message.mBody;
        mCc = message.mCc;
        mClientId = message.mClientId;
        mConversationId = message.mConversationId;
        mDisplayName = message.mDisplayName;
        mFlagAttachment = message.mFlagAttachment;
        mFlagFavorite = message.mFlagFavorite;
        mFlagLoaded = message.mFlagLoaded;
        mFlagRead = message.mFlagRead;
        mFlags = message.mFlags;
        mFormattedDate = message.mFormattedDate;
        mFrom = message.mFrom;
        mInReplyToId = message.mInReplyToId;
        mIsFromVIP = message.mIsFromVIP;
        mMailbox = message.mMailbox;
        mMeetingInfo = message.mMeetingInfo;
        mMessageId = message.mMessageId;
        mProcessedFlag = message.mProcessedFlag;
        mProtocolSearchInfo = message.mProtocolSearchInfo;
        mReferencesId = message.mReferencesId;
        mReplyTo = message.mReplyTo;
        mServerId = message.mServerId;
        mServerTimeStamp = message.mServerTimeStamp;
        mSnippet = message.mSnippet;
        mSubject = message.mSubject;
        mThreadTopic = message.mThreadTopic;
        mTimeStamp = message.mTimeStamp;
        mTitleKey = message.mTitleKey;
        mTo = message.mTo;
    }

    public ContentValues toContentValues()
    {
        // Keys match the @DatabaseField column names; mailboxKey and accountKey are taken from
        // mMailbox.mId and mAccount.mId, so both relations must be set before calling.
        ContentValues values = new ContentValues();
        values.put("_id", mId);
        values.put("displayName", mDisplayName);
        values.put("timeStamp", mTimeStamp);
        values.put("subject", mSubject);
        values.put("flagRead", mFlagRead);
        values.put("flagLoaded", mFlagLoaded);
        values.put("flagFavorite", mFlagFavorite);
        values.put("flagAttachment", mFlagAttachment);
        values.put("flags", mFlags);
        values.put("syncServerId", mServerId);
        values.put("syncServerTimeStamp", mServerTimeStamp);
        values.put("clientId", mClientId);
        values.put("messageId", mMessageId);
        values.put("mailboxKey", mMailbox.mId);
        values.put("accountKey", mAccount.mId);
        values.put("fromList", mFrom);
        values.put("toList", mTo);
        values.put("ccList", mCc);
        values.put("bccList", mBcc);
        values.put("replyToList", mReplyTo);
        values.put("meetingInfo", mMeetingInfo);
        values.put("snippet", mSnippet);
        values.put("protocolSearchInfo", mProtocolSearchInfo);

        values.put("threadTopic", mThreadTopic);
        values.put("conversationid", mConversationId);
        values.put("referenceid", mReferencesId);
        values.put("inReplyToId", mInReplyToId);

        values.put("processedFlag", mProcessedFlag);
        values.put("titleKey", mTitleKey);
        return values;
    }

    /**
     * Sort a list of messages into descending order by time.
     * 
     * @param messages
     *            The list of {@link MessageBean}s to be sorted
     */
    public static void sortByTime(List messages)
    {
        // Reversing the ascending comparator puts the newest first; Collections.sort is stable, so
        // messages with equal timestamps keep their relative order.
        Collections.sort(messages, Collections.reverseOrder(sTimeComparator));
    }

    public static long getTitleKey(String subject)
    {
        // Null or empty subjects give 0, the same as EMPTY_TITLE_KEY; otherwise prefixes are
        // stripped before hashing, so 'Re: Hello' and 'Hello' get the same key.
        return subject == null || subject.length() == 0 ? 0 : Utility.hashString(trimSubject(subject));
    }

    public static void classifyMessages(List messages, List favoriteMessages, List unReadMessages)
    {
        // Both output lists are cleared first, so their earlier contents are discarded; a message
        // that is both unread and a favorite is added to each.
        favoriteMessages.clear();
        unReadMessages.clear();
        for (Object obj : messages)
        {
            MessageBean message = (MessageBean) obj;
            if (!message.mFlagRead)
            {
                unReadMessages.add(message);
            }
            if (message.mFlagFavorite)
            {
                favoriteMessages.add(message);
            }
        }
    }
}
