/*
 * Converts between millisecond timestamps and text through SimpleDateFormat, with one default
 * pattern.
 */
package com.mibelix.treatment.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间工具；时间均为毫秒时间戳
 */
public class DateUtils {
    /**
     * Minute precision: seconds and milliseconds are dropped when formatting.
     */
    private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm";

    public static String formatDate(long millis, SimpleDateFormat format) {
        return format.format(new Date(millis));
    }

    public static String formatDate(long millis) {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe; it uses the
        // device's default time zone and locale.
        return formatDate(millis, new SimpleDateFormat(DEFAULT_PATTERN));
    }

    public static Date toDate(long millis) {
        return new Date(millis);
    }

    /**
     * Returns -1 when the text does not match the format.
     */
    public static long string2Millis(String time, SimpleDateFormat format) {
        try {
            // parse reads from the start and ignores trailing text, so with the default pattern a
            // text that ends in seconds still parses, to the minute.
            return format.parse(time).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }
}
