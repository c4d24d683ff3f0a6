/*
 * Runs a login screen that signs in either with a phone number and password or through QQ or
 * WeChat authorization via ShareSdkLoginApi. Both paths end in login(), which posts its parameters
 * to Apis.login through NetworkManager. Third-party results arrive asynchronously in
 * onShareLoginCallBack, which then calls login() with type "2" or "3" and the platform account
 * data. On success the token is stored, the account bean goes to UserHelper.login, and on its
 * success MainActivity opens and this screen finishes. Response code 10006 opens RegeditActivity
 * instead, and the "isLogin" setting is written at startup, by the agreement checkbox and after a
 * successful login.
 */
package com.zalviren.goods.module.login;

import android.content.Intent;
import android.os.Build;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.example.havi.interfaces.LoginCallBack;
import com.zalviren.goods.R;
import com.zalviren.goods.base.AppBaseActivity;
import com.zalviren.goods.base.MainApplication;
import com.zalviren.goods.helper.UserHelper;
import com.zalviren.goods.module.login.bean.LoginInfoBean;
import com.zalviren.goods.module.main.MainActivity;
import com.zalviren.goods.module.regedit.PwdActivity;
import com.zalviren.goods.module.regedit.RegeditActivity;
import com.zalviren.goods.net.Apis;
import com.zalviren.goods.net.NetworkManager;
import com.zalviren.goods.net.interfaces.OnRequestCallBack;
import com.zalviren.goods.sharesdk.ShareSdkLoginApi;
import com.zalviren.goods.utils.ClickUtil;
import com.zalviren.goods.utils.DialogUtils;
import com.zalviren.goods.utils.GsonUtils;
import com.zalviren.goods.utils.LogCatUtil;
import com.zalviren.goods.utils.LogUtil;
import com.zalviren.goods.utils.Settings;
import com.example.havi.helper.GlideHelper;

import com.example.havi.util.statusbar.StatusBarUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

public class LoginActivity extends AppBaseActivity implements ShareSdkLoginApi.ShareLoginListener {


    @BindView(R.id.iv_show_pwd)
    ImageView ivShowPwd;

    @BindView(R.id.cb_login_auth)
    CheckBox cbLoginAuth;

    @BindView(R.id.ll_qq_login)
    LinearLayout llQqLogin;

    @BindView(R.id.ll_show_pwd)
    LinearLayout ll_show_pwd;

    @BindView(R.id.ll_wechat_login)
    LinearLayout llWechatLogin;

    @BindView(R.id.tv_regedit)
    TextView llRegedit;

    @BindView(R.id.login_btn)
    Button loginBtn;

    @BindView(R.id.phone_et)
    EditText phoneEt;

    @BindView(R.id.qq_login_iv)
    ImageView qqLoginIv;

    @BindView(R.id.password_et)
    EditText passwordEt;
    @BindView(R.id.vv_status)
    View vv_status;
    /**
     * These hold the last values read by the login button; they are written before validation, so
     * they can hold input that was rejected.
     */
    private String phone;
    private String pwd;

    private Timer timer;

