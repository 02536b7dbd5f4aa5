/*
 * Keeps one account's Exchange calendar mailbox in step with the calendar's sync-events setting.
 * The constructor finds the calendar row by the account's email and the fixed account type, then
 * stores its id and current setting. Each change notice not caused by the observer itself starts a
 * worker thread that reads the setting again. A value of 0 stops the mailbox sync, resets the sync
 * key, sets the interval to never and deletes the calendar's events. Any other new value sets push
 * sync and kicks the service. syncEvents holds the last value acted on.
 */
package com.android.exchange.observer;

import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.CalendarContract;
import android.util.Log;

import com.android.email.repository.MailboxDao;
import com.android.emailcommon.provider.AccountBean;
import com.android.emailcommon.provider.MailboxBean;
import com.android.emailcommon.provider.ProviderUnavailableException;
import com.android.exchange.EasSyncService;
import com.android.exchange.ExchangeService;
import com.android.exchange.adapter.CalendarSyncAdapter;

import java.io.IOException;

// Watches the sync_events setting of an Exchange calendar and updates the
// calendar mailbox when that setting changes
public class EasCalendarObserver extends ContentObserver {
    final ExchangeService exchangeService;
    long accountId;
    String email;
    /**
     * Stays 0 when no calendar row matched, and later queries then look up _id 0.
     */
    public long calendarId;
    public long syncEvents;

    public EasCalendarObserver(ExchangeService service, Handler handler, AccountBean account) {
        super(handler);
        exchangeService = service;
        accountId = account.mId;
        email = account.mEmailAddress;
        // Only the first matching row is read; with a null or empty cursor both calendarId and
        // syncEvents keep 0.
        Cursor c = exchangeService.contentResolver.query(CalendarContract.Calendars.CONTENT_URI,
                new String[] {CalendarContract.Calendars._ID, CalendarContract.Calendars.SYNC_EVENTS},
                "account_name=? AND account_type=?", new String[] {
                        account.mEmailAddress, "com.eldaren.exchange"
                }, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    calendarId = c.getLong(0);
                    syncEvents = c.getLong(1);
                }
            } finally {
                c.close();
            }
        }
    }

    @Override
    public synchronized void onChange(boolean selfChange) {
        // Ignore our own changes
        if (selfChange) {
            return;
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Cursor cursor = exchangeService.contentResolver.query(CalendarContract.Calendars.CONTENT_URI,
                            new String[] {
                                    CalendarContract.Calendars.SYNC_EVENTS
                            }, "_id=?", new String[] {
                                Long.toString(calendarId)
                            }, null);
                    if (cursor != null) {
                        try {
                            if (cursor.moveToFirst()) {
                                // See if the value of SYNC_EVENTS has changed
                                long newSyncEvents = cursor.getLong(0);
                                // Example: a stored 1 and a new 0 takes the delete-and-reset
                                // branch, a stored 0 and a new 1 takes the push branch, and equal
                                // values do nothing.
                                if (newSyncEvents != syncEvents) {
                                    ExchangeService.log(
                                            "_sync_events changed for calendar in " + email);
                                    // Only mId is filled in; the lookup is given just that account
                                    // id and type 65.
                                    AccountBean acct = new AccountBean();
                                    acct.mId = accountId;
                                    MailboxBean calendarMailbox =
                                            MailboxDao.getInstance(exchangeService)
                                                    .findByAccountAndType(acct,
                                                            65);
                                    // With no calendar mailbox, syncEvents is not updated, so the
                                    // next notice compares against the old value and tries again.
                                    if (calendarMailbox != null) {
                                        ContentValues cv = new ContentValues();
                                        // Check for 0, the value set for a disabled calendar;
                                        // we need to clear out events and reset
                                        // the sync key to get a totally clean slate
                                        if (newSyncEvents == 0) {
                                            ExchangeService
                                                    .log("Deleting events and setting syncKey to 0 for "
                                                            + email);
                                            // First, stop any existing sync
                                            ExchangeService.stopMailboxSync(calendarMailbox.mId);
                                            EasSyncService easService =
                                                    EasSyncService.getServiceForMailbox(exchangeService,
                                                            calendarMailbox);
                                            // Set the adapter's sync key to 0
                                            CalendarSyncAdapter adapter =
                                                    new CalendarSyncAdapter(easService);
                                            try {
                                                // An IOException here is ignored; the mailbox row's
                                                // sync key and interval are still reset below.
                                                adapter.setSyncKey(/* syncKey= */"0", false);
                                            } catch (IOException ignore) {
                                            }
                                            // Now reset the sync key and the sync interval
                                            cv.put("syncKey", "0");
                                            cv.put("syncInterval", AccountBean.CHECK_INTERVAL_NEVER);
                                            MailboxDao.getInstance(exchangeService).updateValues(calendarMailbox.mId,
                                                    cv);

                                            // Delete existing events
                                            Uri uri = CalendarSyncAdapter.asSyncAdapter(
                                                    CalendarContract.Events.CONTENT_URI, email,
                                                    "com.eldaren.exchange");
                                            // Rows are removed through the URI that
                                            // CalendarSyncAdapter.asSyncAdapter builds for this
                                            // email and account type, limited to rows of this
                                            // calendar id.
                                            exchangeService.contentResolver.delete(uri,
                                                    CalendarContract.Events.CALENDAR_ID + "=?",
                                                    new String[] {
                                                        Long.toString(calendarId)
                                                    });
                                        } else {
                                            // Set the sync interval for this calendar
                                            cv.put("syncInterval", AccountBean.CHECK_INTERVAL_PUSH);
                                            MailboxDao.getInstance(exchangeService).updateValues(calendarMailbox.mId,
                                                    cv);
                                            // The kick comes after the interval update, so the
                                            // service works from the push interval.
                                            ExchangeService.kick("calendar sync changed");
                                        }

                                        // Save away the new value
                                        syncEvents = newSyncEvents;
                                    }
                                }
                            }
                        } finally {
                            cursor.close();
                        }
                    }
                } catch (ProviderUnavailableException e) {
                    // When the provider is unavailable, only a warning is logged and syncEvents
                    // keeps its old value.
                    Log.w("ExchangeService", "Observer failed; provider unavailable");
                }
            }

        }, "Calendar Observer");
        // onChange returns as soon as the thread is started, without waiting for it.
        t.start();
    }
}
