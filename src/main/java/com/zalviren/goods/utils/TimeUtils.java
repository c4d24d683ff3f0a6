/*
 * Turns timestamps into list labels and millisecond spans into countdown text, both in the default
 * locale.
 */
package com.zalviren.goods.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * 列表时间显示: today "HH:mm", yesterday "昨天 HH:mm", this year "MM-dd HH:mm", else
     * "yyyy-MM-dd HH:mm".
     *
     * @param time 毫秒时间戳
     */
    public static String getTimeStr(long time) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Calendar yesterday = Calendar.getInstance();
        // Yesterday is found by going back one day from now, so it also works across a year
        // change. On 1 January, a time on 31 December gets "昨天" before the same-year check is
        // reached.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        String pattern;
        if (isSameDay(now, then)) {
            pattern = "HH:mm";
        } else if (isSameDay(yesterday, then)) {
            pattern = "昨天 HH:mm";
        } else if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            pattern = "MM-dd HH:mm";
        } else {
            pattern = "yyyy-MM-dd HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /**
     * 倒计时显示, e.g. 93784000 ms gives "1天02小时03分04秒"; the day part is left out below one day.
     */
    public static String parseMillisecone(long millisecond) {
        // A negative span is treated as 0 and gives "00小时00分00秒". 3661000 ms gives 3661 s, which
        // is "01小时01分01秒".
        long seconds = Math.max(millisecond, 0) / 1000;
        long days = seconds / (24 * 3600);
        long hours = seconds % (24 * 3600) / 3600;
        long minutes = seconds % 3600 / 60;
        long secs = seconds % 60;
        String hms = String.format(Locale.getDefault(), "%02d小时%02d分%02d秒", hours, minutes, secs);
        return days > 0 ? days + "天" + hms : hms;
    }

    /**
     * Year and day-of-year must both match, so the same date in different years does not count.
     */
    private static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
