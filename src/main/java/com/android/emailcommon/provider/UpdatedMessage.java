/*
 * Maps the message columns onto the Message_Updates table through inheritance.
 */
package com.android.emailcommon.provider;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = MessageBean.UPDATED_TABLE_NAME)
public class UpdatedMessage extends MessageBean
{

}
