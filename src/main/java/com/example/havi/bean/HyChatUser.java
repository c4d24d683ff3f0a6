/*
 * Carries the current chat user's profile, chat login name and password, and an attached
 * ChatShopInfoBean; ChatHelper keeps one instance, set through syncChatUserInfo and handed out
 * through getHyChatUser.
 */
package com.example.havi.bean;

public class HyChatUser {
    private String NickName;
    private String avatar;
    private String userId;
    private String chatUserName;
    private String chatPassword;
    private ChatShopInfoBean chatShopInfoBean;

    public ChatShopInfoBean getChatShopInfoBean() {
        // Unlike the String getters, this one has no null guard and returns null until a value is
        // set.
        return chatShopInfoBean;
    }

    public void setChatShopInfoBean(ChatShopInfoBean chatShopInfoBean) {
        this.chatShopInfoBean = chatShopInfoBean;
    }

    /**
     * Each String getter maps an unset field to an empty string.
     */
    public String getAvatar() {
        return avatar==null?"":avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUserId() {
        return userId==null?"":userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return NickName==null?"":NickName;
    }

    public void setNickName(String nickName) {
        NickName = nickName;
    }

    public String getChatUserName() {
        return chatUserName==null?"":chatUserName;
    }

    public void setChatUserName(String chatUserName) {
        this.chatUserName = chatUserName;
    }

    public String getChatPassword() {
        return chatPassword==null?"":chatPassword;
    }

    public void setChatPassword(String chatPassword) {
        this.chatPassword = chatPassword;
    }
}
