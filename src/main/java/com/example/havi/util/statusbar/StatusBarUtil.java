/*
 * Static helpers that change the window's status bar according to API level: letting content draw
 * under it, switching its icon colour, painting it a solid colour, and reading its height. Each
 * branch checks Build.VERSION.SDK_INT, so older systems skip the calls they lack.
 */
package com.example.havi.util.statusbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏工具，App 和聊天模块共用这一个。沉浸式页面先 translucentStatusBar，再把占位 View 的高度设成
 * getStatusBarHeight，内容就不会被状态栏挡住。
 */
public class StatusBarUtil {

    /**
     * 让内容画到状态栏下面。
     *
     * @param transparent true 状态栏完全透明，false 半透明
     * @param fullScreen  true 连导航栏下面也由内容铺满（直播画面）
     */
    public static void translucentStatusBar(Activity activity, boolean transparent, boolean fullScreen) {
        Window window = activity.getWindow();
        // From Lollipop on, the bar is coloured directly; KitKat can only make it translucent, and
        // older versions get no change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // LAYOUT_STABLE together with LAYOUT_FULLSCREEN lays the content out under the bar and
            // keeps the insets steady when the bars show or hide.
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            if (fullScreen) {
                flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            }
            View decorView = window.getDecorView();
            // The new bits are ORed into the current flags, so earlier settings such as the light
            // status bar flag are kept.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | flags);
            // FLAG_TRANSLUCENT_STATUS is cleared and DRAWS_SYSTEM_BAR_BACKGROUNDS is added because
            // setStatusBarColor only takes effect with that pair.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // #33000000 is black with alpha 0x33, that is 51 of 255, about 20 percent opacity.
            window.setStatusBarColor(transparent ? Color.TRANSPARENT : Color.parseColor("#33000000"));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * dark 为 true 时状态栏的图标和文字变成深色（浅色背景的页面用），false 恢复浅色。Android 6.0 以下不支持。
     */
    public static void becomeDrakModel(Activity activity, boolean dark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            int flags = decorView.getSystemUiVisibility();
            if (dark) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                // Clearing only this bit brings back light icons and leaves the other visibility
                // flags untouched.
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(flags);
        }
    }

    /**
     * 状态栏设成 color，lightMode 为 true 时图标用深色（例如白色状态栏）。内容不画到状态栏下面。
     */
    public static void setStatusBarLightMode(Activity activity, int color, boolean lightMode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
        // Runs on every version; below M becomeDrakModel changes nothing, so on Lollipop and
        // Lollipop MR1 only the colour is applied.
        becomeDrakModel(activity, lightMode);
    }

    /**
     * 状态栏高度（px），取系统的 status_bar_height，取不到时为 0。
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
