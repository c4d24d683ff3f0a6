package com.zalviren.goods.utils;

/**
 * 防止快速点击
 */
public class ClickUtil {
    private static final long MIN_CLICK_DELAY_TIME = 1000;
    private static long lastClickTime;

    /**
     * @return true if this click comes less than one second after the previous one
     */
    public static boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        // All callers share this time, and it updates even on fast clicks, so steady tapping stays
        // blocked.
        boolean isFast = currentTime - lastClickTime < MIN_CLICK_DELAY_TIME;
        lastClickTime = currentTime;
        return isFast;
    }
}
