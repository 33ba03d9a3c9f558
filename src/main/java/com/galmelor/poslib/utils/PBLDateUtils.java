package com.galmelor.poslib.utils;

import android.content.res.Resources;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.interfaces.OnOffsetTimeChangedListener;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * "Now" as the back-end sees it: the device clock corrected by the offset measured on the
 * server's responses, plus the day boundaries used by reports.
 */
public class PBLDateUtils {

    /**
     * Server time minus device time, in milliseconds.
     */
    protected static volatile long deviceServerOffset;

    protected static OnOffsetTimeChangedListener listener;

    public static Date getDate() {
        return new Date(System.currentTimeMillis() + deviceServerOffset);
    }

    public static long getDeviceServerOffset() {
        return deviceServerOffset;
    }

    /**
     * Stores the new offset and tells the listener, if any, when it changed.
     */
    public static void setDeviceServerOffset(long offset) {
        boolean changed = offset != deviceServerOffset;
        deviceServerOffset = offset;
        OnOffsetTimeChangedListener current = listener;
        if (changed && current != null) {
            current.refreshTime();
        }
    }

    public static void setListener(OnOffsetTimeChangedListener offsetListener) {
        listener = offsetListener;
    }

    /**
     * False when the corrected time lies before the earliest time the back-end accepts (min_date
     * given when the terminal was anchored), i.e. the clock is wrong; true otherwise.
     */
    public static boolean isOldDate() {
        return getDate().getTime() >= POSlibApp.getMinTime();
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * The date's calendar day: the same date at 00:00:00.000.
     */
    public static Calendar getDateAsDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    public static Date atStartOfDay(Date date) {
        return getDateAsDay(date).getTime();
    }

    /**
     * The last millisecond of the date's day.
     */
    public static Date atEndOfDay(Date date) {
        Calendar calendar = getDateAsDay(date);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MILLISECOND, -1);
        return calendar.getTime();
    }

    /**
     * A day (month counted from 0, as date pickers give it) written out with its year in the
     * language of the resources.
     */
    public static String getLocaleDateWithYear(int dayOfMonth, int monthOfYear, int year, Resources resources) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, monthOfYear, dayOfMonth);
        return DateFormat.getDateInstance(DateFormat.LONG, resources.getConfiguration().locale).format(calendar.getTime());
    }
}
