package com.zalviren.goods.utils;

import android.text.TextUtils;

import java.util.Collection;

/**
 * 数据有效性判断
 */
public class ValidateUtils {

    /**
     * @return true if the object is not null
     */
    public static boolean isValidate(Object object) {
        return object != null;
    }

    /**
     * @return true if the text is not null and not empty
     */
    public static boolean isValidate(String text) {
        // TextUtils.isEmpty only checks length, so a string of spaces counts as valid.
        return !TextUtils.isEmpty(text);
    }

    /**
     * @return true if the collection is not null and holds at least one element
     */
    public static boolean isValidate(Collection<?> collection) {
        // A boxed Integer argument picks isValidate(Object), which only checks for null, not for
        // id > 0.
        return collection != null && !collection.isEmpty();
    }

    /**
     * @return true for an id above 0 (0 is "no user")
     */
    public static boolean isValidate(int id) {
        // Negative ids are invalid too.
        return id > 0;
    }
}
