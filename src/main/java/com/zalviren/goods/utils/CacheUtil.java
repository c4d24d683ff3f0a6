/*
 * Reports and clears the app's internal and external cache folders. getCacheSize adds the byte
 * counts of both folders and turns the sum into text with a unit. cleanAllCache empties both
 * folders but keeps the folders themselves.
 */
package com.zalviren.goods.utils;

import android.content.Context;

import com.zalviren.goods.widget.FileSizeUtil;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存: the app's internal and external cache folders.
 */
public class CacheUtil {

    /**
     * @return the size of both cache folders, e.g. "0K", "512.00KB", "1.25MB"
     */
    public static String getCacheSize(Context context) {
        // Both folders are counted in bytes before formatting. The external one may be null when
        // external storage is unavailable.
        long size = FileSizeUtil.getSize(context.getCacheDir()) + FileSizeUtil.getSize(context.getExternalCacheDir());
        return getFormatSize(size);
    }

    /**
     * 清除缓存: deletes everything inside both cache folders.
     */
    public static void cleanAllCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    /**
     * A null or non-directory path is skipped. Each child is emptied before it is deleted, because
     * a directory can only be deleted once it is empty.
     */
    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteContents(child);
                child.delete();
            }
        }
    }

    private static String getFormatSize(long size) {
        // Each unit is tried in turn. For example, 1310720 bytes is 1280 KB, which is not below
        // 1024 KB, so it becomes 1.25 MB and "1.25MB". Anything under 1024 bytes gives "0K".
        double kiloByte = size / 1024d;
        if (kiloByte < 1) {
            return "0K";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return round(kiloByte) + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return round(megaByte) + "MB";
        }
        return round(gigaByte) + "GB";
    }

    private static String round(double value) {
        // Rounds half up to exactly two places, so 512 gives "512.00".
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }
}
