package com.zalviren.goods.module.login.bean;

/**
 * The logged-in account ("accountInfo" of the login and register replies), also stored as json in
 * Settings "current_user_info". Field names must match the json keys.
 */
public class LoginInfoBean {
    /**
     * User id; also the chat (Hyphenate) user name. 0 means no user.
     */
    private int ide;
    /**
     * Chat (Hyphenate) password.
     */
    private String hxPwd;
    private String nickName;
    private String headUrl;
    /**
     * A string id kept apart from the int ide; the json key "id" fills it.
     */
    private String id;
    private String tengxunAccount;

    public int getIde() {
        return ide;
    }

    public String getHxPwd() {
        return hxPwd;
    }

    public String getNickName() {
        return nickName;
    }

    /**
     * Only nickname and head image have setters; every other field can change only by parsing json
     * again.
     */
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getId() {
        return id;
    }

    public String getTengxunAccount() {
        return tengxunAccount;
    }
}
