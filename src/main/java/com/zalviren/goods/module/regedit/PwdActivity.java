/*
 * Resets a password using the registration layout, relabelled in initView. The user can toggle
 * visibility of the two password fields, request an SMS code for a phone number, and submit phone,
 * code and both passwords; onViewClicked dispatches all four clicks by view id. A successful code
 * request starts a one-second Timer that counts time down from 60 with the code button disabled. A
 * successful update opens LoginActivity and finishes this screen.
 */
package com.zalviren.goods.module.regedit;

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
import com.zalviren.goods.module.login.LoginActivity;
import com.zalviren.goods.net.NetworkManager;
import com.zalviren.goods.net.interfaces.OnRequestCallBack;
import com.zalviren.goods.utils.LogCatUtil;
import com.example.havi.helper.GlideHelper;
import com.zalviren.goods.widget.TitleBarLayout;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PwdActivity extends AppBaseActivity {
    @BindView(R.id.login_btn)
    Button loginBtn;
    @BindView(R.id.ll_hide_pwd_verfy)
    LinearLayout ll_hide_pwd_verfy;
    @BindView(R.id.ll_hide_pwd)
    LinearLayout ll_hide_pwd;
    @BindView(R.id.iv_hide_pwd_verfy)
    ImageView iv_hide_pwd_verfy;
    @BindView(R.id.title_bar_layout)
    TitleBarLayout title_bar_layout;
    @BindView(R.id.phone_et)
    EditText phoneEt;
    @BindView(R.id.account_et)
    EditText accountEt;
    @BindView(R.id.pwd_et)
    EditText pwdEt;
    @BindView(R.id.iv_hide_pwd)
    ImageView ivHidePwd;
    @BindView(R.id.pwd_vefery_et)
    EditText pwdVeferyEt;
    @BindView(R.id.tv_verocode)
    TextView tvVerocode;
    @BindView(R.id.tv_pwd)
    TextView tvPwd;
    @BindView(R.id.tv_pwd2)
    TextView tvPwd2;
    /**
     * Seconds left on the resend countdown; the Timer thread decrements it and each successful
     * send resets it to 60.
     */
    private int time = 60;
    /**
     * Holds the running countdown so that a new send can cancel it and the last tick can clear it.
     */
    private Timer timer;
    /**
     * True while the first password field shows plain text; isCheckVerf plays the same role for
     * the confirmation field.
     */
    private boolean isCheck = false;
    private boolean isCheckVerf = false;

    @Override
    protected int getLayoutId() {
        return R.layout.actvitiy_regedit;
    }

    @Override
    public void initView() {
        super.initView();
        title_bar_layout.setTitle("修改密码");
        loginBtn.setText("确定");
        tvPwd.setText("密码");
        tvPwd2.setText("确认密码");
    }

    @OnClick({R.id.ll_hide_pwd, R.id.login_btn, R.id.tv_verocode,R.id.ll_hide_pwd_verfy})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_hide_pwd:
                // Each tap flips the flag and swaps both the input type and the eye icon, so the
                // flag, field and icon stay in step.
                if (isCheck) {
                    isCheck = false;
                    pwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    GlideHelper.INSTANCE.loadImage(ivHidePwd, R.mipmap.login_hide_pwd);
                } else {
                    isCheck = true;
                    pwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    GlideHelper.INSTANCE.loadImage(ivHidePwd, R.mipmap.login_show_pwd);
                }
                // Puts the cursor after the last character once the input type has changed.
                String pwd = pwdEt.getText().toString();
                pwdEt.setSelection(pwd.length());
                break;
            case R.id.login_btn:
                regedit();
                break;
            case R.id.tv_verocode:
                veriftCode();
                break;
            case R.id.ll_hide_pwd_verfy:
                if (isCheckVerf) {
                    isCheckVerf = false;
                    pwdVeferyEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    GlideHelper.INSTANCE.loadImage(iv_hide_pwd_verfy, R.mipmap.login_hide_pwd);
                } else {
                    isCheckVerf = true;
                    pwdVeferyEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    GlideHelper.INSTANCE.loadImage(iv_hide_pwd_verfy, R.mipmap.login_show_pwd);
                }
                String verfyPwd = pwdVeferyEt.getText().toString();
                pwdVeferyEt.setSelection(verfyPwd.length());
                break;

        }
    }

    /**
     * 获取验证码
     */
    private void veriftCode() {
        String phone = phoneEt.getText().toString();
        // Only a minimum length of 11 is checked, so longer input or non-digit text still goes to
        // the server.
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号");
            return;
        } else if (phone.length() < 11) {
            showToast("请输入正确的手机号");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("entrance", "2");
        NetworkManager.INSTANCE.post("https://backend.example/app/api/account/sendVerifyCode", map, new OnRequestCallBack() {
            @Override
            public void onOk(int code, String response, String msg) {
                LogCatUtil.e("TAG", "验证码返回的数据:" + response);
                try {
                    // The countdown starts only after the server accepts the request, so a failed
                    // send leaves the button enabled. A countdown already running (two sends tapped
                    // before the first reply) is cancelled first.
                    if (timer != null) {
                        timer.cancel();
                    }
                    timer = new Timer();
                    time = 60;
                    tvVerocode.setEnabled(false);
                    showToast("验证码已发送，请查收");
                    // Runs at once and then every 1000 ms on the Timer's background thread, so
                    // TextView changes are posted through runOnUiThread. Trace: the first tick
                    // shows 60s and leaves time at 59; the 60th tick shows 1s, brings time to 0,
                    // cancels the timer and restores the button text and enabled state.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(() ->
                                    tvVerocode.setText("重新发送" + time + "s")

                            );
                            LogCatUtil.e("TAG", "time:" + time);
                            time--;
                            if (time <= 0) {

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
                // On failure no countdown starts and the button stays enabled, so the user can ask
                // for a code again straight away.
                showToast(errorMessage);
            }
        });
    }


    private void regedit() {
        String phone = phoneEt.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号");
            return;
        } else if (phone.length() < 11) {
            showToast("请输入正确的手机号");
            return;
        }
        // On this screen the field bound as accountEt holds the verification code.
        String code = accountEt.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            showToast("验证码不能为空");
            return;
        }
        String lastPwd = pwdEt.getText().toString().trim();
        String comfirmPwd = pwdVeferyEt.getText().toString().trim();
        // Only the case where both are empty is rejected here; if just one is empty the mismatch
        // check below catches it, e.g. "" and "abc" differ and give the mismatch toast. Both
        // values are trimmed, so " abc" and "abc " count as equal.
        if (TextUtils.isEmpty(lastPwd) && TextUtils.isEmpty(comfirmPwd)) {
            showToast("密码不能为空");
            return;
        }
        if (!comfirmPwd.equals(lastPwd)) {
            showToast("两次输入密码不一致");
            return;
        }
        // The progress indicator is hidden in both callbacks, so each reply closes it.
        showProgress();
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("newpassword", lastPwd);
        map.put("comfirmPwd", comfirmPwd);
        map.put("verifyCode", code);
        NetworkManager.INSTANCE.post("https://backend.example/app/api/account/updatePwd", map, new OnRequestCallBack() {
            @Override
            public void onOk(int code, String response, String msg) {
                hideProgress();
                LogCatUtil.e("注册", "注册Response:" + response);
                showToast("修改成功");
                // Finishing after starting LoginActivity removes this screen from the back stack.
                startActivity(LoginActivity.class);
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
