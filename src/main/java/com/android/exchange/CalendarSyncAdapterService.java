package com.android.exchange;

/** The sync adapter of Exchange calendars (res/xml/syncadapter_calendar). */
public class CalendarSyncAdapterService extends AbstractSyncAdapterService {
}
