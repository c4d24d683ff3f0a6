package com.zalviren.goods.module.live.bean;

/**
 * Reply to entering a live room (live/acrossLiveRoom with operate IN): the room's chat room id on
 * the IM server.
 */
public class LiveRoomAttributeBean {

    /**
     * The name must stay hxChatRoomId, the json key Gson maps to this field.
     */
    private String hxChatRoomId;

    public String getHxChatRoomId() {
        return hxChatRoomId;
    }

    public void setHxChatRoomId(String hxChatRoomId) {
        this.hxChatRoomId = hxChatRoomId;
    }
}
