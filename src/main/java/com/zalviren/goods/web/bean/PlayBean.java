/*
 * Carries the title, video url and cover of a video the page asks to play;
 * JavaScriptInterface.playVideo builds it from JSON whose keys are these field names.
 */
package com.zalviren.goods.web.bean;

/**
 * 网页请求播放视频时传来的参数（JS 调用 app.playVideo(json)）。
 */
public class PlayBean {
    private String title;
    private String url;
    private String cover;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }
}
