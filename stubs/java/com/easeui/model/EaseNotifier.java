// Stand-in for EaseNotifier (com.easeui, a fork of Easemob EaseUI that no registry serves): tells
// the user of a chat message that came in, as a notification naming its sender.
package com.easeui.model;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.hyphenate.chat.EMMessage;

public class EaseNotifier {
    private final Context context;

    public EaseNotifier(Context context) {
        this.context = context.getApplicationContext();
    }

    public void onNewMessage(EMMessage message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("chat", "chat", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, "chat");
        } else {
            builder = new Notification.Builder(context);
        }
        manager.notify(341, builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(message.getFrom()).setWhen(message.getMsgTime()).build());
    }
}
