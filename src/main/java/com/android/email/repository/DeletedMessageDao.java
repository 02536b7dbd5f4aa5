/*
 * SyncMessageDao singleton bound to DatabaseHelper's deleted-message table config instead of the
 * default table. It is built lazily; if construction fails, the error is logged and the next call
 * retries.
 */
package com.android.email.repository;

import android.content.Context;

import com.android.email.database.DatabaseHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

public class DeletedMessageDao extends SyncMessageDao {

    private static DeletedMessageDao instance;
    public static synchronized DeletedMessageDao getInstance(Context context) {
        if (instance == null) {
            DatabaseHelper helper = DatabaseHelper.getInstance(context);
            try {
                instance = new DeletedMessageDao(helper.getConnectionSource(), helper.getDeletedMessageTableConfig());
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    protected DeletedMessageDao(ConnectionSource connectionSource, DatabaseTableConfig tableConfig)
            throws SQLException {
        super(connectionSource, tableConfig);

    }
}
