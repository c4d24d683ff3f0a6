/*
 * Formats a millisecond timestamp with the given pattern in the device's default locale and time
 * zone, using a new SimpleDateFormat on each call.
 */
package com.zalviren.goods.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtils {

    /**
     * @param time    毫秒时间戳
     * @param pattern e.g. "HH:mm"
     */
    public static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
