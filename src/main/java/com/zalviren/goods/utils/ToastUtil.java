package com.zalviren.goods.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.example.havi.util.ChatToastUtil;

/**
 * ChatToastUtil that may also be called from a worker thread (network and chat callbacks): the
 * toast is then posted to the main thread.
 */
public class ToastUtil extends ChatToastUtil {

    public static void showToast(final Context context, final String content) {
        // On the main thread the toast is shown before this method returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ChatToastUtil.showToast(context, content);
        } else {
            // From any other thread it is only queued, so it appears after this method returns;
            // context is held until then.
            new Handler(Looper.getMainLooper()).post(() -> ChatToastUtil.showToast(context, content));
        }
    }
}
