package com.android.emailcommon.provider;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The accountKey column here is a plain id, not a foreign AccountBean reference as in MessageBean.
 */
@DatabaseTable(tableName = QuickResponseBean.TABLE_NAME)
public class QuickResponseBean extends EmailContentBean implements EmailContentBean.QuickResponseColumns
{
    public static final String TABLE_NAME = "QuickResponse";

    // Text of the quick response
    @DatabaseField(columnName = "quickResponse")
    private String mText;

    // The account this quick response belongs to
    @DatabaseField(columnName = "accountKey")
    private long mAccountKey;
}
