/*
 * Stand-in for com.tencent.rtmp.TXLivePusher (Tencent LiteAV live SDK), which pushes the camera and microphone to an
 * rtmp url. There is no camera, encoder or media server here: it keeps the url, preview view, camera and pause state,
 * and reports the begin and stop of pushing to its listener on the main thread, as the SDK reports its events later
 * than the call (so a listener set right after startPusher still gets the begin event).
 */
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePusher {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ITXLivePushListener listener;
    private TXLivePushConfig config;
    private TXCloudVideoView previewView;
    private String url;
    private boolean pushing;
    private boolean paused;
    private boolean mirror;
    private boolean frontCamera = true;

    public TXLivePusher(Context context) {
    }

    public void setConfig(TXLivePushConfig config) {
        this.config = config;
    }

    public boolean setMirror(boolean enable) {
        mirror = enable;
        return true;
    }

    public void setPushListener(ITXLivePushListener listener) {
        this.listener = listener;
    }

    /** @return 0, or -1 when the url is not an rtmp url */
    public int startPusher(String url) {
        if (url == null || !url.startsWith("rtmp://")) {
            return -1;
        }
        this.url = url;
        pushing = true;
        paused = false;
        report(TXLiveConstants.PUSH_EVT_PUSH_BEGIN, "push begin: " + url);
        return 0;
    }

    /**
     * Only keeps the view; the SDK opens the camera into it.
     */
    public void startCameraPreview(TXCloudVideoView view) {
        previewView = view;
    }

    public void stopCameraPreview(boolean isNeedClearLastImg) {
        previewView = null;
    }

    public void pausePusher() {
        paused = true;
    }

    public void resumePusher() {
        paused = false;
    }

    public void stopPusher() {
        if (!pushing) {
            return;
        }
        pushing = false;
        paused = false;
        report(TXLiveConstants.PUSH_EVT_PUSH_STOP, "push stop: " + url);
    }

    /**
     * Only flips a flag; the SDK switches the camera in use.
     */
    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    private void report(final int event, String description) {
        final Bundle param = new Bundle();
        param.putString(TXLiveConstants.EVT_DESCRIPTION, description);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPushEvent(event, param);
                }
            }
        });
    }
}
