/*
 * Reads and writes app settings as strings and booleans in the private SharedPreferences file
 * "goods_settings". The file is taken from the application context on each call.
 */
package com.zalviren.goods.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalviren.goods.base.MainApplication;

/**
 * Key-value settings of the app, kept in one SharedPreferences file of the application context.
 */
public class Settings {
    private static final String PREFERENCES_NAME = "goods_settings";

    private static SharedPreferences getPreferences() {
        return MainApplication.getAppContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static void setString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // this already sees the new value.
        getPreferences().edit().putString(key, value).apply();
    }

    public static void setBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }
}
