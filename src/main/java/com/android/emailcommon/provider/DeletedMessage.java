/*
 * Maps MessageBean's columns to the Message_Deletes table and adds no fields.
 */
package com.android.emailcommon.provider;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Message_Deletes")
public class DeletedMessage extends MessageBean {

}
