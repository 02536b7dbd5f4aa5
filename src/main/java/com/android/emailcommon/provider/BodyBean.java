package com.android.emailcommon.provider;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The Class BodyBean.
 */
@DatabaseTable(tableName = BodyBean.TABLE_NAME)
public class BodyBean extends EmailContentBean implements EmailContentBean.BodyColumns {

    /** The Constant TABLE_NAME. */
    public static final String TABLE_NAME = "Body";

    /** The m message key. */
    @DatabaseField(columnName = "messageKey", index = true, indexName = "Body_messageKey")
    public long mMessageKey;

    /** The m html content. */
    @DatabaseField(columnName = "htmlContent")
    public String mHtmlContent;

    /** The m text content. */
    @DatabaseField(columnName = "textContent")
    public String mTextContent;

    /** The m html reply. */
    @DatabaseField(columnName = "htmlReply")
    public String mHtmlReply;

    /** The m text reply. */
    @DatabaseField(columnName = "textReply")
    public String mTextReply;

    /** The m source key. */
    @DatabaseField(columnName = "sourceMessageKey")
    public long mSourceKey;

    /** The m intro text. */
    @DatabaseField(columnName = "introText")
    public String mIntroText;

    /** The m quoted text start pos. */
    @DatabaseField(columnName = "quotedTextStartPos")
    public int mQuotedTextStartPos;

    /**
     * The output holds the full HTML and text content and replies, so its length follows the body
     * size.
     */
    @Override
    public String toString() {
        return "BodyBean [mMessageKey=" + mMessageKey + ", mHtmlContent=" + mHtmlContent
                + ", mTextContent=" + mTextContent + ", mHtmlReply=" + mHtmlReply + ", mTextReply="
                + mTextReply + ", mSourceKey=" + mSourceKey + ", mIntroText=" + mIntroText
                + ", mQuotedTextStartPos=" + mQuotedTextStartPos + "]";
    }

}
