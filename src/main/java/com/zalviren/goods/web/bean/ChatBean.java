/*
 * Carries the arguments of the page's chat call; JavaScriptInterface.chat builds it from a JSON
 * object whose keys are these field names, so renaming a field loses the match with its key.
 */
package com.zalviren.goods.web.bean;

/**
 * 网页发起聊天时传来的参数（JS 调用 app.chat(json)）。
 */
public class ChatBean {
    private String toChatId;
    private String userId;
    private String nickName;
    private String avatar;
    private String goodId;

    public String getToChatId() {
        return toChatId;
    }

    public void setToChatId(String toChatId) {
        this.toChatId = toChatId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getGoodId() {
        return goodId;
    }

    public void setGoodId(String goodId) {
        this.goodId = goodId;
    }
}
