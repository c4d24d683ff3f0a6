/*
 * Stand-in for the Mob SDK's entry point (com.mob.MobSDK), which the ShareSDK sign-in stand-in (cn.sharesdk) runs on:
 * init keeps the application context; see cn.sharesdk.framework.ShareSDK.
 */
package com.mob;

import android.content.Context;

public class MobSDK {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
