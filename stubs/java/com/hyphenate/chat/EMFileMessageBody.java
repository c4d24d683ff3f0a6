/*
 * Stand-in for the Easemob/Hyphenate IM SDK's EMFileMessageBody: a message's file. The local path is where the file
 * lies on this device; the remote URL is where EMServer stored it, set when the message is sent.
 */
package com.hyphenate.chat;

public abstract class EMFileMessageBody extends EMMessageBody {
    public enum EMDownloadStatus {
        DOWNLOADING, SUCCESSED, FAILED, PENDING
    }

    private final String localUrl;
    private volatile String remoteUrl = "";
    private volatile EMDownloadStatus downloadStatus = EMDownloadStatus.PENDING;

    EMFileMessageBody(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public EMDownloadStatus downloadStatus() {
        return downloadStatus;
    }

    void stored(String remoteUrl) {
        this.remoteUrl = remoteUrl;
        downloadStatus = EMDownloadStatus.SUCCESSED;
    }

    void failed() {
        downloadStatus = EMDownloadStatus.FAILED;
    }

    @Override
    public String toString() {
        return "file:" + localUrl + " -> " + remoteUrl + " (" + downloadStatus + ")";
    }
}
