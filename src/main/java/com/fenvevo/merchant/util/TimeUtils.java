/*
 * Parses and formats dates through shared static formatters. The GMT-zoned and US-pattern formats
 * are built at class load, while the three locale formatters stay null until configChanged runs,
 * either directly or through the constructor. formatDate, formatDateShort and formatTime therefore
 * need configChanged first, and again after a locale change. The parse methods return the current
 * time instead of null whenever input is null, empty or unparsable. Age checks compare a birth
 * date's calendar fields with today's.
 */
package com.fenvevo.merchant.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {

    /**
     * getGMT uses the first template for offsets west of GMT and the second for zero or east.
     */
    private static final String AM = "GMT-%02d:%02d";
    private static final String PM = "GMT+%02d:%02d";
    private static DateFormat sLocaleDateFormat;
    private static DateFormat sLocaleShortDateFormat;
    private static DateFormat sLocaleTimeFormat;
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("hh:mm", Locale.US);

    /**
     * The Z letter writes a numeric offset, so output ends in +0000.
     */
    public static final SimpleDateFormat GMT_FORMAT_FULL = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
    static {
        GMT_FORMAT_FULL.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Lenient parsing rolls out-of-range fields over, so month 13 becomes January of the next
        // year.
        GMT_FORMAT_FULL.setLenient(true);
    }
    /** 2014-08-13T10:37:10.929Z */
    public static final SimpleDateFormat GMT_FORMAT_FULL_MILLI = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZ", Locale.US);
    static {
        GMT_FORMAT_FULL_MILLI.setTimeZone(TimeZone.getTimeZone("GMT"));
        GMT_FORMAT_FULL_MILLI.setLenient(true);
    }

    /**
     * Space-separated, with no offset; the text is read as GMT.
     */
    private static final SimpleDateFormat GMT_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    static {
        GMT_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
        GMT_FORMAT.setLenient(true);
    }

    /**
     * Constructing an instance only refreshes the shared locale formatters.
     */
    public TimeUtils() {
        configChanged();
    }

    public static Date asDate(String date, boolean full) {
        Date parseDate = null;
        if (date != null && !date.isEmpty()) {
            try {
                // full selects the pattern with the T separator and an offset.
                parseDate = (full ? GMT_FORMAT_FULL : GMT_FORMAT).parse(date);
            } catch (Exception e) {
            }
        }
        return (parseDate != null) ? parseDate : new Date();
    }

    public static Date asDateWithMs(String date) {
        Date parseDate = null;
        if (date != null && date.contains("Z")) {
            // Every Z becomes +0000 because the Z pattern letter parses only numeric or named
            // offsets, so "...10.929Z" is read as "...10.929+0000".
            date = date.replace("Z", "+0000");
        }
        if (date != null && !date.isEmpty()) {
            try {
                parseDate = GMT_FORMAT_FULL_MILLI.parse(date);
            } catch (Exception e) {
            }
        }
        return (parseDate != null) ? parseDate : new Date();
    }

    public static Date asUsLocaleDateOnly(String date) {
        Date parseDate = null;
        if (date != null && !date.isEmpty()) {
            try {
                // DATE_FORMAT has no zone set, so the result is midnight of that day in the
                // default zone.
                parseDate = DATE_FORMAT.parse(date);
            } catch (Exception e) {
            }
        }

        return (parseDate != null) ? parseDate : new Date();
    }

    public static void configChanged() {
        // The styles are taken from the default locale at the moment this runs.
        sLocaleShortDateFormat = DateFormat
                .getDateInstance(DateFormat.SHORT);
        sLocaleDateFormat = DateFormat
                .getDateInstance(DateFormat.LONG);
        sLocaleTimeFormat = DateFormat
                .getTimeInstance(DateFormat.SHORT);
    }

    public static String formatDate(Date date) {
        return sLocaleDateFormat.format(date);
    }

    public static String formatDateShort(Date date) {
        return sLocaleShortDateFormat.format(date);
    }

    public static String formatDateWithoutTime(Date date) {
        return DATE_FORMAT.format(date);
    }

    public static String formatTime(Date date) {
        return sLocaleTimeFormat.format(date);
    }

    public static String getCurrentDateAndTime() {
        return GMT_FORMAT_FULL.format(new Date());
    }

    public static String getExpirationDate(String month, String previousYear) {
        // Each part is padded to at least two digits: "3" and "25" give "0325", and "2025" gives
        // "032025". Non-numeric input throws NumberFormatException.
        return String.format("%02d%02d", Integer.parseInt(month), Integer.parseInt(previousYear));
    }

    public static String getGMT() {
        // The offset includes daylight saving at this instant. For example, 19800000 ms is 330
        // minutes, giving GMT+05:30. -210 minutes splits into -3 and -30, whose absolute values
        // print GMT-03:30.
        int offset = TimeZone.getDefault().getOffset((new Date()).getTime());
        int offsetMinute = offset/1000/60;
        int hour = Math.abs(offsetMinute/60);
        int minute = Math.abs(offsetMinute%60);
        String pattern = offsetMinute<0 ? AM: PM;
        return String.format(pattern, hour, minute);
    }

    public static String getGMTDateAndTime(long timeInMillis) {
        return getGMTDateAndTime(new Date(timeInMillis));
    }

    public static String getGMTDateAndTime(Date date) {
        return GMT_FORMAT_FULL.format(date);
    }

    public static boolean isValidAge(Calendar dateOfBirth, int majorAge) {
        // Compares calendar fields with no time arithmetic, so whole years are decided by the year
        // difference alone. With majorAge 18, someone turning 18 tomorrow gets false and on the
        // birthday itself gets true.
        boolean validAge = true;
        Calendar today = Calendar.getInstance();
        int diffYear = today.get(Calendar.YEAR) - dateOfBirth.get(Calendar.YEAR);
        if (diffYear < majorAge) {
            validAge = false;
        } else if (diffYear == majorAge) {
            int diffMonth = dateOfBirth.get(Calendar.MONTH) - today.get(Calendar.MONTH);
            // birthday month still ahead this year
            if (diffMonth > 0) {
                validAge = false;
            } else if (diffMonth == 0) {
                int diffDay = dateOfBirth.get(Calendar.DAY_OF_MONTH) - today.get(Calendar.DAY_OF_MONTH);
                // A birthday later this month still fails; the same day passes.
                if (diffDay > 0) {
                    validAge = false;
                }
            }
        }
        return validAge;
    }

    public static boolean isValidAge(Date dateOfBirth, int majorAge) {
        Calendar calendar = Calendar.getInstance();
        // The birth date is read in the default time zone, as is today.
        calendar.setTime(dateOfBirth);

        return isValidAge(calendar, majorAge);
    }
}
