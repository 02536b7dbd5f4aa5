/*
 * Opens the database that holds only message bodies, through ORMLite, as one shared helper per
 * process; onCreate creates its single BodyBean table.
 */
package com.android.email.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.android.emailcommon.provider.BodyBean;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The body database, which holds only message bodies. One instance per process, on the
 * application context.
 */
public class BodyDatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "email_body.db";
    private static final int DATABASE_VERSION = 1;

    private static BodyDatabaseHelper instance;

    private BodyDatabaseHelper(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so that two threads cannot build two helpers, and kept on the application
     * context so that the long-lived instance holds no activity.
     */
    public static synchronized BodyDatabaseHelper getInstance(final Context context) {
        if (instance == null) {
            instance = new BodyDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(final SQLiteDatabase db, final ConnectionSource cs) {
        try {
            TableUtils.createTable(cs, BodyBean.class);
        } catch (final SQLException e) {
            // onCreate cannot throw a checked exception, so a failed table creation propagates out
            // of it unchecked.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final ConnectionSource cs, final int oldVersion,
            final int newVersion) {
    }
}
