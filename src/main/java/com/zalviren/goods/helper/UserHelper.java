/*
 * Keeps the logged-in user, other-user info, categories and a URL-encoded token as strings in
 * Settings, most as JSON. Login and logout change the stored user, post a LoginStatusEvent and
 * start or end the chat session. Each save of the user is pushed to the chat helper. Login state
 * is derived from the stored user's id.
 */
package com.zalviren.goods.helper;

import android.content.Context;
import android.content.Intent;

import com.example.havi.bean.HyChatUser;
import com.example.havi.interfaces.LoginCallBack;
import com.zalviren.goods.base.MainApplication;
import com.zalviren.goods.module.category.bean.FirstCategoryBean;
import com.zalviren.goods.module.login.LoginActivity;
import com.zalviren.goods.module.login.bean.LoginInfoBean;
import com.zalviren.goods.module.main.bean.OtherUserInfoBean;
import com.zalviren.goods.utils.GsonUtils;
import com.zalviren.goods.utils.LogUtil;
import com.zalviren.goods.utils.Settings;
import com.zalviren.goods.utils.ValidateUtils;

import java.net.URLEncoder;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class UserHelper {
    private static final String CURRENT_USER_INFO = "current_user_info";
    private static final String OTHER_USER_INFO = "other_user_info";
    private static final String CATEGORY = "category";
    private static final String URLENCODE_TOKEN = "urlencode_token";
    /**
     * Returns true when it opened the login screen, so the caller should stop its action; false
     * means already logged in.
     */
    public static boolean checkGoLogin(Context context){
        if(!isLogin()){
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
            return true;
        }
        return false;
    }


    /**
     * Saves the user before posting the event so subscribers and the chat sync read the new data.
     */
    public static void login(LoginInfoBean userBean,LoginCallBack callBack) {
        saveCurrentUserInfo(userBean);
        EventBus.getDefault().post(new LoginStatusEvent(LoginStatusEvent.LoginStatus.LOGIN));
        // The user's id doubles as the chat user name, with hxPwd as the chat password.
        MainApplication.getChatHelper().login(String.valueOf(userBean.getIde()),userBean.getHxPwd(),callBack);
    }

    public static void loginOut(){
        // Only the user info is cleared; the stored token, categories and other-user info stay.
        clearCurrentUserInfo();
        EventBus.getDefault().post(new LoginStatusEvent(LoginStatusEvent.LoginStatus.LOGINOUT));
        MainApplication.getChatHelper().loginOut();
    }

    /**
     * 判断是否登录
     * @return boolean
     * true 已登录  false 未登录
     */
    public static boolean isLogin(){
        // Login state depends only on whether ValidateUtils accepts the stored id.
        return ValidateUtils.isValidate(getUid());
    }


    /**
     * 保存登录后的用户信息
     * @param bean
     */
    public static void saveCurrentUserInfo(LoginInfoBean bean){
        LogUtil.e("devlog","保存的登录信息:  "+ (bean == null ? null : bean.getIde()));
        Settings.setString(CURRENT_USER_INFO,GsonUtils.serializedToJson(bean));
        // Every save also pushes the user to the chat helper.
        syncChatUserInfo();
    }

    public static void syncChatUserInfo(){
        HyChatUser hyChatUser = new HyChatUser();
        // Each getUser call parses the stored JSON again, so four reads here mean four parses.
        hyChatUser.setUserId(String.valueOf(getUid()));
        hyChatUser.setNickName(getUser().getNickName());
        hyChatUser.setAvatar(getUser().getHeadUrl());
        hyChatUser.setChatUserName(String.valueOf(getUser().getIde()));
        hyChatUser.setChatPassword(getUser().getHxPwd());
        MainApplication.getChatHelper().syncChatUserInfo(hyChatUser);
    }
    public static void saveAvatar(String avatar){
       // Reads, edits and writes the whole stored user.
       LoginInfoBean user = getUser();
       user.setHeadUrl(avatar);
       saveCurrentUserInfo(user);
       syncChatUserInfo();
    }
    public static void saveNickName(String name){
        LoginInfoBean user = getUser();
        user.setNickName(name);
        saveCurrentUserInfo(user);
        syncChatUserInfo();
    }
    /**
     * 获取用户信息字符串，是序列化后的json
     * @return String serializedJson
     */
    public static String getUserInfo(){
        return Settings.getString(CURRENT_USER_INFO,"");
    }

    /**
     * 获取LoginInfoBean用户对象
     * @return LoginInfoBean
     * 该对象不一定包含信息
     */
    public static LoginInfoBean getUser(){
        LoginInfoBean bean = GsonUtils.jsonToBean(Settings.getString(CURRENT_USER_INFO,""),LoginInfoBean.class);
        // Returns an empty bean when nothing is stored, so callers never get null.
        return bean == null?new LoginInfoBean():bean;
    }
    /**
     * @return int
     * 返回用户的uid(用户id)
     */
    public static int getUid(){
        LoginInfoBean user = getUser();
        // With no user stored this is the id field of an empty bean.
        return user.getIde();
    }

    /**
     * 清除用户信息
     */
    public static void clearCurrentUserInfo(){
        // Stores an empty string rather than removing the key.
        Settings.setString(CURRENT_USER_INFO,"");
    }

    /**
     * 保存其他用户信息
     * @param otherUserInfoBean  OtherUserInfoBean
     */
    public static void saveOtherUserInfo(OtherUserInfoBean otherUserInfoBean){
        Settings.setString(OTHER_USER_INFO,GsonUtils.serializedToJson(otherUserInfoBean));
    }

    /**
     * 获取序列化后的其他用户信息
     * @return String
     */
    public static String getOtherUserInfo(){
        return Settings.getString(OTHER_USER_INFO,"");
    }

    /**
     * 保存分类信息，是序列化后的json字符串
     * @param categoryBeanList  List<FirstCategoryBean>
     */
    public static void saveCurrentCategory(List<FirstCategoryBean> categoryBeanList){
        Settings.setString(CATEGORY,GsonUtils.serializedToJson(categoryBeanList));
    }

    /**
     * 从本地获取的序列化后的分类Json
     * @return String
     */
    public static String getCurrentCategory(){
        return Settings.getString(CATEGORY,"");
    }

    /**
     * 保存编码后的token
     * @param token String
     */

    public static  void saveUrlEncodeWithToken(String token){
        // The one-argument URLEncoder.encode uses the platform default charset; the encoded form
        // is stored so it can go straight into URLs.
        Settings.setString(URLENCODE_TOKEN, URLEncoder.encode(token));
    }

    /**
     * 获取编码后的token
     * @return String
     */
    public static String getUrlencodeToken(){
        return Settings.getString(URLENCODE_TOKEN,"");
    }

    /**
     * 清除编码后的token
     */
    public static void clearUrlencodeToken(){
        // Clears by storing an empty string, the same value getUrlencodeToken returns when nothing
        // was ever saved.
        Settings.setString(URLENCODE_TOKEN,"");
    }
}
