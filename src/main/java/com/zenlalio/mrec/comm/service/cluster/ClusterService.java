/*
 * Android service that keeps a cluster client running in the foreground and tells it when network
 * connectivity changes. onCreate posts the foreground notification, creates and starts a
 * ClusterService2, then registers NetworkChang for connectivity broadcasts; onDestroy stops the
 * client and unregisters the receiver. Bound components reach the service through LocalBinder and
 * call sendCommand, isRunning and setNetworkAvailable, each of which forwards to the client and so
 * needs onCreate to have run.
 */
package com.zenlalio.mrec.comm.service.cluster;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.ui.main.MainActivity;
import com.zenlalio.mrec.utils.log.LogHelper;

public class ClusterService extends Service {

    private LocalBinder binder = new LocalBinder();
    //集群客户端
    private ClusterService2 clusterClient;
    /**
     * Registered in onCreate and unregistered in onDestroy; the same object must be passed to
     * both.
     */
    private NetworkChang networkReceiver;

    //广播接收器
    public class NetworkChang extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null active network, or one that is not available, is reported to the client as
            // offline.
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (null != info && info.isAvailable()) {
                LogHelper.logError("network is ok");
                // clusterClient is created before the receiver is registered, so it is set
                // whenever a broadcast arrives.
                clusterClient.setNetAvailable(true);
            } else {
                clusterClient.setNetAvailable(false);
                LogHelper.logError("network is unavailable");
            }
        }
    }


    public class LocalBinder extends Binder {
        /**
         * Callers in the same process get the service object itself through this local binder.
         */
        public ClusterService getService() {
            return ClusterService.this;
        }
    }

    public void sendCommand(int cmd, String url) {
        clusterClient.sendMessage(cmd, url);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogHelper.logError("------------------onCreate()");

        Intent mainIntent = new Intent(this, MainActivity.class);
        // FLAG_IMMUTABLE is added from Android 6.0 onward; earlier versions get no flags.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                mainIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        //下面需兼容Android 8.0
        Notification notification = new NotificationCompat.
                Builder(ClusterService.this, "foreground").setContentTitle("这是标题")
                .setContentText("这是内容这是内容这是内容")
                .setWhen(System.currentTimeMillis()).
                        setSmallIcon(R.mipmap.ic_launcher).setContentIntent(contentIntent).build();
        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8.0 the "foreground" channel named in the builder must be registered before
        // startForeground posts the notification.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            String channelName = "foregroundName";
            NotificationChannel channel = new NotificationChannel("foreground",
                    channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
        // Id 1 identifies the notification; stopForeground(true) in onDestroy removes it.
        startForeground(1,notification);

        //实例化集群客户端
        clusterClient = new ClusterService2();
        clusterClient.start();

        IntentFilter filter = new IntentFilter();
        // Listens for the connectivity-change broadcast action; the receiver queries the current
        // state on each event.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        networkReceiver = new NetworkChang();
        this.registerReceiver(networkReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The superclass result is only logged; START_STICKY asks the system to recreate the
        // service after it is killed.
        LogHelper.logError("----------------onStartCommand()" + super.onStartCommand(intent, flags, startId));
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogHelper.logError("------------------onBind()");
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogHelper.logError(" ---------onUnbind - from = " + intent.getStringExtra("from"));
        // Returning false means onRebind is not called when clients bind again.
        return false; // true 让它支持一个绑定可以重新建立
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogHelper.logError("onDestroy()");
        clusterClient.stop();
        unregisterReceiver(networkReceiver);
        stopForeground(true);
    }

    /**
     * Reports the client's registration state, not whether the service itself is alive.
     */
    public boolean isRunning(){
        return clusterClient.isRegistered();
    }


    /**
     * Forwards the flag to the client's setFullMode; connectivity broadcasts use setNetAvailable
     * instead.
     */
    public void setNetworkAvailable(boolean netStatus){
        clusterClient.setFullMode(netStatus);
    }

}
