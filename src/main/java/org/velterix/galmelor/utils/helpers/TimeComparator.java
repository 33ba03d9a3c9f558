/*
 * Static helpers for elapsed time. They give the millisecond gap from a date to now, turn a gap
 * into a short text (days, "hh:mm" or minutes), and pick a color resource from a gap by 15- and
 * 30-minute limits.
 */
package org.velterix.galmelor.utils.helpers;

import android.content.Context;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.velterix.galmelor.R;

public class TimeComparator {

    public static String getDataFromMillisecondsTime(Context context, long milliseconds) {
        // Only the magnitude is split into units; the sign only decides the prefix.
        final long difference = Math.abs(milliseconds);
        // The int product 86,400,000 fits in an int before it is widened to long.
        final long daysInMilli = 1000 * 60 * 60 * 24;
        final long hoursInMilli = 1000 * 60 * 60;
        final long minutesInMilli = 1000 * 60;
        final long days = difference / daysInMilli;
        final long hours = (difference % daysInMilli) / hoursInMilli;
        final long minutes = (difference % hoursInMilli) / minutesInMilli;
        // Positive values get a "- " prefix. For example, 5,400,000 ms gives 0 days, 1 hour and 30
        // minutes, shown as "- 01:30", and -600,000 gives "10" with the minutes string and no
        // prefix.
        String prefix = milliseconds > 0 ? "- " : "";
        // Hours and minutes are dropped once a full day is reached: 1.5 days shows only "1" with
        // the days string.
        if (days > 0)
            return prefix + String.valueOf(days) + " " + context.getString(R.string.days);
        if (hours > 0)
            return prefix + StringUtils.leftPad(String.valueOf(hours), 2, '0') + ":" + StringUtils.leftPad(String.valueOf(minutes), 2, '0');
        else
            return prefix + StringUtils.leftPad(String.valueOf(minutes), 2, '0') + " " + context.getString(R.string.time_minutes);
    }

    public static long returnTimeBetween(Date date) {
        Date now = new Date();
        // Positive when the date is in the past, negative when it is in the future.
        long timeDiff = now.getTime() - date.getTime();
        return timeDiff;
    }

    public static int getElapsedColor(long elapsedTime) {
        // Values above -900,000 ms, positive ones included, give red_warning. Values above
        // -1,800,000 and up to -900,000 give cart_online_pressed, so -20 minutes (-1,200,000)
        // lands there. Values of -1,800,000 or lower give black.
        if (elapsedTime > -1000 * 60 * 15)
            return R.color.red_warning;
        else if (elapsedTime > -1000 * 60 * 30)
            return R.color.cart_online_pressed;
        else
            return R.color.black;
    }

}
