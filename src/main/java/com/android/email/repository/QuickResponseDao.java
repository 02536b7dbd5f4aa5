/*
 * Gives one shared ORMLite DAO for quick response rows, with a lookup of every response that
 * belongs to an account.
 */
package com.android.email.repository;

import android.content.Context;

import com.android.email.database.DatabaseHelper;
import com.android.emailcommon.provider.QuickResponseBean;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class QuickResponseDao extends EmailContentDaoImpl
{
    protected QuickResponseDao(final ConnectionSource connectionSource) throws SQLException
    {
        super(connectionSource, QuickResponseBean.class);
    }
    
    private static QuickResponseDao instance;
    
    /**
     * Built lazily on the DatabaseHelper connection; if construction throws, instance stays null,
     * null is returned and the next call retries.
     */
    public static synchronized QuickResponseDao getInstance(final Context context)
    {
        if (QuickResponseDao.instance == null)
        {
            final DatabaseHelper helper = DatabaseHelper.getInstance(context);
            try
            {
                QuickResponseDao.instance = new QuickResponseDao(helper.getConnectionSource());
            }
            catch (final SQLException e)
            {
                e.printStackTrace();
            }
        }
        return QuickResponseDao.instance;
    }
    
    /**
     * Matches accountKey against the raw id. Returns null, not an empty list, when the query
     * fails, so callers must check for null.
     */
    public List getByAccount(final long accountId)
    {
        List responses = null;
        try
        {
            responses = this.queryForEq("accountKey", accountId);
        }
        catch (final SQLException e)
        {
            e.printStackTrace();
            responses = null;
        }
        return responses;
    }
}
