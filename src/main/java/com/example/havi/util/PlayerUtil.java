/*
 * Gives a short vibration through the system vibrator service as a new-message cue.
 */
package com.example.havi.util;

import android.content.Context;
import android.os.Vibrator;

import com.example.havi.helper.ChatHelper;

/**
 * 新消息提示。
 */
public enum PlayerUtil {
    INSTANCE;

    /**
     * 震动一下；用 ChatHelper 初始化时给的 application context。
     */
    public void playerVibrator() {
        Context context = ChatHelper.getInstance().getAppContext();
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // 200 is the vibration length in milliseconds, using the single-shot vibrate(long) call.
        vibrator.vibrate(200);
    }
}
