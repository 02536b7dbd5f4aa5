/*
 * Each request loads the attachment row through AttachmentDao by the id in the second path
 * segment. getType and query answer from the row's file name, MIME type and size. openFile writes
 * the row's stored content to the attachment's file only when that file is absent, then returns it
 * read-only. Inserts, updates and deletes through the provider are rejected.
 */
package com.android.email.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import com.android.email.repository.AttachmentDao;
import com.android.emailcommon.provider.AttachmentBean;
import com.android.emailcommon.utility.AttachmentUtilities;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves a loaded attachment at content://com.eldaren.email.attachmentprovider/accountId/
 * attachmentId/RAW (AttachmentUtilities.getAttachmentUri), so that another app can open it. The
 * content kept with the attachment's row is written to the attachment's file on first open. The
 * uri itself serves the content, so a query names no separate file (_data stays empty).
 */
public class AttachmentProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        // There is nothing to set up, since the DAO is fetched on each call.
        return true;
    }

    private AttachmentBean getAttachment(Uri uri) {
        // The path segments are accountId, attachmentId and RAW, so index 1 is the id; a
        // non-numeric id makes Long.parseLong throw NumberFormatException.
        return (AttachmentBean) AttachmentDao.getInstance(getContext())
                .queryById(Long.parseLong(uri.getPathSegments().get(1)));
    }

    @Override
    public String getType(Uri uri) {
        AttachmentBean attachment = getAttachment(uri);
        // An unknown id gives a null type.
        return attachment == null ? null
                : AttachmentUtilities.resolveMimeType(attachment.mFileName, attachment.mMimeType);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        AttachmentBean attachment = getAttachment(uri);
        if (attachment == null) {
            return null;
        }
        if (projection == null) {
            // A null projection returns the display name and size.
            projection = new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
        }
        Object[] row = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            if (OpenableColumns.DISPLAY_NAME.equals(projection[i])) {
                row[i] = attachment.mFileName;
            } else if (OpenableColumns.SIZE.equals(projection[i])) {
                // Any other requested column stays null in the row.
                row[i] = attachment.mSize;
            }
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        AttachmentBean attachment = getAttachment(uri);
        // An attachment whose content is not loaded yet is treated like an unknown id.
        if (attachment == null || attachment.mContentBytes == null) {
            throw new FileNotFoundException(uri.toString());
        }
        File file = AttachmentUtilities.getAttachmentFile(getContext(), attachment.mAccountKey,
                attachment.mId);
        // An existing file is reused and not rewritten.
        if (!file.exists()) {
            try {
                FileUtils.writeByteArrayToFile(file, attachment.mContentBytes);
            } catch (IOException e) {
                // A write failure is reported as FileNotFoundException, the only checked exception
                // openFile may throw.
                throw new FileNotFoundException(e.toString());
            }
        }
        // The descriptor is read-only whatever mode was asked for.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The provider only serves content, so inserts, updates and deletes all throw.
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
