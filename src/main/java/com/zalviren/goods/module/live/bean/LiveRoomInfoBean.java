package com.zalviren.goods.module.live.bean;

import java.io.Serializable;

/**
 * The anchor's own live room, as live/createRoom returns it; Serializable so it can be handed to
 * PushLiveActivity as the "liveRoomInfoBean" extra.
 */
public class LiveRoomInfoBean implements Serializable {

    /**
     * All fields are Strings, so the object serializes for the Intent extra. A new field must be
     * Serializable too. Names match the json keys from live/createRoom.
     */
    private String roomId;
    /**
     * The anchor's user id.
     */
    private String userId;
    private String userName;
    private String headImg;
    /**
     * rtmp url the anchor pushes to.
     */
    private String pushUrl;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public void setPushUrl(String pushUrl) {
        this.pushUrl = pushUrl;
    }
}
