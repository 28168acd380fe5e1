/*
 * Formats and parses dates with fixed patterns and the China locale, so the text does not change
 * with the device's locale settings. A new SimpleDateFormat is built on each call, so threads
 * never share one of these non-thread-safe formatters. Numeric parts come from Calendar or plain
 * substring arithmetic rather than parsing.
 */
package com.app.redshirt.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the app and the server write them: "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", and
 * "yyyy年MM月" for a month shown to the user.
 */
public class DateUtils {

    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE = "yyyy-MM-dd";
    private static final String CN_MONTH = "yyyy年MM月";

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * Current time in ms, as sent in the signed "timestamp" parameter.
     */
    public static long getTimestampByTime() {
        return System.currentTimeMillis();
    }

    /**
     * Current time in ms as text, used in file names.
     */
    public static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Now as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getCurr() {
        return format(DATE_TIME, new Date());
    }

    /**
     * Today as "yyyy-MM-dd".
     */
    public static String getDay() {
        return format(DATE, new Date());
    }

    /**
     * Day of month of a "yyyy-MM-dd" date (a time may follow), e.g. 5 for "2024-03-05".
     */
    public static int getDay(String dateStr) {
        // Reads characters 8 and 9, so "2024-03-05" gives "05" and then 5; text shorter than ten
        // characters throws.
        return Integer.parseInt(dateStr.substring(8, 10));
    }

    public static int getHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * Current month, 1 to 12.
     */
    public static int getMonth() {
        // Calendar months start at 0, so March is 2, plus 1.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    /**
     * Current month as "yyyy年MM月".
     */
    public static String getCNMonth() {
        return format(CN_MONTH, new Date());
    }

    /**
     * Turns a picked month "yyyy年MM月" into "yyyy-MM" for the server.
     */
    public static String getMonth(String cnMonth) {
        // For example "2024年03月" becomes "2024-03"; text without these characters passes through
        // unchanged.
        return cnMonth.replace("年", "-").replace("月", "");
    }

    /**
     * Minutes from a "yyyy-MM-dd HH:mm:ss" time until now; 0 when the time cannot be read.
     */
    public static long getDifference(String time) {
        try {
            Date date = new SimpleDateFormat(DATE_TIME, Locale.CHINA).parse(time);
            // Integer division truncates toward zero: 90 seconds ago gives 90000 / 60000 = 1, and
            // a time in the future gives zero or a negative count.
            return (System.currentTimeMillis() - date.getTime()) / (60 * 1000);
        } catch (ParseException e) {
            return 0;
        }
    }
}
