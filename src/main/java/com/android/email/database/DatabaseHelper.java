/*
 * Opens the main database through ORMLite as one shared helper per process and creates all of its
 * tables in onCreate. The updated-message and deleted-message tables get table configs built by
 * trackingTableConfig from the fields of each class and its superclasses, with the key and the
 * indexes changed. getUpdatedMessageTableConfig and getDeletedMessageTableConfig each build their
 * config once and hand the same instance to every caller.
 */
package com.android.email.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.android.emailcommon.provider.AccountBean;
import com.android.emailcommon.provider.AttachmentBean;
import com.android.emailcommon.provider.DeletedMessage;
import com.android.emailcommon.provider.HostAuthBean;
import com.android.emailcommon.provider.MailContactBean;
import com.android.emailcommon.provider.MailboxBean;
import com.android.emailcommon.provider.MessageBean;
import com.android.emailcommon.provider.PolicyBean;
import com.android.emailcommon.provider.QuickResponseBean;
import com.android.emailcommon.provider.UpdatedMessage;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.field.DatabaseFieldConfig;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableUtils;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The main database: accounts, host settings, mailboxes, messages with their sync-tracking copies,
 * attachments, policies, quick responses and contacts. One instance per process, on the
 * application context.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "email.db";
    private static final int DATABASE_VERSION = 1;

    private static DatabaseHelper instance;

    private DatabaseTableConfig<DeletedMessage> deletedMessageTableConfig;
    private DatabaseTableConfig<UpdatedMessage> updatedMessageTableConfig;

    private DatabaseHelper(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so that only one helper is ever built; the application context keeps the shared
     * instance from holding an activity.
     */
    public static synchronized DatabaseHelper getInstance(final Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(final SQLiteDatabase db, final ConnectionSource cs) {
        try {
            TableUtils.createTable(cs, AccountBean.class);
            TableUtils.createTable(cs, HostAuthBean.class);
            TableUtils.createTable(cs, MailboxBean.class);
            TableUtils.createTable(cs, MessageBean.class);
            // A config is configured by the DAO built on it, so table creation takes its own.
            TableUtils.createTable(cs, trackingTableConfig(UpdatedMessage.class));
            TableUtils.createTable(cs, trackingTableConfig(DeletedMessage.class));
            TableUtils.createTable(cs, AttachmentBean.class);
            TableUtils.createTable(cs, PolicyBean.class);
            TableUtils.createTable(cs, QuickResponseBean.class);
            TableUtils.createTable(cs, MailContactBean.class);
        } catch (final SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final ConnectionSource cs, final int oldVersion,
            final int newVersion) {
    }

    /**
     * Built lazily and cached under the helper's lock, so each caller gets the same config object.
     */
    public synchronized DatabaseTableConfig<DeletedMessage> getDeletedMessageTableConfig() throws SQLException {
        if (deletedMessageTableConfig == null) {
            deletedMessageTableConfig = trackingTableConfig(DeletedMessage.class);
        }
        return deletedMessageTableConfig;
    }

    public synchronized DatabaseTableConfig<UpdatedMessage> getUpdatedMessageTableConfig() throws SQLException {
        if (updatedMessageTableConfig == null) {
            updatedMessageTableConfig = trackingTableConfig(UpdatedMessage.class);
        }
        return updatedMessageTableConfig;
    }

    /**
     * A copy of a message keeps the message's own _id, so the key is not generated there; the
     * Message table's index names are left to the Message table.
     */
    private <T> DatabaseTableConfig<T> trackingTableConfig(final Class<T> clazz) throws SQLException {
        // The table name comes from the class passed in, so each tracking class keeps its own
        // table while its columns are read from every class up its hierarchy.
        final String tableName = DatabaseTableConfig.extractTableName(clazz);
        final List<DatabaseFieldConfig> fields = new ArrayList<DatabaseFieldConfig>();
        // Walks up the hierarchy so inherited columns are included; fields without an ORMLite
        // annotation make fromField return null and are skipped.
        for (Class<?> walk = clazz; walk != null; walk = walk.getSuperclass()) {
            for (final Field declared : walk.getDeclaredFields()) {
                final DatabaseFieldConfig field = DatabaseFieldConfig.fromField(
                        getConnectionSource().getDatabaseType(), tableName, declared);
                if (field != null) {
                    // Without generation, an insert stores whatever id the bean carries; with
                    // generation, the database would pick a new id and the copy would lose its
                    // link to the message.
                    if (field.isGeneratedId()) {
                        field.setGeneratedId(false);
                        field.setId(true);
                    }
                    // SQLite index names are unique across the whole database, so copying the
                    // indexes of the inherited fields would clash with the names the Message table
                    // already uses; all indexes are dropped here.
                    field.setIndex(false);
                    field.setIndexName(null);
                    fields.add(field);
                }
            }
        }
        return new DatabaseTableConfig<T>(clazz, tableName, fields);
    }
}
