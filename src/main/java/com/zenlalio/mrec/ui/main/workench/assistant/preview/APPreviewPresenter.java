/*
 * Tracks whether the phone is on a camera's Wi-Fi and drives the UDP link to it. attachView starts
 * UdpManager and registers a connectivity receiver on the activity. Each broadcast derives an id
 * from the SSID and either reports the camera and starts UDP again, or stops UDP and posts a
 * disconnect event. The view must be an Activity, because attachView casts it to one.
 */
package com.zenlalio.mrec.ui.main.workench.assistant.preview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.zenlalio.mrec.comm.EventbusMessage;
import com.zenlalio.mrec.ui.base.EventPoster;
import com.zenlalio.mrec.ui.base.Presenter;
import com.zenlalio.mrec.ui.main.workench.assistant.preview.net.UdpManager;
import com.zenlalio.mrec.utils.log.LogHelper;

public class APPreviewPresenter<V extends PreviewView> extends Presenter<V> {

    /**
     * The attached view, held as a Context for registering the receiver and for Wi-Fi lookups; it
     * is set by attachView, which detachView and getDeviceId rely on.
     */
    private Context activity = null;
    private NetworkConnectChangedReceiver networkReceiver = new NetworkConnectChangedReceiver();

    @Override
    public void attachView(V view) {
        super.attachView(view);
        activity = (Activity) getView();
        UdpManager.getInstance().start(activity);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        activity.registerReceiver(networkReceiver, filter);
    }

    @Override
    public void detachView() {
        // Unregistering before super.detachView keeps broadcasts from reaching getView() after the
        // view is detached.
        activity.unregisterReceiver(networkReceiver);
        UdpManager.getInstance().stop();
        super.detachView();
    }

    public String getDeviceId() {
        String ret = null;
        try {
            WifiManager wm = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wi = wm.getConnectionInfo();
            LogHelper.logDebug("wifiInfo", wi.toString());
            LogHelper.logDebug("SSID", wi.getSSID());
            // The id is the second underscore-separated part of the unquoted SSID: a quoted
            // CAM_123456_A becomes CAM_123456_A, splits into CAM, 123456 and A, and yields 123456.
            // An SSID without an underscore, or any exception, gives null.
            String[] tmp = wi.getSSID().replace("\"","").split("_");
            ret = tmp.length >= 2 ? tmp[1] : ret;
        } catch (Exception e) {
            return null;
        }
        return ret;
    }

    public class NetworkConnectChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                NetworkInfo info = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (info != null) {
                    String textInfo = "info.getTypeName() : " + info.getTypeName() + "\n";
                    textInfo += "getSubtypeName() : " + info.getSubtypeName() + "\n";
                    textInfo += "getState() : " + info.getState() + "\n";
                    textInfo += "getDetailedState() : " + info.getDetailedState().name() + "\n";
                    textInfo += "getDetailedState() : " + info.getExtraInfo() + "\n";
                    textInfo += "getType() : " + info.getType();
                    Log.e("APPreviewPresenter", textInfo);
                    String deviceId = getDeviceId();
                    LogHelper.logError("deviceId: " + deviceId);

                    // Only a connected Wi-Fi network whose id is longer than five characters
                    // counts as a camera: 123456 passes, 12345 does not. The view is told true
                    // only from here; any other connectivity broadcast stops UDP and posts the
                    // disconnect event.
                    if (info.getType() == ConnectivityManager.TYPE_WIFI
                            && info.getState() == NetworkInfo.State.CONNECTED && deviceId != null
                            && deviceId.length() > 5) {
                        getView().onDeviceConnected(true, deviceId);
                        UdpManager.getInstance().start(context);
                        return;
                    }
                }
                UdpManager.getInstance().stop();
                EventPoster.post(null, EventbusMessage.MSG_ZFY_UDP_DISCONNECT, null);
            }
        }
    }

}
