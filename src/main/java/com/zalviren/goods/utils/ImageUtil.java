/*
 * Decodes a drawable resource into a Bitmap with BitmapFactory. The result is null when the
 * resource cannot be decoded.
 */
package com.zalviren.goods.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtil {

    /**
     * 资源图片转Bitmap
     */
    public static Bitmap decodeResource(Resources resources, int resId) {
        return BitmapFactory.decodeResource(resources, resId);
    }
}
