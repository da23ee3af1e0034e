/*
 * Wraps one NotificationCompat.Builder per instance. The chained setters change it, and each show
 * call fills in the title, text, icons and time, builds the notification, adds the extra flags and
 * posts it under the given id. Because the builder is kept, settings from earlier calls carry over
 * to later notifications from the same helper.
 */
package com.zenlalio.mrec.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

/**
 * 通知栏提示 (来电等)
 */
public class NotificationHelper {

    private static final String CHANNEL_ID = "mrec";

    private Context context;
    private NotificationManager manager;
    private NotificationCompat.Builder builder;
    private int[] extraFlags = new int[0];

    public NotificationHelper(Context context) {
        this.context = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later a notification needs a channel, so one is registered here
            // with high importance, using the id as its name as well.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_HIGH));
        }
        builder = new NotificationCompat.Builder(context, CHANNEL_ID);
    }

    public NotificationHelper setOngoing(boolean ongoing) {
        builder.setOngoing(ongoing);
        return this;
    }

    public NotificationHelper setContentIntent(PendingIntent intent) {
        builder.setContentIntent(intent);
        return this;
    }

    public NotificationHelper setPriority(int priority) {
        builder.setPriority(priority);
        return this;
    }

    /** 额外加在 Notification.flags 上的标志 */
    public NotificationHelper setExtraFlags(int[] flags) {
        extraFlags = flags;
        return this;
    }

    /**
     * @param largeIcon -1 没有大图标
     */
    public void show(int id, String title, String text, int smallIcon, int largeIcon) {
        builder.setContentTitle(title).setContentText(text).setSmallIcon(smallIcon).setWhen(System.currentTimeMillis());
        if (largeIcon != -1) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon));
        } else {
            // Clears any large icon that an earlier show call left on the shared builder.
            builder.setLargeIcon(null);
        }
        Notification notification = builder.build();
        // The flags are ORed onto the built object, so they add to the builder's flags and never
        // clear them; an empty array leaves them unchanged.
        for (int flag : extraFlags) {
            notification.flags |= flag;
        }
        manager.notify(id, notification);
    }

    public void cancelAll() {
        manager.cancelAll();
    }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
