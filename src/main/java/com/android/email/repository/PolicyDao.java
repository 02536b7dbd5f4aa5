/*
 * Stores policy rows through ORMLite and routes each insert, whether through insertBean or create,
 * into savePolicy so the bean is normalized before it is written. One instance per process is
 * built on the DatabaseHelper connection.
 */
package com.android.email.repository;

import android.content.Context;

import com.android.email.database.DatabaseHelper;
import com.android.emailcommon.provider.EmailContentBean;
import com.android.emailcommon.provider.PolicyBean;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class PolicyDao extends EmailContentDaoImpl
{
    /**
     * Both generic insert paths are overridden so no caller can store a policy that skipped
     * normalize.
     */
    @Override
    public int insertBean(final EmailContentBean emailContentBean) throws SQLException
    {
        return this.savePolicy((PolicyBean)emailContentBean);
    }
    
    @Override
    public int create(final Object policy) throws SQLException
    {
        return this.savePolicy((PolicyBean)policy);
    }
    
    protected PolicyDao(final ConnectionSource connectionSource) throws SQLException
    {
        super(connectionSource, PolicyBean.class);
    }
    
    private static PolicyDao instance;
    
    /**
     * Returns null if the constructor throws; the next call tries again.
     */
    public static synchronized PolicyDao getInstance(final Context context)
    {
        if (PolicyDao.instance == null)
        {
            final DatabaseHelper helper = DatabaseHelper.getInstance(context);
            try
            {
                PolicyDao.instance = new PolicyDao(helper.getConnectionSource());
            }
            catch (final SQLException e)
            {
                e.printStackTrace();
            }
        }
        return PolicyDao.instance;
    }
    
    /**
     * Normalizes the policy and inserts it.
     */
    public int savePolicy(final PolicyBean policyBean) throws SQLException
    {
        policyBean.normalize();
        // Calls the superclass insertBean directly, since this.insertBean would loop back into
        // savePolicy.
        return super.insertBean(policyBean);
    }
    
}
