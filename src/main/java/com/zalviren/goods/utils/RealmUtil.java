package com.zalviren.goods.utils;

import android.content.Context;

/**
 * Called once at start. No code of the app reads or writes a Realm database, so none is opened.
 */
public class RealmUtil {

    /**
     * Empty body: calling it opens nothing and changes no state.
     */
    public static void init(Context context) {
    }
}
