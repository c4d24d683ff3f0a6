package com.zalviren.goods.widget;

import java.io.File;
import java.math.BigDecimal;

/**
 * 文件大小
 */
public class FileSizeUtil {
    public static final int SIZETYPE_B = 1;
    public static final int SIZETYPE_KB = 2;
    public static final int SIZETYPE_MB = 3;
    public static final int SIZETYPE_GB = 4;

    /**
     * Size of a file, or of everything in a folder, in the unit sizeType (SIZETYPE_B .. SIZETYPE_GB),
     * rounded to two decimals; 0 if the path does not exist.
     */
    public static double getFileOrFilesSize(String filePath, int sizeType) {
        // filePath must not be null, since new File(null) throws NullPointerException.
        long size = getSize(new File(filePath));
        double value;
        switch (sizeType) {
            case SIZETYPE_KB:
                value = size / 1024d;
                break;
            case SIZETYPE_MB:
                value = size / (1024d * 1024);
                break;
            case SIZETYPE_GB:
                value = size / (1024d * 1024 * 1024);
                break;
            // Any other sizeType, SIZETYPE_B included, returns bytes.
            default:
                value = size;
                break;
        }
        // Rounds half up to two decimals: 1536 bytes as SIZETYPE_KB gives 1.5, and 1000 bytes
        // gives 0.98.
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /** The bytes of a file, or of all the files in a folder; 0 for none. */
    public static long getSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null for a folder that can't be read; it then adds 0.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Sizes of subfolders are added recursively.
                size += getSize(child);
            }
        }
        return size;
    }
}
