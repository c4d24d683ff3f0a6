/*
 * Runs a QQ or WeChat authorization through ShareSDK and reduces every outcome to one listener
 * call. The call carries a flag, the platform name and, on success only, a ShareLoginBean. The
 * caller creates the object with a listener, calls setPlatform, then login. ShareSDK then calls
 * back onComplete, onError or onCancel on this object. The user's ids, nickname and avatar are
 * read from the platform's PlatformDb.
 */
package com.zalviren.goods.sharesdk;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;

import com.zalviren.goods.utils.LogUtil;

import java.util.HashMap;

/**
 * 第三方（QQ / 微信）授权登录。结果以 flag 交给 ShareLoginListener：
 * 510 授权成功，766 授权失败，1022 取消授权，1278 初始化失败（没有这个平台）。
 */
public class ShareSdkLoginApi implements PlatformActionListener {
    //授权成功
    public static final int MSG_AUTH_COMPLETE = 0x1fe;
    //授权失败
    public static final int MSG_AUTH_ERROR = 0x2fe;
    //取消授权
    public static final int MSG_AUTH_CANCEL = 0x3fe;
    //初始化失败
    public static final int MSG_INIT_ERROR = 0x4fe;

    private ShareLoginListener loginListener;
    /**
     * Null until setPlatform is called, and login looks the platform up by this name.
     */
    private String platform;

    public ShareSdkLoginApi(ShareLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    /**
     * @param platform QQ.NAME / Wechat.NAME
     */
    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void login(Context context) {
        Platform plat = ShareSDK.getPlatform(platform);
        // An unknown name reports MSG_INIT_ERROR with the requested name and starts no
        // authorization.
        if (plat == null) {
            loginListener.onShareLoginCallBack(MSG_INIT_ERROR, platform, null);
            return;
        }
        // The listener is set before authorize, so every result of this authorization reaches this
        // object.
        plat.setPlatformActionListener(this);
        plat.authorize();
    }

    @Override
    public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
        // The user data is read from the platform's stored db, not from the res map.
        PlatformDb db = plat.getDb();
        ShareLoginBean bean = new ShareLoginBean();
        bean.setOpenid(db.getUserId());
        // Read by key because PlatformDb has no dedicated getter for it. It may be empty on
        // platforms that store no such value.
        bean.setUnionid(db.get("unionid"));
        bean.setNickname(db.getUserName());
        bean.setAvatar(db.getUserIcon());
        loginListener.onShareLoginCallBack(MSG_AUTH_COMPLETE, plat.getName(), bean);
    }

    @Override
    public void onError(Platform plat, int action, Throwable throwable) {
        // The throwable is only logged. The listener gets MSG_AUTH_ERROR with a null bean and no
        // error detail.
        LogUtil.e("第三方登录", plat.getName() + "授权失败:" + throwable);
        loginListener.onShareLoginCallBack(MSG_AUTH_ERROR, plat.getName(), null);
    }

    @Override
    public void onCancel(Platform plat, int action) {
        loginListener.onShareLoginCallBack(MSG_AUTH_CANCEL, plat.getName(), null);
    }

    public interface ShareLoginListener {
        void onShareLoginCallBack(int flag, String platformName, ShareLoginBean response);
    }

    /**
     * 授权得到的用户信息：QQ 登录用 openid，微信登录用 unionid。
     */
    public static class ShareLoginBean {
        private String openid;
        private String unionid;
        private String nickname;
        private String avatar;

        public String getOpenid() {
            return openid;
        }

        public void setOpenid(String openid) {
            this.openid = openid;
        }

        public String getUnionid() {
            return unionid;
        }

        public void setUnionid(String unionid) {
            this.unionid = unionid;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }
    }
}
