/*
 * Detects the soft keyboard by comparing screen height with the root view's visible window frame
 * on each layout pass, reporting the height once when it opens and once when it closes. One shared
 * instance keeps the counter and last height for every root passed to init.
 */
package com.zalviren.goods.helper;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

import com.zalviren.goods.utils.LogUtil;
import com.zalviren.goods.utils.ViewUtil;

public class KeyboardHelper {
    private int startIndex = 0;
    private int keyboardHeight = 0;
    private static final KeyboardHelper helper = new KeyboardHelper();
    private KeyboardHelper(){
    }
    public static KeyboardHelper getInstance(){
        return helper;
    }
    public void init(final Activity activity, final View rootView, final KeyboardListener listener){
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            //获取当前界面可视部分
            rootView.getWindowVisibleDisplayFrame(r);
            //获取可视部分的高度
            int visdisplayheight = r.height();
            // A gap over 200 px counts as keyboard open, e.g. screen 1920 minus visible 1100 gives
            // 820.
            if (ViewUtil.getScreenHeightPixels(activity) - visdisplayheight > 200) {
                this.startIndex = this.startIndex + 1;
                // Only the first open pass reports, so later relayouts while open don't repeat the
                // callback.
                if (this.startIndex == 1) {
                    keyboardHeight = ViewUtil.getScreenHeightPixels(activity) - visdisplayheight;
                    LogUtil.e("uilog", "键盘弹起了:" + keyboardHeight);
                    listener.onKeyBoardShow(keyboardHeight);
                }
            } else {
                if (startIndex > 0) {
                    LogUtil.e("uilog", "键盘弹隐藏了");
                    listener.onKeyBoardHidden(keyboardHeight);
                }
                // Reset so the next opening is reported again.
                startIndex = 0;
            }
        });
    }

    public interface KeyboardListener{
        void onKeyBoardShow(int keyboardHeight);
        void onKeyBoardHidden(int keyboardHeight);
    }

}
