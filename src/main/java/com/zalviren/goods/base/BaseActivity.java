/*
 * Base class for the app's screens, supplying shared lifecycle handling and UI helpers. onCreate
 * adds each instance to MainApplication's activity list and onDestroy removes it; the
 * login-expired and phone-binding dialogs finish every activity on that list before opening their
 * target screen. setCustomDensity rewrites display metrics so dp values scale to a 375×667 design.
 * The isDestory flag, set first in onDestroy, keeps dialogs and countdown timers from acting on a
 * destroyed screen.
 */
package com.zalviren.goods.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalviren.goods.R;
import com.zalviren.goods.helper.UserHelper;
import com.zalviren.goods.module.login.LoginActivity;
import com.zalviren.goods.module.regedit.RegeditActivity;
import com.zalviren.goods.net.NetworkManager;
import com.zalviren.goods.net.interfaces.OnRequestCallBack;
import com.zalviren.goods.utils.InputMethodUtils;
import com.zalviren.goods.utils.LogCatUtil;
import com.zalviren.goods.utils.ToastUtil;

import java.util.Locale;
import java.util.Map;

public abstract class BaseActivity extends AppCompatActivity {
    public String TAG = "腾讯直播";

    /**
     * Set true in onDestroy and never reset; the hint dialog, countdown timer and both prompt
     * dialogs check it.
     */
    public boolean isDestory;
    /*当前软件屏幕尺寸密度*/
    private float sNoncompatDensity;
    /*当前软件字体缩放尺寸*/
    private float sNoncompatScaleDensity;
    /*字体缩放变化的回调，销毁时移除*/
    private ComponentCallbacks densityCallbacks;
    /**
     * Built on the first showProgress call and reused afterwards, together with dialogLayout and
     * loading_tv.
     */
    private ProgressDialog loadingDialog;
    /**
     * Built by the first showHintDialog call; later calls only replace its message and show it
     * again.
     */
    private AlertDialog hintDialog;
    private View dialogLayout;
    private TextView loading_tv;
    /**
     * Shared by the login-expired and phone-binding dialogs, so only one of them can be open at a
     * time; each dialog's dismiss listener clears it.
     */
    private boolean isShowingTokanHint;

    /**
     * Always this activity once onCreate has run, which is why several methods cast it to
     * Activity.
     */
    protected Context mContext;
    private int index = 0;

