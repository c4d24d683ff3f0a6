/*
 * Mutable holder for four text values about a room (roomId, imGroupId, anchorId, viewerCount);
 * each has a plain getter and setter that neither check nor convert, so every field reads null
 * until set.
 */
package com.zalviren.goods.module.live.bean;

public class HeartRoomInfoBean {

    private String roomId;

    private String imGroupId;

    private String anchorId;

    /**
     * Kept as a String, so anyone doing arithmetic on it must parse it and handle null.
     */
    private String viewerCount;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getImGroupId() {
        return imGroupId;
    }

    public void setImGroupId(String imGroupId) {
        this.imGroupId = imGroupId;
    }

    public String getAnchorId() {
        return anchorId;
    }

    public void setAnchorId(String anchorId) {
        this.anchorId = anchorId;
    }

    public String getViewerCount() {
        return viewerCount;
    }

    public void setViewerCount(String viewerCount) {
        this.viewerCount = viewerCount;
    }
}
