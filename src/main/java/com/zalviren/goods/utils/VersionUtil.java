package com.zalviren.goods.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public enum VersionUtil {
    INSTANCE;

    /**
     * 当前版本名 (versionName of the installed package), "" if it can't be read.
     */
    public String getLocalVersionName(Context context) {
        try {
            // versionName can itself be null when the package declares none.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
