package com.zalviren.goods.module.live.bean;

/**
 * One live-room chat message, sent as the json text of a chat room text message. type is one of
 * LiveConstant's codes: 100 barrage, 101 text, 102 left the room, 103 entered the room.
 */
public class LiveChatBean {

    /**
     * A json without type leaves 0, which matches none of the codes 100 to 103.
     */
    private int type;
    private String content;
    private String fromNickName;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFromNickName() {
        return fromNickName;
    }

    public void setFromNickName(String fromNickName) {
        this.fromNickName = fromNickName;
    }
}
