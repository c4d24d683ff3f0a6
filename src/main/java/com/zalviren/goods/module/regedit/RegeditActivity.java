/*
 * Runs a phone sign-up screen that also handles phone binding. initView reads the launch extras
 * "type" and "userId", and these choose the title and the fields each request sends. Tapping the
 * code label checks the phone number and posts a send-code request. On success it sets isVerf and
 * starts a one-second countdown on the label. The submit button checks the form, requires isVerf,
 * and posts the registration. A successful registration stores the token and account info through
 * Settings and UserHelper, opens MainActivity and finishes this screen.
 */
package com.zalviren.goods.module.regedit;

import android.os.Build;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zalviren.goods.R;
import com.zalviren.goods.base.AppBaseActivity;
import com.zalviren.goods.helper.UserHelper;
import com.zalviren.goods.module.login.bean.LoginInfoBean;
import com.zalviren.goods.module.main.MainActivity;
import com.zalviren.goods.net.NetworkManager;
import com.zalviren.goods.net.interfaces.OnRequestCallBack;
import com.zalviren.goods.utils.ClickUtil;
import com.zalviren.goods.utils.GsonUtils;
import com.zalviren.goods.utils.LogCatUtil;
import com.zalviren.goods.utils.Settings;
import com.example.havi.helper.GlideHelper;
import com.zalviren.goods.widget.TitleBarLayout;

