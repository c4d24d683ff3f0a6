/* Stand-in for com.tencent.rtmp.TXLivePushConfig (Tencent LiteAV live SDK): the pusher's settings, kept as set. */
package com.tencent.rtmp;

import android.graphics.Bitmap;

public class TXLivePushConfig {
    boolean enableAEC;
    int pauseImgTime;
    int pauseImgFps;
    Bitmap pauseImg;
    int pauseFlag;

    public void enableAEC(boolean enable) {
        enableAEC = enable;
    }

    public void setPauseImg(int time, int fps) {
        pauseImgTime = time;
        pauseImgFps = fps;
    }

    public void setPauseImg(Bitmap bitmap) {
        pauseImg = bitmap;
    }

    public void setPauseFlag(int flag) {
        pauseFlag = flag;
    }
}
