package com.android.providers;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in base of the device's calendar and contacts providers, which Robolectric does not have.
 * Each table (the uri's first path segment) lives in an in-memory SQLite database; rows are kept
 * as given and selections are honoured. As in the real providers, the account_name and
 * account_type query parameters limit a call to that account's rows, an _id may end the path,
 * a child table's rows go with their parent row, each change is notified on the table's uri, and
 * an Android account's rows go when the account is removed.
 */
public abstract class TableProvider extends ContentProvider {
    private final String[] schema;
    private final String child;
    private final String parentColumn;
    private final String parent;
    private SQLiteDatabase db;

    /** Table definitions ("name (columns)"), then the child table, its parent id column and the parent. */
    protected TableProvider(String[] schema, String child, String parentColumn, String parent) {
        this.schema = schema;
        this.child = child;
        this.parentColumn = parentColumn;
        this.parent = parent;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String table : schema) {
            db.execSQL("CREATE TABLE " + table);
        }
        AccountManager.get(getContext()).addOnAccountsUpdatedListener(this::dropRemovedAccounts, null, false);
        return true;
    }

    /** Deletes the rows of accounts that are no longer on the device, with their child rows. */
    private void dropRemovedAccounts(Account[] accounts) {
        StringBuilder where = new StringBuilder("account_type IS NOT NULL");
        List<String> args = new ArrayList<String>();
        for (Account account : accounts) {
            where.append(" AND NOT (account_name=? AND account_type=?)");
            args.add(account.name);
            args.add(account.type);
        }
        String[] whereArgs = args.toArray(new String[0]);
        db.execSQL("DELETE FROM " + child + " WHERE " + parentColumn + " IN (SELECT _id FROM "
                + parent + " WHERE " + where + ")", whereArgs);
        for (String table : schema) {
            String name = table.substring(0, table.indexOf(' '));
            if (hasAccount(name)) {
                db.delete(name, where.toString(), whereArgs);
            }
        }
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    private boolean hasAccount(String table) {
        for (String t : schema) {
            if (t.startsWith(table + " ") && t.contains("account_name")) {
                return true;
            }
        }
        return false;
    }

    /** The selection with the path's _id and the account parameters added; args collects their values. */
    private String where(Uri uri, String selection, String[] selectionArgs, List<String> args) {
        StringBuilder where = new StringBuilder(selection == null ? "1" : "(" + selection + ")");
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        if (uri.getPathSegments().size() > 1) {
            where.append(" AND _id=?");
            args.add(uri.getPathSegments().get(1));
        }
        String name = uri.getQueryParameter("account_name");
        if (name != null && hasAccount(table(uri))) {
            where.append(" AND account_name=? AND account_type=?");
            args.add(name);
            args.add(uri.getQueryParameter("account_type"));
        }
        return where.toString();
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(
                new Uri.Builder().scheme("content").authority(uri.getAuthority()).appendPath(table(uri)).build(), null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = new ArrayList<String>();
        String where = where(uri, selection, selectionArgs, args);
        return db.query(table(uri), projection, where, args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insertOrThrow(table(uri), null, values);
        notifyChange(uri);
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<String>();
        String where = where(uri, selection, selectionArgs, args);
        int count = db.update(table(uri), values, where, args.toArray(new String[0]));
        notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<String>();
        String where = where(uri, selection, selectionArgs, args);
        String[] whereArgs = args.toArray(new String[0]);
        if (table(uri).equals(parent)) {
            db.execSQL("DELETE FROM " + child + " WHERE " + parentColumn + " IN (SELECT _id FROM "
                    + parent + " WHERE " + where + ")", whereArgs);
        }
        int count = db.delete(table(uri), where, whereArgs);
        notifyChange(uri);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