    private int time = 60;
    /**
     * Settings key under which the server token from a login response is stored.
     */
    private String TOKEN = "token";
    /**
     * Extra read from the launching intent; when it is absent or empty, initView may mark the user
     * as logged in.
     */
    private String isLoginOut;
    /**
     * Guard flags set on a third-party tap so repeated taps are ignored until onResume, a
     * completed authorization, or a missing client app clears them.
     */
    private boolean isQQclick = false;
    private boolean isWeChatClick = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initView() {
        super.initView();
        isLoginOut = getIntent().getStringExtra("isLoginOut");
        // TextUtils.isEmpty treats null as empty, so a missing "isLoginOut" extra takes this
        // branch, and "isLogin" is set only when a non-empty "bindPhone" value is stored.
        if (TextUtils.isEmpty(isLoginOut)) {
            if (!TextUtils.isEmpty(Settings.getString("bindPhone", ""))){
                Settings.setString("isLogin", "isLogin");
            }

        }
        StatusBarUtil.translucentStatusBar(this, true, false);
        StatusBarUtil.becomeDrakModel(this, true);
        // vv_status is visible only on API levels above KITKAT (19) and gone on 19 and below.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            vv_status.setVisibility(View.VISIBLE);
        } else {
            vv_status.setVisibility(View.GONE);
        }
    }

    @Override
    public void initListener() {
        super.initListener();
        // Toggles the same "isLogin" key used in initView and after login, so unchecking clears it
        // to an empty string.
        cbLoginAuth.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //同意授权
                    Settings.setString("isLogin", "isLogin");
                } else {
                    //不同意授权
                    Settings.setString("isLogin", "");
                }
            }
        });
    }

    /**
     * One handler for all bound views, dispatching on the view id.
     */
    @OnClick({R.id.ll_qq_login, R.id.tv_regedit, R.id.login_btn, R.id.tv_forget_pwd, R.id.password_et, R.id.phone_et, R.id.ll_show_pwd, R.id.ll_wechat_login})
    public void onViewClicked(View view) {
        switch (view.getId()) {

            case R.id.ll_qq_login:
                // The flag is set before the install check so a second tap during authorization
                // does nothing; it is reset when QQ is missing, or the button would stay inactive
                // until onResume.
                if (!isQQclick) {
                    isQQclick = true;
                    if (MainApplication.getInstance().isQQClientAvailable(mContext)) {
                        // Passing this activity as the listener routes the authorization result to
                        // onShareLoginCallBack.
                        ShareSdkLoginApi qq = new ShareSdkLoginApi(this);
                        qq.setPlatform(QQ.NAME);
                        qq.login(this);
                    } else {
                        showToast("当前手机未安装QQ");
                        isQQclick = false;
                    }
                }
                break;
            case R.id.tv_regedit:
                Intent intent = new Intent(mContext, RegeditActivity.class);
                // Type 1 is the plain registration entry; the 10006 response path opens the same
                // screen with type 2 and a userId.
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.login_btn:
                // Checks run in order: empty phone, phone shorter than 11 characters, then empty
                // trimmed password; each failure shows a toast and returns before any request. For
                // example, a 10-digit "1380013800" stops at the length check. The phone is not
                // trimmed, but the password is.
                phone = phoneEt.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    showToast("请输入手机号");
                    return;
                }
                if (phone.length() < 11) {
                    showToast("请输入正确的手机号");
                    return;
                }
                pwd = passwordEt.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    showToast("密码不能为空");
                    return;
                }
                // Type "1" is phone login, so the openId, headUrl and name arguments are empty.
                login(phone, pwd, "1", "", "", "");
                break;
            case R.id.password_et:
                if (!ClickUtil.isFastClick()) {
                }
                break;
            case R.id.phone_et:
                if (!ClickUtil.isFastClick()){
                    LogUtil.e("EditText点击", "点击超过了1秒");
                }
                break;
            case R.id.tv_forget_pwd:
                startActivity(PwdActivity.class);
                break;

            case R.id.ll_show_pwd:
                // isCheck records whether the password is visible; each tap flips it, switches the
                // input type between hidden and visible password, and swaps the eye icon.
                if (isCheck) {
                    isCheck = false;
                    passwordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    GlideHelper.INSTANCE.loadImage(ivShowPwd, R.mipmap.login_hide_pwd);
                } else {
                    isCheck = true;
                    passwordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    GlideHelper.INSTANCE.loadImage(ivShowPwd, R.mipmap.login_show_pwd);
                }
                // This local pwd shadows the field and leaves it unchanged; its length puts the
                // cursor back at the end of the text after the input type change.
                String pwd = passwordEt.getText().toString();
                passwordEt.setSelection(pwd.length());

                break;

            case R.id.ll_wechat_login:
                if (!isWeChatClick) {
                    isWeChatClick = true;
                    // Unlike the QQ path, progress is shown before authorization starts;
                    // onShareLoginCallBack hides it first.
                    if (MainApplication.getInstance().isWeixinAvilible(mContext)) {
                        showProgress();
                        ShareSdkLoginApi weChat = new ShareSdkLoginApi(this);
                        weChat.setPlatform(Wechat.NAME);
                        weChat.login(this);
                    } else {
                        showToast("当前手机未安装微信");
                        isWeChatClick = false;
                    }
                }
                break;

        }
    }

    private long lastClick;

    private long currentClick;

    private boolean isCheck = false;
    /**
     * 去登陆
     * @param phoneNum
     * @param password
     * @param type     类型 : 1:手机 2:微信 3:QQ
     * @param openId   当类型为2,3时提交的第三方账号(微信unionid / QQ openid)
     */
    private void login(String phoneNum, String password, String type, String openId, String headUrl, String name) {
        // Type "1" sends phone, password and type; any other type sends account, headUrl, name and
        // type. For QQ this gives {account: openid, headUrl: avatar, name: nickname, type: "3"}.
        Map<String, String> params = new HashMap<>();
        if ("1".equals(type)) {
            params.put("phone", phoneNum);
            params.put("password", password);
            params.put("type", type);
        } else {
            params.put("account", openId);
            params.put("headUrl", headUrl);
            params.put("name", name);
            params.put("type", type);
        }

        // Each response branch hides this progress: the 10006 case, a null bean, the UserHelper
        // success and error callbacks, and a request error.
        showProgress();
        NetworkManager.INSTANCE.post(Apis.login, params, new OnRequestCallBack() {
            @Override
            public void onOk(int responseCode, String response, String message) {
                // accountInfo is parsed before the response code is checked because the 10006
                // branch needs its ide value as the userId for registration.
                String accountInfo = GsonUtils.getStringFromJSON(response, "accountInfo");
                LoginInfoBean userInfoBean = GsonUtils.jsonToBean(accountInfo, LoginInfoBean.class);
                // 10006: 账号未注册，跳转注册
                if (responseCode == 10006) {
                    hideProgress();
                    Intent intent = new Intent(mContext, RegeditActivity.class);
                    // Type 2 with the userId starts registration for a third-party account; this
                    // activity stays open underneath.
                    intent.putExtra("type", 2);
                    intent.putExtra("userId", String.valueOf(userInfoBean.getIde()));
                    startActivity(intent);
                } else {
                    // The token is stored in Settings and passed to UserHelper before the bean is
                    // checked, so it is saved even when accountInfo does not parse.
                    String token = GsonUtils.getStringFromJSON(response, "token");
                    Settings.setString(TOKEN, token);
                    UserHelper.saveUrlEncodeWithToken(token);
                    if (userInfoBean != null) {
                        UserHelper.login(userInfoBean, new LoginCallBack() {
                            @Override
                            public void onSuccess() {
                                runOnUiThread(new Runnable() { // 切换到主线程
                                    @Override
                                    public void run() {
                                        // The order matters: mark "isLogin", hide progress, toast,
                                        // open MainActivity, then finish so Back does not return
                                        // to the login screen.
                                        Settings.setString("isLogin", "isLogin");
                                        hideProgress();
                                        LogCatUtil.e("登录", "登录成功的response");
                                        showToast("登录成功");
                                        startActivity(MainActivity.class);
                                        finish();
                                    }
                                });
                            }

                            @Override
                            public void onError(int code, String message) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideProgress();
                                        // Whatever code UserHelper reports, the message is shown
                                        // as a toast and then the fixed dialog text; the dialog's
                                        // onOk only calls the DialogImpl default.
                                        showToast(message);
                                        DialogUtils.showDefaultDialog(mContext, "提示", "您的账号在其他设备登录，请重试", "重试", "取消",
                                                new DialogUtils.DialogImpl() {
                                                    @Override
                                                    public void onOk() {
                                                        super.onOk();
                                                    }
                                                });
                                    }
                                });
                            }
                        });
                    } else {
                        hideProgress();
                        showToast("登录失败，请重试");
                    }
                }

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // A failed request hides progress and shows the message passed to the callback.
                hideProgress();
                showToast(errorMessage);
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing both flags re-enables the third-party buttons whenever the screen returns to
        // the foreground, including after leaving a client app without a result.
        isQQclick = false;
        isWeChatClick = false;
    }

    @Override
    public void onShareLoginCallBack(int flag, String platformName, ShareSdkLoginApi.ShareLoginBean response) {
            // Progress is hidden right away, before the switch runs on the UI thread. A completed
            // authorization shows "登录中" and calls login() with type "2" and the unionid for
            // "Wechat", or type "3" and the openid for "QQ". Any other platform name sends no
            // request. Error, cancel and init-error results hide progress and show a toast,
            // leaving the guard flags for onResume to clear.
            hideProgress();
            runOnUiThread(()->{
                switch (flag) {
                    case ShareSdkLoginApi.MSG_AUTH_COMPLETE://授权成功
                        showProgress("登录中");
                        LogCatUtil.e("LoginTag", "loginType:" + platformName);
                        //获取业务后台需要的参数
                        switch (platformName) {
                            case "Wechat":
                                isWeChatClick = false;
                                login("", "", "2", response.getUnionid(), response.getAvatar(), response.getNickname());
                                LogCatUtil.e("LoginTag", "wx授权成功..");
                                break;
                            case "QQ":
                                isQQclick = false;
                                LogCatUtil.e("LoginTag", "QQ授权成功..：" + response.getNickname());
                                login("", "", "3", response.getOpenid(), response.getAvatar(), response.getNickname());
                                break;
                        }
                        break;
                    case ShareSdkLoginApi.MSG_AUTH_ERROR:
                        showToast("授权失败");
                        hideProgress();
                        break;
                    case ShareSdkLoginApi.MSG_AUTH_CANCEL:
                        hideProgress();
                        showToast("取消登录");
                        break;
                    case ShareSdkLoginApi.MSG_INIT_ERROR:
                        hideProgress();
                        showToast("初始化失败");
                        break;
                }
            });


    }

}
