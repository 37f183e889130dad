package com.pn.sdk.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as milliseconds since 1970-01-01 00:00:00 GMT.
 */
public class DateUtil {

    public static long dateToLong(Date date) {
        return date.getTime();
    }

    /**
     * Parses the text in the given pattern (e.g. "yyyy-MM-dd HH:mm:ss") in the device's time zone.
     */
    public static long stringToLong(String strTime, String formatType) throws ParseException {
        Date date = new SimpleDateFormat(formatType, Locale.US).parse(strTime);
        return dateToLong(date);
    }
}
