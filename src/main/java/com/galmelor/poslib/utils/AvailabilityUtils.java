package com.galmelor.poslib.utils;

import com.galmelor.poslib.db.beans.Discount;

import java.util.Calendar;
import java.util.Date;

/**
 * Checks the availability limits of an item, a set or a discount against the current time.
 * Each kind of limit is switched on by its bit (1 << Discount.Availability.ordinal()) in the type
 * mask; with no bit set only the hours, if any, limit it.
 */
public class AvailabilityUtils {

    public static boolean isAvailableNow(AvailabilityInterface availability) {
        return isAvailableAt(availability, PBLDateUtils.getDate());
    }

    public static boolean isAvailableAt(AvailabilityInterface availability, Date now) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        int mask = availability.getAvailabilityTypeMask();
        if (isSet(mask, Discount.Availability.weekday)) {
            // Monday is bit 0, Sunday bit 6.
            int weekday = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
            if ((availability.getAvailableWeekdayMask() & (1 << weekday)) == 0) {
                return false;
            }
        }
        if (isSet(mask, Discount.Availability.monthday)) {
            // Day 1 of the month is bit 0.
            if ((availability.getAvailableDateMask() & (1L << (calendar.get(Calendar.DAY_OF_MONTH) - 1))) == 0) {
                return false;
            }
        }
        if (isSet(mask, Discount.Availability.date_range)) {
            if (availability.getAvailableStartAt() != null && now.before(availability.getAvailableStartAt())) {
                return false;
            }
            if (availability.getAvailableEndsAt() != null && now.after(availability.getAvailableEndsAt())) {
                return false;
            }
        }
        return isWithinHours(availability.getAvailableFrom(), availability.getAvailableTo(),
                calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE));
    }

    static boolean isSet(int mask, Discount.Availability kind) {
        return (mask & (1 << kind.ordinal())) != 0;
    }

    /**
     * "HH:mm" hours, the start included and the end not; an end before the start runs past
     * midnight. A missing bound leaves that side open.
     */
    static boolean isWithinHours(String from, String to, int minuteOfDay) {
        Integer start = minutes(from);
        Integer end = minutes(to);
        if (start == null && end == null) {
            return true;
        }
        if (start == null) {
            return minuteOfDay < end;
        }
        if (end == null) {
            return minuteOfDay >= start;
        }
        if (start <= end) {
            return minuteOfDay >= start && minuteOfDay < end;
        }
        return minuteOfDay >= start || minuteOfDay < end;
    }

    static Integer minutes(String hour) {
        if (hour == null || hour.trim().isEmpty()) {
            return null;
        }
        String[] parts = hour.trim().split(":");
        return Integer.parseInt(parts[0]) * 60 + (parts.length > 1 ? Integer.parseInt(parts[1]) : 0);
    }
}
