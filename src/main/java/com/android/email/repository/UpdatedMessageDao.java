/*
 * Binds the SyncMessageDao logic to the table described by DatabaseHelper's updated-message table
 * config, so each record, lookup and delete it offers acts on that table.
 */
package com.android.email.repository;

import android.content.Context;

import com.android.email.database.DatabaseHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

public class UpdatedMessageDao extends SyncMessageDao
{
    protected UpdatedMessageDao(final ConnectionSource connectionSource, final DatabaseTableConfig databaseTableConfig) throws SQLException
    {
        super(connectionSource, databaseTableConfig);
    }
    
    private static UpdatedMessageDao instance;
    
    /**
     * Built lazily once per process; returns null and retries on the next call if the constructor
     * throws.
     */
    public static synchronized UpdatedMessageDao getInstance(final Context context)
    {
        if (UpdatedMessageDao.instance == null)
        {
            final DatabaseHelper helper = DatabaseHelper.getInstance(context);
            try
            {
                UpdatedMessageDao.instance = new UpdatedMessageDao(helper.getConnectionSource(), helper.getUpdatedMessageTableConfig());
            }
            catch (final SQLException e)
            {
                e.printStackTrace();
            }
        }
        return UpdatedMessageDao.instance;
    }
}
