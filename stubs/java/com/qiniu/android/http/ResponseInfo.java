/*
 * Stand-in for Qiniu's upload result (com.qiniu.android.http.ResponseInfo): the HTTP status of the upload (-1 when no
 * reply came) and the error text, if any. See com.qiniu.android.storage.UploadManager.
 */
package com.qiniu.android.http;

public final class ResponseInfo {
    public final int statusCode;
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }

    @Override
    public String toString() {
        return "{ResponseInfo: status:" + statusCode + ", error:" + error + "}";
    }
}
