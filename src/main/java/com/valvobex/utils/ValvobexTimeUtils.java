package com.valvobex.utils;

import com.valvobex.general.ValvobexPreferences;

import java.text.DateFormat;
import java.util.Date;

/**
 * Converts server times to the device clock and formats them.<br>
 * ValvobexPreferences.instance.timeDiff holds (client time - server time) in ms.
 */
public class ValvobexTimeUtils {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * The server time expressed in the device clock, in ms.
     */
    public static long getClientTime(Date serverTime) {
        return serverTime.getTime() + ValvobexPreferences.instance.timeDiff;
    }

    /**
     * The date (no time of day) of a server time, in the device clock and locale.
     */
    public static String getClientDate(Date serverTime) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(getClientTime(serverTime)));
    }

    /**
     * How long ago the server time was, e.g. "just now", "5 min ago", "3 hours ago", "2 days ago".
     * Older than 30 days gives the date.
     */
    public static String getServerTimeIntervalString(Date serverTime) {
        if (serverTime == null) {
            return "";
        }
        long clientTime = getClientTime(serverTime);
        long elapsed = System.currentTimeMillis() - clientTime;
        if (elapsed < MINUTE) {
            return "just now";
        }
        if (elapsed < HOUR) {
            return (elapsed / MINUTE) + " min ago";
        }
        if (elapsed < DAY) {
            long hours = elapsed / HOUR;
            return hours == 1 ? "1 hour ago" : hours + " hours ago";
        }
        if (elapsed < 30 * DAY) {
            long days = elapsed / DAY;
            return days == 1 ? "1 day ago" : days + " days ago";
        }
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(clientTime));
    }
}
