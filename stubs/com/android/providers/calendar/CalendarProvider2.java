package com.android.providers.calendar;

import com.android.providers.TableProvider;

/**
 * Stand-in for the device's calendar provider (authority com.android.calendar), which Robolectric
 * does not have: the calendars, events and sync state tables with the columns the app uses; an
 * account's sync state row replaces its older one, and a calendar's events go with it.
 */
public class CalendarProvider2 extends TableProvider {
    public CalendarProvider2() {
        super(new String[] {
                "calendars (_id INTEGER PRIMARY KEY, account_name, account_type, name,"
                        + " calendar_displayName, ownerAccount, calendar_access_level INTEGER, sync_events INTEGER,"
                        + " visible INTEGER)",
                "events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, _sync_id, title, dtstart INTEGER,"
                        + " dtend INTEGER, eventLocation, allDay INTEGER, eventTimezone, organizer, description)",
                "syncstate (_id INTEGER PRIMARY KEY, account_name, account_type, data,"
                        + " UNIQUE (account_name, account_type) ON CONFLICT REPLACE)"},
                "events", "calendar_id", "calendars");
    }
}
