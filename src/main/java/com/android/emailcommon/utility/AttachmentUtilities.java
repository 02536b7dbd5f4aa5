package com.android.emailcommon.utility;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.android.email.R;
import com.android.email.repository.AccountDao;
import com.android.email.repository.AttachmentDao;
import com.android.email.repository.MessageDao;
import com.android.emailcommon.provider.AttachmentBean;
import com.android.emailcommon.provider.MailboxBean;
import com.android.emailcommon.provider.MessageBean;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.io.IOUtils;

/**
 * Utility functions for attachment handling.
 */
public class AttachmentUtilities {
    // All Attachment URIs are of the form: content://com.eldaren.email.attachmentprovider/
    public static final Uri CONTENT_URI = Uri.parse("content://com.eldaren.email.attachmentprovider");

    // MIME Type constants
    public static final String[] ALL_MIME_TYPES = {"*/*"};
    public static final String[] IMAGE_MIME_TYPES = {"image/*"};
    /**
     * Archive and media types.
     */
    public static final String[] ZIP_AND_MEDIA_MIME_TYPES = { "zip", "rar", "image/*", "video/*"};
    public static final String[] MEDIA_MIME_TYPES = { "image/*", "video/*" };
    // Any MIME type
    public static final String[] ANY_MIME_TYPES = { "*/*" };
    public static final String[] EMPTY_MIME_TYPES = {};

    public static final String[] WILDCARD_MIME_TYPES = { "*/*" };

    public static final String[] NO_MIME_TYPES = {};

    // Column holding the attachment's file path
    private static final String DATA = "_data";

    // Extensions of potentially harmful attachments
    public final static String[] BLOCKED_EXTENSIONS = new String [] {
         "ade", "adp", "bat", "chm", "cmd", "com", "cpl", "dll", "exe",
         "hta", "ins", "isp", "jse", "lib", "mde", "msc", "msp",
         "mst", "pif", "scr", "sct", "shb", "sys", "vb", "vbe", "vbs",
         "vxd", "wsc", "wsf", "wsh", "gz", "z", "tar", "tgz", "bz2"
    };

    // Installable package extensions
    public final static String[] APK_EXTENSIONS = new String [] { "apk" };


    public static final String LOG_TAG = AttachmentUtilities.class.getSimpleName();

    public static Uri getAttachmentUri(long accountId, long attachmentId) {
        return CONTENT_URI.buildUpon()
                .appendPath(Long.toString(accountId))
                .appendPath(Long.toString(attachmentId))
                .appendPath("RAW")     // funnel to attachment raw resolver
                .build();
    }

    public static File getAttachmentFile(Context context, long accountId, long attachmentId) {
        File dir = getAttachmentDirectory(context, accountId);
        File file = new File(dir, Long.toString(attachmentId));
        return file;
    }

    public static File getAttachmentDirectory(Context context, long accountId) {
        return context.getDatabasePath(accountId + ".db_att");
    }

    /**
     * Resolve mime type - can be used with attachments and uri's
     *
     * The mime type is resolved using (in order):
     *  1.) If .eml, then "message/rfc822"
     *  2.) Provider given mime type
     *  3.) file extension
     *  4.) If plain text, then "text/plain" (some clients don't send for text files)
     *  5.) Finally, "application/octet-stream"
     *
     * After the mime type is resolved, it is regularized to lower case to simplify
     * comparison later.
     *
     * @param filename The attachment's filename
     * @param providedMimeType The attachment's content type (as defined by AttachmentBean)
     * @return a non-null lower case mime type.
     */
    public static String resolveMimeType(String filename, String providedMimeType) {
        String fileExtension = getFileExtension(filename);
        boolean isTextPlain = "text/plain".equalsIgnoreCase(providedMimeType);
        String resolvedMimeType = null;
        if ("eml".equals(fileExtension)) {
            resolvedMimeType = "message/rfc822";
        } else if (isTextPlain ||
                "application/octet-stream".equalsIgnoreCase(providedMimeType) ||
                TextUtils.isEmpty(providedMimeType)) {
            if (!TextUtils.isEmpty(fileExtension)) {
                String extensionBasedMimeType =
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
                if (!TextUtils.isEmpty(extensionBasedMimeType)) {
                    resolvedMimeType = extensionBasedMimeType;
                } else if (!isTextPlain) {
                    // Use a pretty generic mime type from Email if we have an
                    // extension so we can do more lookups later
                    resolvedMimeType = "application/" + fileExtension;
                }
            }
        } else {
            resolvedMimeType = providedMimeType;
        }
        // Finally, if we couldn't resolve anything, let's take a guess...
        if (TextUtils.isEmpty(resolvedMimeType)) {
            if (isTextPlain) {
                resolvedMimeType = "text/plain";
            } else {
                resolvedMimeType = "application/octet-stream";
            }
        }
        return resolvedMimeType.toLowerCase(Locale.US);
    }

