package com.meldelix.singapore.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the app shows and sends them: day-month-year ("dd-MM-yyyy"), the pattern of the stored
 * expiry dates.
 */
public final class MyDateUtil {

    private static final String DATE_PATTERN = "dd-MM-yyyy";

    // A new format each call, as SimpleDateFormat is not thread safe.
    public static DateFormat getFormat() {
        return new SimpleDateFormat(DATE_PATTERN, Locale.getDefault());
    }

    // Today at midnight: formatting and parsing back drops the time of day.
    public static Date getTodayDate() throws ParseException {
        DateFormat format = getFormat();
        return format.parse(format.format(new Date()));
    }

    public static String convertToDDMMYYYYForServer(Date date) {
        return getFormat().format(date);
    }

    // Today, e.g. "31-07-2019".
    public static String getCurrentDateFormat() {
        return getFormat().format(new Date());
    }

    // Now with a 12-hour clock, e.g. "31-07-2019 02:05:09 PM".
    public static String getCurrentTimeStamp() {
        return new SimpleDateFormat(DATE_PATTERN + " hh:mm:ss a", Locale.getDefault()).format(new Date());
    }

    // Now with a 24-hour clock, e.g. "31-07-2019 14:05:09".
    public static String getCurrentTimeStampWith24Hours() {
        return new SimpleDateFormat(DATE_PATTERN + " HH:mm:ss", Locale.getDefault()).format(new Date());
    }
}
