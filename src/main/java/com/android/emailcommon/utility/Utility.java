package com.android.emailcommon.utility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.android.email.repository.MailboxDao;
import com.android.email.repository.MessageDao;
import com.android.emailcommon.provider.AccountBean;
import com.android.emailcommon.provider.MailboxBean;
import com.android.emailcommon.provider.MessageBean;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Locale;
import java.util.TimeZone;

public class Utility {
    private static final Handler MAIN_THREAD_HANDLER = new Handler(Looper.getMainLooper());

    /** Shows a short toast; callable from any thread. */
    public static void showToast(final Context context, final int resId) {
        showToast(context, context.getString(resId));
    }

    public static void showToast(final Context context, final String message) {
        MAIN_THREAD_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static long[] toLongArray(Collection<Long> collection) {
        final long[] ret = new long[collection.size()];
        int i = 0;
        for (Long value : collection) {
            ret[i++] = value;
        }
        return ret;
    }

    public static boolean isTextViewNotEmpty(TextView view) {
        return !TextUtils.isEmpty(view.getText());
    }

    /**
     * Parses an Exchange date-time such as 2012-03-28T15:00:00.000Z (always UTC) into milliseconds.
     */
    public static long parseDateTimeToMillis(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(date).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("Bad date-time: " + date, e);
        }
    }

    /**
     * A stable 64-bit hash of a string (the first eight bytes of its SHA-1), the same on every run
     * and device, so that it can be stored as a key.
     */
    public static long hashString(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8));
            long hash = 0;
            for (int i = 0; i < 8; i++) {
                hash = (hash << 8) | (digest[i] & 0xff);
            }
            return hash;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Records the newest message of the account's inbox (of every inbox for the combined view) as
     * seen, so new-mail notifications start after it. Runs in the background.
     */
    public static void updateLastSeenMessage(final Context context, final long accountId) {
        EmailAsyncTask.runAsync(new Runnable() {
            @Override
            public void run() {
                MailboxDao mailboxDao = MailboxDao.getInstance(context);
                for (Object item : mailboxDao.getInboxes()) {
                    MailboxBean inbox = (MailboxBean) item;
                    if (AccountBean.isNormalAccount(accountId) && inbox.getAccountId() != accountId) {
                        continue;
                    }
                    MessageBean latest = MessageDao.getInstance(context, false).getLatestMessage(inbox);
                    if (latest != null && latest.mId > inbox.mLastSeenMessageKey) {
                        mailboxDao.updateColumn(inbox.mId, "lastSeenMessageKey", latest.mId);
                    }
                }
            }
        });
    }
}