    /**
     * Returns the MIME type of the content represented by the given URI. Content URIs are
     * resolved through the content resolver, file URIs by their extension.
     *
     * @param context The context to use for queries.
     * @param contentUri The URI of the attachment.
     * @return The MIME type or null if it could not be determined.
     */
    public static String getMimeType(Context context, Uri contentUri) {
        String type = null;
        final String scheme = contentUri.getScheme();
        if ("content".equals(scheme)) {
            final ContentResolver resolver = context.getContentResolver();
            type = resolver.getType(contentUri);
        } else if ("file".equals(scheme)) {
            type = AttachmentUtilities.resolveMimeType(contentUri.getLastPathSegment(), "");
        } else {
            Log.e("Email", "Unable to determine MIME type for uri=" + contentUri, new Error());
        }
        return type;
    }

    /**
     * Extract and return filename's extension, converted to lower case, and not including the "."
     *
     * @return extension, or null if not found (or null/empty filename)
     */
    public static String getFileExtension(String filename) {
        if (!TextUtils.isEmpty(filename)) {
            int lastDot = filename.lastIndexOf('.');
            if ((lastDot > 0) && (lastDot < filename.length() - 1)) {
                return filename.substring(lastDot + 1).toLowerCase(Locale.US);
            }
        }
        return null;
    }

