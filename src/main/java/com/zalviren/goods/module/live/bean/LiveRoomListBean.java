/*
 * Holds one page of a room list response: a total, a Result status, a hasNext flag and a list of
 * per-room entries, each entry a flat set of string fields. Every value goes through plain getters
 * and setters with no validation or copying. The list passed to setRoomList is the same object
 * getRoomList returns. Numbers and flags are kept as strings; the one exception is the status code
 * in Result, which is an int.
 */
package com.zalviren.goods.module.live.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Only the nested RoomList implements Serializable; this outer class and Result do not, so only
 * single RoomList entries can go through Java serialization.
 */
public class LiveRoomListBean {

    /**
     * total and hasNext are stored as raw text, and any numeric or boolean reading is left to
     * callers, which must also handle null when a value was never set.
     */
    private String total;
    private Result result;
    private String hasNext;

    /**
     * Stays null until setRoomList is called, since nothing here supplies an empty list, so code
     * iterating it must check for null first.
     */
    private List<RoomList> roomList;

    public List<RoomList> getRoomList() {
        return roomList;
    }

    /**
     * Stores the caller's list reference as is, so later changes to that list show through
     * getRoomList.
     */
    public void setRoomList(List<RoomList> roomList) {
        this.roomList = roomList;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public Result getResult() {
        return result;
    }

    public String getHasNext() {
        return hasNext;
    }

    public void setHasNext(String hasNext) {
        this.hasNext = hasNext;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    /**
     * Serializable so a single entry can be passed on through Java serialization by itself; every
     * field is a String, so all of them serialize with no extra work.
     */
    public static class RoomList implements Serializable {
        private String roomId;

        private String banner;

        private String imGroupId;

        private String title;

        private String anchorId;

        private String anchorName;

        private String anchorLvbId;

        private String headImg;

        private String liveId;

        /**
         * fee, isAttention, followerNumber and viewerCount are strings even where they read as
         * numbers or flags, so comparing or summing them needs parsing by the caller.
         */
        private String fee;

        private String isAttention;

        private String followerNumber;

        private String viewerCount;

        private String city;

        private String numId;

        /**
         * pullUrl and hls are stored exactly as given, with no format check.
         */
        private String pullUrl;

        private String hls;

        private String liveState;

        public String getRoomId() {
            return roomId;
        }

        public void setRoomId(String roomId) {
            this.roomId = roomId;
        }

        public String getBanner() {
            return banner;
        }

        public void setBanner(String banner) {
            this.banner = banner;
        }

        public String getImGroupId() {
            return imGroupId;
        }

        public void setImGroupId(String imGroupId) {
            this.imGroupId = imGroupId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getAnchorId() {
            return anchorId;
        }

        public void setAnchorId(String anchorId) {
            this.anchorId = anchorId;
        }

        public String getAnchorName() {
            return anchorName;
        }

        public void setAnchorName(String anchorName) {
            this.anchorName = anchorName;
        }

        public String getHeadImg() {
            return headImg;
        }

        public void setHeadImg(String headImg) {
            this.headImg = headImg;
        }

        public String getLiveId() {
            return liveId;
        }

        public void setLiveId(String liveId) {
            this.liveId = liveId;
        }

        public String getFee() {
            return fee;
        }

        public void setFee(String fee) {
            this.fee = fee;
        }

        public String getIsAttention() {
            return isAttention;
        }

        public void setIsAttention(String isAttention) {
            this.isAttention = isAttention;
        }

        public String getFollowerNumber() {
            return followerNumber;
        }

        public void setFollowerNumber(String followerNumber) {
            this.followerNumber = followerNumber;
        }

        public String getAnchorLvbId() {
            return anchorLvbId;
        }

        public void setAnchorLvbId(String anchorLvbId) {
            this.anchorLvbId = anchorLvbId;
        }

        public String getViewerCount() {
            return viewerCount;
        }

        public void setViewerCount(String viewerCount) {
            this.viewerCount = viewerCount;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getNumId() {
            return numId;
        }

        public void setNumId(String numId) {
            this.numId = numId;
        }

        public String getPullUrl() {
            return pullUrl;
        }

        public void setPullUrl(String pullUrl) {
            this.pullUrl = pullUrl;
        }

        public String getHls() {
            return hls;
        }

        public void setHls(String hls) {
            this.hls = hls;
        }

        public String getLiveState() {
            return liveState;
        }

        public void setLiveState(String liveState) {
            this.liveState = liveState;
        }
    }

    /**
     * code is a primitive int, so an unset code reads as 0 rather than null, while an unset msg
     * stays null.
     */
    public static class Result {

        private String msg;
        private int code;

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMsg() {
            return msg;
        }

        public int getCode() {
            return code;
        }
    }



}
