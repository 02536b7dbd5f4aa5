/*
 * Stores message bodies, one row per messageKey, in a database opened through BodyDatabaseHelper
 * rather than the main DatabaseHelper. saveBody works as an upsert: it looks up the row for the
 * message key and updates it in place, or inserts a new one. The delete methods remove rows by one
 * key or by a set of keys and return the number deleted, or 0 when a delete fails.
 */
package com.android.email.repository;

import android.content.Context;

import com.android.email.database.BodyDatabaseHelper;
import com.android.emailcommon.provider.BodyBean;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Collection;

public class BodyDao extends EmailContentDaoImpl<BodyBean> {

    protected BodyDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, BodyBean.class);
    }

    private static BodyDao instance;
    public static synchronized BodyDao getInstance(Context context) {
        if (instance == null) {
            BodyDatabaseHelper bodyDatabaseHelper = BodyDatabaseHelper.getInstance(context);
            try {
                instance = new BodyDao(bodyDatabaseHelper.getConnectionSource());
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    public BodyBean getByMessageKey(long messageKey) {
        BodyBean bodyBean = null;
        try {
            QueryBuilder<BodyBean, Long> builder = queryBuilder();
            builder.where().eq("messageKey", messageKey);
            // Returns the first matching row, or null when the message has no body or the query
            // fails.
            bodyBean = queryForFirst(builder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return bodyBean;
    }

    public int deleteByMessageKey(long messageKey) {
        int number = 0;
        DeleteBuilder<BodyBean, Long> builder = deleteBuilder();

        try {
            builder.where().eq("messageKey", messageKey);
            number = builder.delete();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return number;
    }

    public int deleteByMessageKeys(Collection messageKeys) {
        int number = 0;
        // An empty collection skips the query and returns 0, so no IN clause with an empty list is
        // built.
        if (messageKeys.size() != 0) {
            DeleteBuilder<BodyBean, Long> builder = deleteBuilder();
            try {
                builder.where().in("messageKey", messageKeys);
                number = builder.delete();

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return number;
    }

    /**
     * Changes the caller's bean: it sets the message key and, if a row exists, copies in that
     * row's id so the update overwrites the existing body instead of adding a second one. Returns
     * the row count, or 0 on a logged SQLException.
     */
    public int saveBody(long messageKey, BodyBean bodyBean) {
        int number = 0;
        BodyBean saveInDb = getByMessageKey(messageKey);

        bodyBean.mMessageKey = messageKey;

        try {
            if (saveInDb != null) {
                bodyBean.mId = saveInDb.mId;
                number = updateBean(bodyBean);
            } else {
                number = insertBean(bodyBean);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return number;
    }

}
