package com.android.email.repository;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.email.FolderProperties;
import com.android.email.NotificationController;
import com.android.email.database.BodyDatabaseHelper;
import com.android.email.database.DatabaseHelper;
import com.android.emailcommon.provider.AccountBean;
import com.android.emailcommon.provider.MailboxBean;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

/**
 * Each test gets a fresh application and database, so the process-wide helpers and DAOs built for
 * an earlier test are dropped first.
 */
public abstract class DataTestSupport {
    private static final Class<?>[] SINGLETONS = {
            DatabaseHelper.class, BodyDatabaseHelper.class, FolderProperties.class, AccountDao.class,
            HostAuthDao.class, MailboxDao.class, MailContactDao.class, UpdatedMessageDao.class,
            DeletedMessageDao.class, BodyDao.class, MessageDao.class, AttachmentDao.class,
    };

    protected Context context;

    @Before
    public void resetSingletons() throws Exception {
        stopNotifications();
        clearSingletons(SINGLETONS);
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * The application's start turned notifications on, observing the DAOs built so far: their thread
     * finishes its work and ends, and the controller goes with the DAOs.
     */
    private static void stopNotifications() throws Exception {
        Field handler = NotificationController.class.getDeclaredField("handler");
        Field thread = NotificationController.class.getDeclaredField("notificationThread");
        handler.setAccessible(true);
        thread.setAccessible(true);
        if (thread.get(null) != null) {
            Looper looper = ((Handler) handler.get(null)).getLooper();
            looper.quitSafely();
            looper.getThread().join();
            thread.set(null, null);
        }
        clearSingletons(NotificationController.class);
    }

    /** A mailbox of the account, its server id the same as its name. */
    protected MailboxBean mailbox(AccountBean account, int type, String name) throws Exception {
        MailboxBean mailbox = new MailboxBean();
        mailbox.mAccount = account;
        mailbox.mType = type;
        mailbox.mDisplayName = name;
        mailbox.mServerId = name;
        MailboxDao.getInstance(context).insertBean(mailbox);
        return mailbox;
    }

    /** Runs the main looper until the condition holds; fails after a minute. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(200);
        }
        fail("Timed out waiting for " + what);
    }

    protected static void clearSingletons(Class<?>... classes) throws Exception {
        for (final Class<?> clazz : classes) {
            for (final Field field : clazz.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == clazz) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }
}
