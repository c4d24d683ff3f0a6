package com.zalviren.goods.utils;

import android.util.Log;

/**
 * Log output of the app; LogCatUtil and com.example.havi.util.LogUtil are the same class under
 * other names.
 */
public class LogUtil {

    /**
     * A null message is logged as the text "null" instead of being passed to Log as null.
     */
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
