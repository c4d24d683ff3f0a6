/*
 * Static helpers that show, hide, toggle or query the soft keyboard through the system input
 * method service. Each looks the service up from a context or view and returns false on a null
 * argument rather than throwing. The show and hide methods pass on the service's own boolean
 * result, and the Activity overloads act on whichever view currently has focus.
 */
package com.example.havi.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * <pre>
 * 详述：输入法工具类
 * </pre>
 */
@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class InputMethodUtils {

    /**
     * <pre>
     * 详述：切换软键盘显示和隐藏
     * </pre>
     */
    public static void toggleSoftInput(Context mContext){
        if (null!=mContext){
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS means the toggle will not hide a keyboard that was shown with
            // SHOW_FORCED, which is the flag both showSoftInput overloads here use.
            imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
    * <pre>
    * 详述：显示软键盘
     * @return true代表操作成功;false代表操作失败
    * </pre>
    */
    public static boolean  showSoftInput(View view){
        if (null==view){
            return false;
        }else {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_FORCED keeps the keyboard open until it is hidden explicitly, for example by
            // hideSoftInput.
            return imm.showSoftInput(view,InputMethodManager.SHOW_FORCED);
        }
    }

    /**
    * <pre>
    * 详述：当前对应的activity界面有输入框获得焦点则弹出软键盘
     * @return true代表操作成功;false代表操作失败
    * </pre>
    */
    public static boolean showSoftInput(Activity mContext){
        boolean flag=false;
        if (null!=mContext){
            // With no focused view there is nothing to type into, so the method returns false.
            View view = mContext.getCurrentFocus();
            if (null!=view){
                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                flag=imm.showSoftInput(view,InputMethodManager.SHOW_FORCED);
            }
        }
        return flag;
    }

    /**
     * <pre>
     * 详述：隐藏软键盘
     * param：view
     * @return true代表操作成功;false代表操作失败
     * </pre>
     */
    public static boolean hideSoftInput(View view) {
        boolean flag = false;
        if (null != view) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hiding is done by window token, so any view attached to the same window works as the
            // argument.
            flag = imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        return flag;
    }

    /**
    * <pre>
    * 详述：隐藏当前对应的activity界面的软键盘
     * @return true代表操作成功;false代表操作失败
    * </pre>
    */
    public static boolean hideSoftInput(Activity mContext){
        boolean flag=false;
        if (null!=mContext&&null!=mContext.getCurrentFocus()){
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            flag=imm.hideSoftInputFromWindow(mContext.getCurrentFocus().getWindowToken(),0);
        }
        return flag;
    }

    /**
    * <pre>
    * 详述：判断输入法是否激活
     * @return boolean
    * </pre>
    */
    public static boolean isActive(Context mContext){
        boolean flag;
        if (null==mContext){
            flag=false;
        }else {
            InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            // This reports whether some view is currently active for input, which is not the same
            // as the keyboard being on screen.
            flag=inputMethodManager.isActive();
        }
        return flag;
    }
}
