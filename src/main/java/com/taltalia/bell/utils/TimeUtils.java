/*
 * Converts the default zone's standard offset from milliseconds to seconds. For example, UTC+05:30
 * gives 19800000 / 1000 = 19800, and zones west of UTC give negative values.
 */
package com.taltalia.bell.utils;

import java.util.TimeZone;

public class TimeUtils {
    /**
     * The default time zone's offset from UTC in seconds, without daylight time.
     */
    public static long getTimeZoneOffset() {
        return TimeZone.getDefault().getRawOffset() / 1000;
    }
}
