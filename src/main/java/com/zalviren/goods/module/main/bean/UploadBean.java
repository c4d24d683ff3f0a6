/*
 * Upload values that MainActivity copies from the token reply and saves as json. Field names
 * become the stored keys, so renaming one makes earlier saved values unreadable under the new
 * name.
 */
package com.zalviren.goods.module.main.bean;

/**
 * Qiniu upload settings from upload/getToken, stored as json in Settings "uploadBean".
 */
public class UploadBean {
    private String uptoken;
    private String qiniuDomain;
    private String qiniuPrefix;

    public String getUptoken() {
        return uptoken;
    }

    public void setUptoken(String uptoken) {
        this.uptoken = uptoken;
    }

    public String getQiniuDomain() {
        return qiniuDomain;
    }

    public void setQiniuDomain(String qiniuDomain) {
        this.qiniuDomain = qiniuDomain;
    }

    public void setQiniuPrefix(String qiniuPrefix) {
        this.qiniuPrefix = qiniuPrefix;
    }
}
