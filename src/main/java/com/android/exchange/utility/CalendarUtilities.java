package com.android.exchange.utility;

import com.android.emailcommon.utility.Utility;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Calendar helpers for Exchange meeting data.
 */
public class CalendarUtilities {
    /**
     * Parses an EAS date-time such as 2012-03-28T15:00:00.000Z (UTC) into a calendar in the local
     * time zone, so that it formats and names its zone alike. A null string gives null.
     */
    public static Calendar parseDateTimeToCalendar(String date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(Utility.parseDateTimeToMillis(date));
        return calendar;
    }
}