    /**
     * Return the file URI stored for the given attachment URI, or the URI itself if there is none.
     */
    public static Uri resolveFileUri(ContentResolver contentResolver, Uri uri) {
        final Cursor c = contentResolver.query(uri,
                new String[] { DATA }, null, null, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    String data = c.getString(0);
                    if (data != null) {
                        return Uri.parse(data);
                    }
                }
            } finally {
                c.close();
            }
        }
        return uri;
    }



    /**
     * Delete the attachment files associated with a message.
     */
    public static void deleteMessageAttachmentFiles(Context context,
            long accountId, long messageId) {
        final List<AttachmentBean> attachments = AttachmentDao.getInstance(context).listByMessageKey(messageId);
        for (AttachmentBean attachment : attachments) {
            final File file = getAttachmentFile(context, accountId, attachment.mId);
            file.delete();
        }
    }

    /**
     * Delete the attachment files associated with the given messages.
     */
    public static void deleteAttachmentFilesForIds(Context context, long accountId, List messageIDs) {
        final List<AttachmentBean> attachments = AttachmentDao.getInstance(context).listByMessageKeys(messageIDs);
        for (AttachmentBean attachment : attachments) {
            final File file = getAttachmentFile(context, accountId, attachment.mId);
            file.delete();
        }
    }

    /**
     * Cleans up orphaned attachment files in the background.
     */
    public static void cleanupAttachmentsAsync(final Context context) {
    	EmailAsyncTask.runAsync(new Runnable() {
			@Override
			public void run() {
				cleanupOrphanedFiles(context);
			}
		});
    }


    /**
     * Helper to clean up orphaned attachment files:
     * 1.  Attachment directories of accounts that no longer exist are deleted.
     * 2.  Files in the remaining directories that are not in the attachments table are deleted.
     *
     * This cannot be called from the UI or broadcast threads.
     */
    /* package */ static void cleanupOrphanedFiles(Context context) {
        final AttachmentDao attachmentDao = AttachmentDao.getInstance(context);
        final AccountDao accountDao = AccountDao.getInstance(context);

        final List accountIds = accountDao.queryAllIds();
        final List attachmentIds = attachmentDao.queryAllIds();
        final List<Long> accountList = (accountIds != null) ? accountIds : new ArrayList<>();
        final List<Long> attachmentList = (attachmentIds != null) ? attachmentIds : new ArrayList<>();

        // For each account whose attachment dir is found...
        final File databaseDir = context.getDatabasePath(".");
        if (databaseDir.isDirectory()) {
            for (File accountDir : databaseDir.listFiles()) {
                final String name = accountDir.getName();
                if (name.endsWith(".db_att")) {
                    int periodPos = name.lastIndexOf('.');
                    // If the database doesn't contain the account, delete its attachment files
                    long accountId = Long.MIN_VALUE;
                    try {
                        accountId = Long.parseLong(name.substring(0, periodPos));
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                        continue;
                    }
                    if (!accountList.contains(accountId)) {
                        deleteRecursively(accountDir);
                    }
                    // If we do have the account, delete any attachments not in the table
                    else {
                        final File[] attachmentFiles = accountDir.listFiles();
                        if (attachmentFiles != null) {
                            for (File attachmentFile : attachmentFiles) {
                                final String fileName = attachmentFile.getName();
                                long attachmentId = Long.MIN_VALUE;
                                try{
                                    attachmentId =  Long.parseLong(fileName);
                                    if(!attachmentList.contains(attachmentId)) {
                                        attachmentFile.delete();
                                    }
                                } catch (NumberFormatException nfe) {
                                    // Fallthrough and delete, not in DB.
                                    attachmentFile.delete();
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Deletes attachments found in the given mailbox.
     * @param mailboxId {@code MailboxBean#mId}
     */
    public static void deleteMailboxAttachments(Context context,
                                                long accountId, long mailboxId) {
        QueryBuilder builder = MessageDao.getInstance(context, false).queryBuilder();
        builder.selectColumns(BaseColumns._ID);

        MailboxBean mailboxBean = new MailboxBean();
        mailboxBean.mId = mailboxId;
        List<MessageBean> messageBeans = Collections.emptyList();
        try {
            builder.where().eq("mailboxKey", mailboxBean);
            messageBeans = builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        for (MessageBean messageBean : messageBeans) {
            AttachmentUtilities.deleteMessageAttachmentFiles(context, accountId, messageBean.mId);
        }

    }

    public static void deleteAttachmentDirectoryFiles(Context context, long accountId) {
        File[] files = getAttachmentDirectory(context, accountId).listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.delete()) {
                    Log.e("Email", "Failed to delete attachment file " + file.getName());
                }
            }
        }
    }

    private static void deleteRecursively(File dir) {
        if (dir.isDirectory()) {
            final File[] files = dir.listFiles();
            if (files != null) {
                for (File child : files) {
                    deleteRecursively(child);
                }
            }
        }
        dir.delete();
    }

    /**
     * Decodes the image at the given URI, downsampled towards the given maximum size.
     */
    public static Bitmap getScaledBitmap(Context context,Uri uri, int maxBitmapWidth, int maxBitmapHeight) {
        BitmapFactory.Options opt = new BitmapFactory.Options();

        // Set to true to only get the image size, not the bitmap itself.
        opt.inJustDecodeBounds = true;
        Bitmap scaledBitmap = null;
        InputStream is = null;
        try {
        	is = context.getContentResolver().openInputStream(uri);
        	BitmapFactory.decodeStream(is, null, opt);
        	is.close();
        	int imgHeight = opt.outHeight;
            int imgWidth = opt.outWidth;
            int scaling = 1;
            if (imgHeight > maxBitmapHeight || imgWidth > maxBitmapWidth) {
                final int heightRatio = Math.round((float)imgHeight / (float)maxBitmapHeight);
                final int widthRatio = Math.round((float)imgWidth / (float)maxBitmapWidth);

                // Use the smaller of the two ratios
                scaling = heightRatio >= widthRatio ? widthRatio : heightRatio;
                if (scaling < 1) {
                	scaling = 1;
                }
            }

            // Now decode the image.  Input stream, and options so that the image is
            // downscaled during load.
            opt = new BitmapFactory.Options();
            opt.inSampleSize = scaling;
            is = context.getContentResolver().openInputStream(uri);
            scaledBitmap = BitmapFactory.decodeStream(is, null, opt);
            is.close();
        } catch (FileNotFoundException e) {
        	e.printStackTrace();
        	Log.d("Email","Attachment scale failed with exception "+e.getMessage());
        }catch (OutOfMemoryError e) {
        	Log.d("Email","scale image failed with "+e.getMessage());
        	e.printStackTrace();
        } catch (IOException e) {
        	e.printStackTrace();
        	Log.d("Email","Attachment scale failed with exception "+e.getMessage());
        } finally {
        	IOUtils.closeQuietly(is);
        }
    	return scaledBitmap;
    }

    private static Set downloadedAttachmentIds = new HashSet<>();

    public static boolean isDownloaded(Long attachmentId) {
    	return (downloadedAttachmentIds.contains(attachmentId));
    }

    public static void markDownloaded(Long attachmentId) {
    	downloadedAttachmentIds.add(attachmentId);
    }

    public static Intent createViewIntent(Context context, AttachmentBean attachmentBean) {
        long accountId = attachmentBean.mAccountKey;
        long attachmentId = attachmentBean.mId;
        String mimeType = attachmentBean.mMimeType;

        Uri uri = AttachmentUtilities.getAttachmentUri(accountId, attachmentId);

        // Only attachments that belong to an account are resolved to their file uri.
        if (accountId > 0) {
            uri = AttachmentUtilities.resolveFileUri(context.getContentResolver(), uri);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Html is viewed through the provider as well, with the read grant below: a copy in the
        // external cache would leave the mail's content readable by other apps.
        intent.setDataAndType(uri, mimeType);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }


    /* Begin code for extension and icon mapping */
    private final static HashMap EXTENSION_ICONS = new HashMap();

    static {
        EXTENSION_ICONS.put("epub", R.drawable.ic_attachment_epg);
        EXTENSION_ICONS.put("swf", R.drawable.ic_attachment_flash);
        EXTENSION_ICONS.put("pdf", R.drawable.ic_attachment_pdf);
        EXTENSION_ICONS.put("psd", R.drawable.ic_attachment_psd);
        EXTENSION_ICONS.put("psb", R.drawable.ic_attachment_psd);
        EXTENSION_ICONS.put("doc", R.drawable.ic_attachment_word);
        EXTENSION_ICONS.put("docx", R.drawable.ic_attachment_word);
        EXTENSION_ICONS.put("dot", R.drawable.ic_attachment_word);
        EXTENSION_ICONS.put("ppt", R.drawable.ic_attachment_ppt);
        EXTENSION_ICONS.put("pps", R.drawable.ic_attachment_ppt);
        EXTENSION_ICONS.put("pptx", R.drawable.ic_attachment_ppt);
        EXTENSION_ICONS.put("xls", R.drawable.ic_attachment_excel);
        EXTENSION_ICONS.put("xlsx", R.drawable.ic_attachment_excel);
        EXTENSION_ICONS.put("xlt", R.drawable.ic_attachment_excel);
        EXTENSION_ICONS.put("xltx", R.drawable.ic_attachment_excel);
        EXTENSION_ICONS.put("zip", R.drawable.ic_attachment_zip);
        EXTENSION_ICONS.put("rar", R.drawable.ic_attachment_zip);
        EXTENSION_ICONS.put("tar", R.drawable.ic_attachment_zip);
        EXTENSION_ICONS.put("gz", R.drawable.ic_attachment_zip);
        EXTENSION_ICONS.put("7z", R.drawable.ic_attachment_zip);
        EXTENSION_ICONS.put("bz2", R.drawable.ic_attachment_zip);
        EXTENSION_ICONS.put("eml", R.drawable.ic_attachment_eml);
        EXTENSION_ICONS.put("html", R.drawable.ic_attachment_html);
        EXTENSION_ICONS.put("htm", R.drawable.ic_attachment_html);
        EXTENSION_ICONS.put("ics", R.drawable.ic_attachment_ics);
        EXTENSION_ICONS.put("jpg", R.drawable.ic_attachment_photo);
        EXTENSION_ICONS.put("png", R.drawable.ic_attachment_photo);
        EXTENSION_ICONS.put("jpeg", R.drawable.ic_attachment_photo);
        EXTENSION_ICONS.put("gif", R.drawable.ic_attachment_photo);
        EXTENSION_ICONS.put("bmp", R.drawable.ic_attachment_photo);
        EXTENSION_ICONS.put("txt", R.drawable.ic_attachment_txt);
    }

    /**
     * Get an icon resource for a given attachment.
     */
    public static Drawable getAttachmentIcon(Context context, AttachmentBean attachment) {
        String fileName = attachment.mFileName;

        String extension = null;
        int iconId;
        if (TextUtils.isEmpty(fileName) ||
                ((extension = getFileExtension(fileName)) == null)) {
            iconId = R.drawable.ic_attachment;
        } else {
            final Integer iconInteger = (Integer) EXTENSION_ICONS.get(extension);
            iconId = (iconInteger == null)
                    ? R.drawable.ic_attachment
                    : iconInteger.intValue();
        }
        return context.getResources().getDrawable(iconId);
    }
    /* End code for extension and icon mapping */
}
