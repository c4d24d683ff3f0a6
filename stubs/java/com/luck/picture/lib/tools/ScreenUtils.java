/*
 * Stand-in for PictureSelector 2.x's screen helper (com.luck.picture.lib.tools.ScreenUtils).
 */
package com.luck.picture.lib.tools;

import android.content.Context;

public final class ScreenUtils {
    /** Screen width in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    private ScreenUtils() {
    }
}
