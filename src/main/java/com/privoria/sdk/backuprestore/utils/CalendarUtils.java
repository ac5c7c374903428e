package com.privoria.sdk.backuprestore.utils;

import java.util.Calendar;

public class CalendarUtils {

    /**
     * @return the time, in milliseconds, that lies the given years and months before dateMillis
     */
    public static long getStartTime(long dateMillis, int years, int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateMillis);
        // Years come off before months. Calendar.add clamps the day to the length of the target
        // month, so one month back from a 31st lands on that month's last day.
        calendar.add(Calendar.YEAR, -years);
        calendar.add(Calendar.MONTH, -months);
        return calendar.getTimeInMillis();
    }

    public static String decode(String value) {
        return value;
    }

    public static String decodeString(String value) {
        return value;
    }
}
