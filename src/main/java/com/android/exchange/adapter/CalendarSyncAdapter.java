/*
 * Calendar events from the server land in one provider calendar found or made lazily by
 * calendarId() and cached for the adapter's life. AbstractSyncAdapter.sync() drives the work,
 * handing each parsed item to addOrReplace or delete. A replace is a delete by _sync_id followed
 * by a fresh insert, so Add and Change behave the same. Every provider call, the sync state
 * included, goes through uri(), which adds the account and the sync-adapter mark.
 */
package com.android.exchange.adapter;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.SyncState;

import com.android.exchange.EasSyncService;
import com.android.exchange.ExchangeService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Syncs the account's Exchange calendar into one calendar of the calendar provider, made on the
 * first sync; its events carry the server id as _sync_id. Times come in UTC.
 */
public class CalendarSyncAdapter extends AbstractSyncAdapter {
    /**
     * -1 means not looked up yet; set by the first query or insert in calendarId().
     */
    private long calendarId = -1;

    public CalendarSyncAdapter(EasSyncService service) {
        super(service);
    }

    public static Uri buildSyncUri(Uri uri, String account, String accountType) {
        return asSyncAdapter(uri, account, accountType);
    }

    private Uri uri(Uri uri) {
        return asSyncAdapter(uri, accountName, ACCOUNT_TYPE);
    }

    /**
     * The sync state rows are scoped to the account through the query parameters that uri() adds.
     */
    @Override
    protected Uri syncStateUri() {
        return uri(SyncState.CONTENT_URI);
    }

    @Override
    protected boolean isSyncEnabled() {
        return service.account.calendarAutoSync;
    }

    @Override
    protected int[] fields() {
        return new int[] {Tags.CALENDAR_SUBJECT, Tags.CALENDAR_START_TIME, Tags.CALENDAR_END_TIME,
                Tags.CALENDAR_LOCATION, Tags.CALENDAR_ALL_DAY_EVENT, Tags.CALENDAR_ORGANIZER_EMAIL,
                Tags.BASE_DATA};
    }

    /**
     * Called by sync() only once the key is no longer "0", inside the Options element it has
     * opened and closes.
     */
    @Override
    protected void options(Serializer s) {
        s.data(Tags.SYNC_FILTER_TYPE, "0").start(Tags.BASE_BODY_PREFERENCE).data(Tags.BASE_TYPE, "1")
                .data(Tags.BASE_TRUNCATION_SIZE, "200000").end();
    }

    /** The account's calendar, made (and watched for its sync switch) when there is none. */
    private long calendarId() {
        if (calendarId >= 0) {
            return calendarId;
        }
        // Looks the calendar up by account name and type; when several match, the first row is
        // taken.
        Cursor c = resolver.query(uri(Calendars.CONTENT_URI), new String[] {Calendars._ID},
                Calendars.ACCOUNT_NAME + "=? AND " + Calendars.ACCOUNT_TYPE + "=?",
                new String[] {accountName, ACCOUNT_TYPE}, null);
        try {
            if (c != null && c.moveToFirst()) {
                return calendarId = c.getLong(0);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        ContentValues cv = new ContentValues();
        cv.put(Calendars.ACCOUNT_NAME, accountName);
        cv.put(Calendars.ACCOUNT_TYPE, ACCOUNT_TYPE);
        cv.put(Calendars.NAME, accountName);
        cv.put(Calendars.CALENDAR_DISPLAY_NAME, mailbox.mDisplayName);
        cv.put(Calendars.OWNER_ACCOUNT, accountName);
        cv.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
        cv.put(Calendars.SYNC_EVENTS, 1);
        cv.put(Calendars.VISIBLE, 1);
        // The new row's id is the last path segment of the returned uri, e.g. .../calendars/7
        // gives 7.
        calendarId = Long.parseLong(resolver.insert(uri(Calendars.CONTENT_URI), cv).getLastPathSegment());
        // Reached only when this adapter made the calendar itself, so the observer is registered
        // once per new calendar.
        ExchangeService.registerCalendarObserver(service.account);
        return calendarId;
    }

    @Override
    protected void addOrReplace(String serverId, Map<Integer, String> values) {
        // Deleting first keeps a single event per server id, since the insert below always makes a
        // new row.
        delete(serverId);
        ContentValues cv = new ContentValues();
        cv.put(Events.CALENDAR_ID, calendarId());
        cv.put(Events._SYNC_ID, serverId);
        cv.put(Events.TITLE, values.get(Tags.CALENDAR_SUBJECT));
        // A missing start or end time, or one not matching the pattern, makes the insert fail with
        // an exception.
        cv.put(Events.DTSTART, parseTime(values.get(Tags.CALENDAR_START_TIME)));
        cv.put(Events.DTEND, parseTime(values.get(Tags.CALENDAR_END_TIME)));
        cv.put(Events.EVENT_LOCATION, values.get(Tags.CALENDAR_LOCATION));
        cv.put(Events.ALL_DAY, "1".equals(values.get(Tags.CALENDAR_ALL_DAY_EVENT)) ? 1 : 0);
        // Start and end are parsed as UTC, so the event's zone is stored as UTC to match.
        cv.put(Events.EVENT_TIMEZONE, "UTC");
        cv.put(Events.ORGANIZER, values.get(Tags.CALENDAR_ORGANIZER_EMAIL));
        cv.put(Events.DESCRIPTION, values.get(Tags.BASE_DATA));
        resolver.insert(uri(Events.CONTENT_URI), cv);
    }

    @Override
    protected void delete(String serverId) {
        // Matches on both server id and calendar id, so a delete also looks up or makes the
        // calendar.
        resolver.delete(uri(Events.CONTENT_URI), Events._SYNC_ID + "=? AND " + Events.CALENDAR_ID + "=?",
                new String[] {serverId, Long.toString(calendarId())});
    }

    /** An EAS calendar time such as 20300105T100000Z, in milliseconds. */
    static long parseTime(String time) {
        // The T and Z are quoted literals, so the zone comes from setTimeZone below and not from
        // the text.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(time).getTime();
        } catch (ParseException e) {
            // Turned unchecked, so it stops the parse and the sync loop.
            throw new IllegalArgumentException("Bad calendar time: " + time, e);
        }
    }
}