    /**
     * @param savedInstanceState 对象
     * @see android.app.Activity#onCreate(Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Joins the shared list that the login and bind-phone prompts walk to finish every screen;
        // onDestroy removes it again.
        MainApplication.addActivity(this);
        // Every subclass starts locked to portrait unless it changes the orientation after this
        // call.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mContext = this;
    }

    /**
     * 沉浸状态栏
     */
    public void translucentStatus() {
        // Below API 19 nothing changes. From API 21 only the navigation bar turns translucent and
        // the status bar is painted transparent; on 19 and 20 both bars get the translucent flag.
        // Flags are ORed in, so none are cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                WindowManager.LayoutParams localLayoutParams = window.getAttributes();
                localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION |
                        localLayoutParams.flags);
                window.setAttributes(localLayoutParams);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            } else {
                Window window = getWindow();
                WindowManager.LayoutParams localLayoutParams = window.getAttributes();
                localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | localLayoutParams.flags);
                window.setAttributes(localLayoutParams);
            }
        }
    }

    protected boolean isStatusBar() {
        return true;
    }

    /**
    * <pre>
    * 详述：设置当前软件字体缩放尺寸和屏幕尺寸
    * param：widthOrHeight：高度or宽度（height/width）
    * </pre>
    */
    public void setCustomDensity(final String widthOrHeight) {
        final MainApplication application = MainApplication.getInstance();
        final DisplayMetrics appDisplayMetrics = application.getResources().getDisplayMetrics();
        // These are instance fields, so the current density values are captured, and the
        // font-scale callback registered, on the first call for each activity instance, before the
        // metrics are overwritten below.
        if (sNoncompatDensity == 0) {
            //第一次进入应用，获取当前类型的屏幕density
            sNoncompatDensity = appDisplayMetrics.density;
            LogCatUtil.e("666","sNoncompatDensity:"+sNoncompatDensity);
            sNoncompatScaleDensity = appDisplayMetrics.scaledDensity;
            LogCatUtil.e("666","sNoncompatScaleDensity:"+sNoncompatScaleDensity);
            application.registerComponentCallbacks(densityCallbacks = new ComponentCallbacks() {
                @Override
                public void onConfigurationChanged(Configuration newConfig) {
                    if (null != newConfig && newConfig.fontScale > 0) {
                        // Keeps font scaling in step with system font-size changes; the callback
                        // is added to the application and removed in onDestroy.
                        sNoncompatScaleDensity = application.getResources().getDisplayMetrics().scaledDensity;//将当前界面的字体缩放比作为默认字体缩放比
                    }

                }
                @Override
                public void onLowMemory() {
                }
            });
        }
        // Width mode maps 375 design units across the screen, and "height" maps 667 down it. Any
        // other string, null included, falls back to width.
        float designSize = 375.0f;//设计稿标准宽
        float devicePixels = appDisplayMetrics.widthPixels;//当前设备像素宽
        if ("height".equals(widthOrHeight)) {
            designSize = 667.0f;
            devicePixels = appDisplayMetrics.heightPixels;
        }

        // Example: 1080 px wide / 375 = 2.88, rounded to two places, so one dp becomes 2.88 px.
        // Formatted in Locale.US, so the decimal separator is the point parseFloat reads.
        float new_density = Float.parseFloat(String.format(Locale.US, "%.2f", (devicePixels * 1.0f / designSize)));
        LogCatUtil.e("666","targetDensity:"+new_density);
        // Keeps the font-scale ratio. With captured density 3.0 and scaledDensity 3.3, a new
        // density of 2.88 gives 2.88 × 1.1 = 3.168.
        float targetScaleDensity = new_density * (sNoncompatScaleDensity * 1.0f / sNoncompatDensity);
        LogCatUtil.e("666","targetScaleDensity:"+targetScaleDensity);
        // DENSITY_DEFAULT is 160, so 2.88 gives 460.8, which is truncated to 460.
        int targetDensityDpi = (int) (DisplayMetrics.DENSITY_DEFAULT * new_density);

        // Both the application's and this activity's metrics are set, because the two Resources
        // objects can hold separate DisplayMetrics.
        appDisplayMetrics.density = new_density;
        appDisplayMetrics.scaledDensity = targetScaleDensity;
        appDisplayMetrics.densityDpi = targetDensityDpi;

        DisplayMetrics activityDisplayMetrics = getResources().getDisplayMetrics();
        activityDisplayMetrics.density = new_density;
        activityDisplayMetrics.scaledDensity = targetScaleDensity;
        activityDisplayMetrics.densityDpi = targetDensityDpi;
    }

    /**
     * 类似findViewById()方法
     *
     * @param resId
     * @return
     */
    @SuppressWarnings("hiding")
    protected <T extends View> T $(int resId) {
        // The cast is unchecked, so a wrong type parameter fails with a ClassCastException where
        // the result is assigned, not here.
        return (T) super.findViewById(resId);
    }

    /**
     * 类似findViewById()方法
     *
     * @param resId
     * @return
     */
    @SuppressWarnings("hiding")
    public <T extends View> T $(int resId, View mContentView) {
        // Searches inside the given view instead of the activity's content, and throws rather than
        // returning null when that view is null.
        if (mContentView == null)
            throw new IllegalStateException("Content view not yet created");
        return (T) mContentView.findViewById(resId);
    }


    /**
     * 是否按高度适配界面
     *
     * @return
     */
    public boolean isAdaptUiByHeight() {
        return true;//默认为true
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Hides the keyboard of whichever view has focus, so it does not stay up once the screen
        // is no longer visible; with no focused view nothing happens.
        InputMethodUtils.hideSoftInput(this);
    }

    /**
     * onDestroy
     *
     * @see Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // The flag is set first, so timer ticks and dialog calls that arrive during teardown
        // already see the screen as gone.
        isDestory = true;
        hideProgress();
        if (hintDialog != null && hintDialog.isShowing()) {
            hintDialog.dismiss();
        }
        MainApplication.removeActivity(this);
        // Only set when setCustomDensity registered a callback. That callback reads this
        // activity's fields, so unregistering it stops the application from holding this activity.
        if (densityCallbacks != null) {
            MainApplication.getInstance().unregisterComponentCallbacks(densityCallbacks);
        }
        super.onDestroy();
        System.gc();
    }

    public void startActivity(Class<?> clz) {
        startActivity(new Intent(getApplicationContext(), clz));

    }

    public void startActivityForResult(Class<?> clz, int requestCode) {
        startActivityForResult(new Intent(getApplicationContext(), clz), requestCode);
    }

    public void startActivity(Class<?> clz, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(this, clz);
        if (bundle != null)
            intent.putExtras(bundle);
        startActivity(intent);
    }



    public void showToast(String msg) {
        ToastUtil.showToast(mContext, msg);
    }

    /**
     * 调试用，以Toast显示信息
     *
     * @param msg
     */
    public void logE(String msg) {
        ToastUtil.showToast(mContext, msg);
    }

    public void showProgress(String msg) {
        showProgress(msg, true);
    }

    public void showProgress() {
        showProgress("请稍候...", true);
    }

    public void showProgress(boolean canBackPress) {
        showProgress("请稍候...", canBackPress);
    }

    public void showProgress(String msg, boolean canBackPress) {
        // The dialog is built only once, so canBackPress from the first call fixes whether back
        // cancels it; later calls change only the text.
        if (loadingDialog == null) {
            dialogLayout = LayoutInflater.from(this).inflate(R.layout.layout_view_loading, null);
            loading_tv = (TextView) dialogLayout.findViewById(R.id.loading_tv);
            loadingDialog = new ProgressDialog(this, R.style.transparent_dialog_theme);
            loadingDialog.setCancelable(canBackPress);
            loadingDialog.setCanceledOnTouchOutside(false);
            // Shown before setContentView because the dialog installs its own content when it is
            // first shown, which would replace the custom layout.
            loadingDialog.show();
            loadingDialog.setContentView(dialogLayout);
            // Subclasses override onLoadingDismiss to react to any dismissal, whether it comes
            // from hideProgress or a back press.
            loadingDialog.setOnDismissListener(dialog -> {
                onLoadingDismiss();
            });
        }
        loading_tv.setText(msg);
        // On the first call the dialog is already showing, so this only shows again a dialog
        // dismissed earlier, and never while the activity is finishing.
        if (getBaseContext() != null && !loadingDialog.isShowing() && !(((Activity) mContext).isFinishing())) {
            loadingDialog.show();
        }
    }

    public void onLoadingDismiss() {

    }

    public void hideProgress() {
        if (loadingDialog != null && loadingDialog.isShowing() && !(((Activity) mContext).isFinishing())) {
            loadingDialog.dismiss();
        }
    }


    public void showHintDialog(String message) {
        if (!isDestory) {
            // builder.show() creates the dialog, shows it and returns it, so later calls reuse
            // that same instance with a new message.
            if (hintDialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(message);
                builder.setPositiveButton("确定", null);
                hintDialog = builder.show();
            } else {
                hintDialog.setMessage(message);
                if (!((Activity) mContext).isFinishing() && !hintDialog.isShowing()) {
                    hintDialog.show();
                }
            }
        }
    }

    /**
     * 发送验证码后的倒计时时间
     *
     * @param seconds 倒计时秒数
     */
    public void countDownReSend(final TextView textView, long seconds) {
        if (textView != null) {
            showToast("验证码发送成功，请注意查收");
            // Stores the current text colors in the view's tag, replacing any earlier tag, and
            // disables the view until the countdown ends.
            textView.setTag(textView.getTextColors());
            textView.setEnabled(false);
            // Ticks every second for that many seconds; the displayed count is truncated, so the
            // first tick may show one less than seconds.
            new CountDownTimer(1000L * seconds, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (isDestory) {
                        this.cancel();
                    } else {
                        textView.setText((millisUntilFinished / 1000L) + "秒倒计时");
                    }
                }

                @Override
                public void onFinish() {
                    // Re-enables the view so a new code can be requested; on a destroyed screen
                    // the view is left as it is.
                    if (!isDestory) {
                        textView.setText("重新获取");
                        textView.setEnabled(true);
                        textView.setSelected(false);
                    }
                }
            }.start();
        }
    }

    /**
     * 显示登录失效提示框
     */
    public void showTokenInvalidHintDialog() {
        if (!isShowingTokanHint && !isDestory && mContext != null) {
            isShowingTokanHint = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("提示");
            builder.setMessage("您的登录凭证已失效，请重新登录！");
            builder.setCancelable(false);
            builder.setOnDismissListener(dialog -> isShowingTokanHint = false);
            // With an empty label, the dialog shows no negative button.
            builder.setNegativeButton("", (dialog, which) -> {

            });
            builder.setPositiveButton("登录", (dialog, which) -> {
                // Every registered activity is finished, and one login screen is started.
                for (int i = 0; i < MainApplication.activitys.size(); i++) {
                    MainApplication.activitys.get(i).finish();
                }
                // This activity is also on the list and has been told to finish, but it can still
                // start the login screen.
                startActivity(LoginActivity.class);
            });
            builder.show();
        }
    }

    /**
     * 显示绑定手机提示框
     */
    public void showBindPhoneDialog() {
        if (!isShowingTokanHint && !isDestory && mContext != null) {
            isShowingTokanHint = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("提示");
            builder.setMessage("您的当前未绑定手机，请前往绑定！");
            builder.setCancelable(false);
            builder.setOnDismissListener(dialog -> isShowingTokanHint = false);
            builder.setNegativeButton("", (dialog, which) -> {

            });
            builder.setPositiveButton("前往绑定", (dialog, which) -> {
                // Like the login loop above: every registered activity is finished, and one
                // registration screen is started.
                for (int i = 0; i < MainApplication.activitys.size(); i++) {
                    MainApplication.activitys.get(i).finish();
                }
                Intent intent = new Intent(mContext, RegeditActivity.class);
                intent.putExtra("type", 2);
                // userId is added only when the current user has a non-empty id; type 2 is passed
                // every time.
                if(!TextUtils.isEmpty(UserHelper.getUser().getId())) {
                    intent.putExtra("userId", String.valueOf(UserHelper.getUser().getId()));
                }
                startActivity(intent);
            });
            builder.show();
        }
    }

    /**
     * 默认网络请求
     *
     * @param api      网络请求的api
     * @param params   网络请求所需参数
     * @param callBack 网络请求回调结果
     */
    public void post(String api, Map<String, String> params, final OnRequestCallBack callBack) {
        // Hands the request straight to the shared NetworkManager, so results arrive only through
        // callBack.
        NetworkManager.INSTANCE.post(api,params,callBack);
    }

}
