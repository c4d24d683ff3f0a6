/*
 * Serializable holder for one system-message entry. The message screens build lists of it from the
 * chat-log detail-list reply and read its text, send time and id.
 */
package com.zalviren.goods.module.message.bean;

import java.io.Serializable;

public class SystemMessageBean implements Serializable {

    /**
     * Id sent as chatLogId when the detail list deletes this entry.
     */
    private String chatLogId;
    private String toHxId;
    private String type;
    private String info;
    /**
     * Raw time value that the message tab's header passes to TimeUtils.getTimeStr for display.
     */
    private long chatTime;
    private String avater;

    public String getChatLogId() {
        return chatLogId;
    }

    public void setChatLogId(String chatLogId) {
        this.chatLogId = chatLogId;
    }
    public String getToHxId() {
        return toHxId;
    }

    public void setToHxId(String toHxId) {
        this.toHxId = toHxId;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getChatTime() {
        return chatTime;
    }

    public void setChatTime(long chatTime) {
        this.chatTime = chatTime;
    }

    public String getAvater() {
        return avater;
    }

    public void setAvater(String avater) {
        this.avater = avater;
    }
}
