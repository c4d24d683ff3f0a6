/*
 * Stand-in for com.tencent.rtmp.TXLivePlayer (Tencent LiteAV live SDK), which plays a live stream into a
 * TXCloudVideoView. There is no media server or decoder here: it keeps the url, view and pause state, and reports the
 * begin of playing to its listener on the main thread, as the SDK reports its events later than the call.
 */
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePlayer {
    /** An rtmp:// live stream. */
    public static final int PLAY_TYPE_LIVE_RTMP = 0;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ITXLivePlayListener listener;
    private TXLivePlayConfig config;
    private TXCloudVideoView playerView;
    private int renderRotation;
    private String url;
    private boolean playing;
    private boolean paused;

    public TXLivePlayer(Context context) {
    }

    public void setRenderRotation(int rotation) {
        renderRotation = rotation;
    }

    public void setConfig(TXLivePlayConfig config) {
        this.config = config;
    }

    public void setPlayerView(TXCloudVideoView view) {
        playerView = view;
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        this.listener = listener;
    }

    /** @return 0, or -1 when the url does not suit the play type */
    public int startPlay(String url, int playType) {
        if (url == null || playType != PLAY_TYPE_LIVE_RTMP || !url.startsWith("rtmp://")) {
            return -1;
        }
        this.url = url;
        playing = true;
        paused = false;
        report(TXLiveConstants.PLAY_EVT_PLAY_BEGIN, "play begin: " + url);
        return 0;
    }

    /**
     * isNeedClearLastImg is ignored here; the SDK clears the view's last frame when it is true.
     */
    public int stopPlay(boolean isNeedClearLastImg) {
        playing = false;
        paused = false;
        return 0;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    private void report(final int event, String description) {
        final Bundle param = new Bundle();
        param.putString(TXLiveConstants.EVT_DESCRIPTION, description);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPlayEvent(event, param);
                }
            }
        });
    }
}
