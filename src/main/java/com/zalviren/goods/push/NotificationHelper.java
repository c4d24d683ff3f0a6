/*
 * Posts notifications to the system tray through the application context, so callers only supply
 * id, title, text and the tap intent. On Android 8.0 and later each post first makes sure the
 * "goods_message" channel exists. The notification then goes out under the given id.
 */
package com.zalviren.goods.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.zalviren.goods.R;
import com.zalviren.goods.base.MainApplication;

/**
 * 系统通知栏消息。同一个 id 的通知会替换上一条。
 */
public class NotificationHelper {
    private static final String CHANNEL_ID = "goods_message";
    private static final String CHANNEL_NAME = "消息通知";

    private static NotificationHelper instance;

    /**
     * Lazily creates the single instance on first use, with no locking.
     */
    public static NotificationHelper getInstance() {
        if (instance == null) {
            instance = new NotificationHelper();
        }
        return instance;
    }

    public void sendNotification(int id, String title, String text, PendingIntent pendingIntent) {
        Context context = MainApplication.getAppContext();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        //Android 8.0 起通知必须属于一个渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            // Creating a channel that already exists does not add a second one, so calling this
            // for every notification is harmless.
            notificationManager.createNotificationChannel(channel);
        }
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.notification_icon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .build();
        // Posting again with the same id updates the notification already shown instead of adding
        // a new one.
        notificationManager.notify(id, notification);
    }
}
