package com.android.emailcommon.provider;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Arrays;

/**
 * Each row is tied to a message through mMessageKey, which is indexed as Attachment_messageKey,
 * and to an account through mAccountKey. mFlags combines the FLAG_* bits.
 */
@DatabaseTable(tableName = AttachmentBean.TABLE_NAME)
public class AttachmentBean extends EmailContentBean implements
        EmailContentBean.AttachmentColumns {

    public static final String TABLE_NAME = "Attachment";

    //flag 常量定义
    //iCalendar
    public final static int FLAG_ICS_ALTERNATIVE_PART = 1;
    // Attachment has been requested by user for download
    public final static int FLAG_DOWNLOAD_USER_REQUEST = 1 << 1;
    // System has requested download based on a forwarding action
    public final static int FLAG_DOWNLOAD_FORWARD = 1 << 2;
    // Attachment download has failed
    public final static int FLAG_DOWNLOAD_FAILED = 1 << 3;
    // 是否支持智能转发
    public final static int FLAG_SMART_FORWARD = 1 << 8;
    // This attachment has been blocked by policy (attachments disabled)
    public final static int FLAG_POLICY_DISALLOWS_DOWNLOAD = 1 << 9;

    @DatabaseField(columnName = "fileName")
    public String mFileName;

    @DatabaseField(columnName = "mimeType")
    public String mMimeType;

    /**
     * The size is a long, while mUiDownloadedSize is an int. Progress on files beyond the int
     * range cannot be represented there.
     */
    @DatabaseField(columnName = "size")
    public long mSize;

    @DatabaseField(columnName = "contentId")
    public String mContentId;

    @DatabaseField(columnName = "contentUri")
    public String mContentUri;

    // Location of file on disk
    @DatabaseField(columnName = "location")
    public String mLocation;

    // For an attachment, the id of the message that it's attached to
    @DatabaseField(columnName = "messageKey", index = true, indexName = "Attachment_messageKey")
    public long mMessageKey;

    // Transfer encoding of the attachment
    @DatabaseField(columnName = "encoding")
    public String mEncoding;

    @DatabaseField(columnName = "content")
    public String mContent;

    // See FLAG_* above
    @DatabaseField(columnName = "flags")
    public int mFlags;

    // A blob containing the content of the attachment
    @DatabaseField(columnName = "content_bytes", dataType = DataType.BYTE_ARRAY)
    public byte[] mContentBytes;

    // 所属的Account
    @DatabaseField(columnName = "accountKey")
    public long mAccountKey;

    // Attachment download state
    @DatabaseField(columnName = "uiState")
    public int mUiState;

    // Where to route attachment upon completion
    @DatabaseField(columnName = "uiDestination")
    public int mUiDestination;

    // Current download size during download
    @DatabaseField(columnName = "uiDownloadedSize")
    public int mUiDownloadedSize;

    /**
     * This prints every content byte, so the output grows with the attachment. A null array prints
     * as "null".
     */
    @Override
    public String toString() {
        return "AttachmentBean [mFileName=" + mFileName + ", mMimeType=" + mMimeType
                + ", mSize=" + mSize + ", mContentId=" + mContentId + ", mContentUri="
                + mContentUri + ", mMessageKey=" + mMessageKey + ", mLocation=" + mLocation
                + ", mEncoding=" + mEncoding + ", mContent=" + mContent + ", mFlags=" + mFlags
                + ", mContentBytes=" + Arrays.toString(mContentBytes) + ", mAccountKey="
                + mAccountKey + ", mUiState=" + mUiState + ", mUiDestination="
                + mUiDestination + ", mUiDownloadedSize="
                + mUiDownloadedSize + "]";
    }
}
