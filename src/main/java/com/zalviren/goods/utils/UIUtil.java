/*
 * Converts dp to pixels by passing the call on to ViewUtil.dp2px.
 */
package com.zalviren.goods.utils;

import android.content.Context;

public class UIUtil {

    public static int dp2px(Context context, float dpValue) {
        return ViewUtil.dp2px(context, dpValue);
    }
}