import com.example.havi.util.statusbar.StatusBarUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RegeditActivity extends AppBaseActivity {
    @BindView(R.id.phone_et)
    EditText phoneEt;
    @BindView(R.id.account_et)
    EditText accountEt;
    @BindView(R.id.tv_verocode)
    TextView tvVerocode;
    @BindView(R.id.pwd_et)
    EditText pwdEt;
    @BindView(R.id.iv_hide_pwd)
    ImageView ivHidePwd;
    @BindView(R.id.ll_hide_pwd)
    LinearLayout ll_hide_pwd;
    @BindView(R.id.pwd_vefery_et)
    EditText pwdVeferyEt;
    @BindView(R.id.iv_hide_pwd_verfy)
    ImageView iv_hide_pwd_verfy;
    @BindView(R.id.ll_hide_pwd_verfy)
    LinearLayout ll_hide_pwd_verfy;
    @BindView(R.id.vv_status)
    View vv_status;
    @BindView(R.id.title_bar_layout)
    TitleBarLayout title_bar_layout;
    @BindView(R.id.login_btn)
    Button loginBtn;
    @BindView(R.id.tv_pwd)
    TextView tvPwd;
    @BindView(R.id.tv_pwd2)
    TextView tvPwd2;
    /**
     * Seconds left in the send-code countdown. It is reset to 60 on each successful send and
     * decremented once per Timer tick.
     */
    private int time = 60;
    /**
     * Non-null only while a countdown runs. It is set back to null when the countdown reaches 0,
     * so the next send builds a fresh Timer.
     */
    private Timer timer;
    /**
     * Serves both as the JSON key read from the registration response and as the Settings key the
     * token is stored under.
     */
    private String TOKEN = "token";
    /**
     * isCheck and isCheckVerf record whether the password and confirmation fields currently show
     * plain text. Both start false, meaning hidden.
     */
    private boolean isCheck = false;
    private boolean isCheckVerf = false;
    /**
     * Set true when the send-code request succeeds and false when it fails. regedit refuses to
     * submit until it is true.
     */
    private boolean isVerf = false;
    /**
     * Launch extra, read in initView. A value of 1 sends entrance "1" with the code request. A
     * value of 2 switches to binding: title, entrance "3", the bindPhone flag and an optional
     * userId. When absent it is -1, which sends no entrance and registers normally.
     */
    private int type;
    private String userId;

    @Override
    protected int getLayoutId() {
        return R.layout.actvitiy_regedit;
    }

    @Override
    public void initView() {
        super.initView();
        // Makes the status bar translucent with dark icons. vv_status is shown as a spacer under
        // that bar only above KitKat and hidden otherwise.
        StatusBarUtil.translucentStatusBar(this, true, false);
        StatusBarUtil.becomeDrakModel(this, true);
        //沉浸状态栏
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            vv_status.setVisibility(View.VISIBLE);
        } else {
            vv_status.setVisibility(View.GONE);
        }

        type = getIntent().getIntExtra("type", -1);
        userId = getIntent().getStringExtra("userId");
        if (type == 2) {
            title_bar_layout.setTitle("绑定手机号");
        } else {
            title_bar_layout.setTitle("注册");
        }


        // The submit label and both password captions are assigned here on every launch, the same
        // for registration and binding.
        loginBtn.setText("登录");
        tvPwd.setText("密码设置");
        tvPwd2.setText("确认密码");

    }

    /**
     * One handler for every bound view. Taps on the four input fields only pass through
     * ClickUtil.isFastClick and do nothing more. The real work is done by the two eye toggles, the
     * code label and the submit button.
     */
    @OnClick({R.id.login_btn, R.id.ll_hide_pwd, R.id.account_et, R.id.tv_verocode, R.id.ll_hide_pwd_verfy, R.id.pwd_et, R.id.phone_et, R.id.pwd_vefery_et})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.phone_et: {
                if (ClickUtil.isFastClick()) {
                    return;
                }
                break;
            }
            case R.id.tv_verocode://获取验证码
                veriftCode();
                break;
            case R.id.account_et:
                if (ClickUtil.isFastClick()) {
                    return;
                }
                break;
            case R.id.pwd_et: {
                if (ClickUtil.isFastClick()) {
                    return;
                }
                break;
            }
            case R.id.pwd_vefery_et: {
                if (ClickUtil.isFastClick()) {
                    return;
                }
                break;
            }
            case R.id.ll_hide_pwd: {//密码显示隐藏
                // Each tap flips isCheck, replaces the field's whole input type, and swaps the
                // icon so the icon always matches the current visibility.
                if (isCheck) {
                    isCheck = false;
                    pwdEt.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    GlideHelper.INSTANCE.loadImage(ivHidePwd, com.zalviren.goods.R.mipmap.login_hide_pwd);
                } else {
                    isCheck = true;
                    pwdEt.setInputType(InputType
                            .TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    GlideHelper.INSTANCE.loadImage(ivHidePwd, com.zalviren.goods.R.mipmap.login_show_pwd);
                }
                String pwd = pwdEt.getText().toString();
                // 切换后将EditText光标置于末尾
                // Places the cursor after the last character, e.g. at index 6 for a six-character
                // password.
                pwdEt.setSelection(pwd.length());
                break;
            }
            case R.id.ll_hide_pwd_verfy:
                // Same toggle as the first password field, tracked separately by isCheckVerf so
                // the two fields can differ.
                if (isCheckVerf) {
                    isCheckVerf = false;
                    pwdVeferyEt.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    GlideHelper.INSTANCE.loadImage(iv_hide_pwd_verfy, com.zalviren.goods.R.mipmap.login_hide_pwd);
                } else {
                    isCheckVerf = true;
                    pwdVeferyEt.setInputType(InputType
                            .TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    GlideHelper.INSTANCE.loadImage(iv_hide_pwd_verfy, com.zalviren.goods.R.mipmap.login_show_pwd);
                }
                String pwdVefery = pwdVeferyEt.getText().toString();
                // 切换后将EditText光标置于末尾
                // Same cursor reset as for the first password field, applied to the confirmation
                // field.
                pwdVeferyEt.setSelection(pwdVefery.length());

                break;
            case R.id.login_btn://注册
                regedit();
                break;
        }
    }

    private void veriftCode() {
        // Length is the only format check: 10 characters are rejected, while 11 or more pass
        // unchanged.
        String phone = phoneEt.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号");
            return;
        }
        if (phone.length() < 11) {
            showToast("请输入正确的手机号");
            return;
        }
        Map<String, String> map = new HashMap<>();

        map.put("phone", phone);
        // entrance tells the request which flow the code is for. When type is neither 1 nor 2, the
        // key is left out entirely.
        if (type == 1) {
            //1注册
            map.put("entrance", "1");
        } else if (type == 2) {
            //3绑定手机号
            map.put("entrance", "3");
        }
        NetworkManager.INSTANCE.post("https://shop-app.example/app/api/account/sendVerifyCode", map, new OnRequestCallBack() {
            @Override
            public void onOk(int code, String response, String msg) {
                LogCatUtil.e("TAG", "验证码返回的数据:" + response);
                isVerf = true;
                try {
                    // A new Timer is made on every successful send, and the button is disabled at
                    // once so a second send cannot start while a countdown runs; a countdown already
                    // running (two sends tapped before the first reply) is cancelled first.
                    if (timer != null) {
                        timer.cancel();
                    }
                    timer = new Timer();
                    time = 60;
                    tvVerocode.setEnabled(false);
                    showToast("验证码已发送，请查收");

                    // Fires at once and then every 1000 ms on the Timer's own thread, so each
                    // label change is posted through runOnUiThread. Starting from 60, the 60th
                    // tick brings time to 0. That tick cancels the Timer, restores the idle text
                    // and re-enables the label.
                    timer.schedule(new TimerTask() {
                        public void run() {
                            runOnUiThread(() -> {
                                tvVerocode.setText("重新发送" + time + "s");
                            });
                            LogCatUtil.e("TAG", "time:" + time);
                            time--;
                            if (time <= 0) {
                                // Cancelling from inside run stops any further ticks. Nulling the
                                // field lets the next successful send start cleanly.
                                if (timer != null) {
                                    timer.cancel();
                                    timer = null;
                                }
                                runOnUiThread(() -> {
                                    tvVerocode.setText("获取验证码");
                                    tvVerocode.setEnabled(true);
                                });
                            }
                        }
                    }, 0, 1000);
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // A failed send clears isVerf, so an earlier successful send no longer lets
                // regedit submit.
                isVerf = false;
                showToast(errorMessage);
            }
        });
    }

    /*
     * 注册*/
    private void regedit() {
        // Same phone checks as veriftCode, repeated because the field can still be edited after
        // the code was sent.
        String phone = phoneEt.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号");
            return;
        }
        if (phone.length() < 11) {
            showToast("请输入正确的手机号");
            return;
        }
        String code = accountEt.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            showToast("验证码不能为空");
            return;
        }
        // The entered code is not compared locally. isVerf only shows that a send succeeded, and
        // the code itself goes out as verifyCode.
        if (!isVerf) {
            showToast("验证码验证错误，请重新验证");
            return;
        }

        String lastPwd = pwdEt.getText().toString().trim();
        String comfirmPwd = pwdVeferyEt.getText().toString().trim();

        // Both values are trimmed first. This rejects only when both are blank. If just one is
        // blank, the equality check below rejects it instead, e.g. "" against "abc".
        if (TextUtils.isEmpty(lastPwd) && TextUtils.isEmpty(comfirmPwd)) {
            showToast("密码不能为空");
            return;
        }
        if (!comfirmPwd.equals(lastPwd)) {
            showToast("两次输入密码不一致");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("password", lastPwd);
        map.put("comfirmPwd", comfirmPwd);
        map.put("verifyCode", code);
        // Binding requests add the bindPhone flag, plus userId only when the launch supplied a
        // non-empty one.
        if (type == 2) {
            map.put("flag", "bindPhone");
            if(!TextUtils.isEmpty(userId)){
                map.put("userId", userId);
            }
        }

        // The progress indicator shown here is hidden again in both callbacks.
        showProgress();
        NetworkManager.INSTANCE.post("https://shop-app.example/app/api/account/register", map, new OnRequestCallBack() {

            @Override
            public void onOk(int code, String response, String msg) {
                hideProgress();
                // 响应中含token，不写入日志
                LogCatUtil.e("注册", "注册Response received");
                // The token is read under the same key it is stored with, then also handed to
                // UserHelper.
                String token = GsonUtils.getStringFromJSON(response, TOKEN);
                Settings.setString(TOKEN, token);
                UserHelper.saveUrlEncodeWithToken(token);
                // The accountInfo object is pulled out as JSON, parsed into a LoginInfoBean and
                // saved as the current user.
                String json = GsonUtils.getStringFromJSON(response, "accountInfo");
                LoginInfoBean userInfoBean = GsonUtils.jsonToBean(json, LoginInfoBean.class);
                UserHelper.saveCurrentUserInfo(userInfoBean);
                // Settings flags for first login, and bindPhone when binding, are written before
                // MainActivity starts. isLogin is written after startActivity but before finish.
                Settings.setString("isFirstLogin", "1");
                if(type==2){
                    Settings.setString("bindPhone", "1");
                }
                showToast("注册成功");
                startActivity(MainActivity.class);
                Settings.setString("isLogin", "isLogin");

                finish();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                hideProgress();
                showToast(errorMessage);
            }
        });
    }


}
