/*
 * Turns system connectivity broadcasts into onWifiConnectResult calls on the attached
 * AssistantView and reads the connected WiFi name. registerNetworkReceiver stores the context and
 * must run before detachView, which uses that context to unregister and also stops the UdpManager
 * singleton. getCurrentSsid is used by both the receiver and the activity's own check after WiFi
 * settings return.
 */
package com.zenlalio.mrec.ui.main.workench.assistant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.zenlalio.mrec.ui.base.Presenter;
import com.zenlalio.mrec.ui.main.workench.assistant.preview.net.UdpManager;
import com.zenlalio.mrec.utils.log.LogHelper;
import com.zenlalio.mrec.utils.network.NetworkUtils;

public class AssistantPresenter<V extends AssistantView> extends Presenter<V> {
    private Context context;
    /**
     * One receiver per presenter, so register and unregister act on the same instance.
     */
    private NetworkConnectChangedReceiver networkReceiver = new NetworkConnectChangedReceiver();

    public void registerNetworkReceiver(Context context) {
        // Kept for unregistering in detachView and for the WifiManager lookup in getCurrentSsid.
        this.context = context;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(networkReceiver, filter);
    }

    @Override
    public void detachView() {
        context.unregisterReceiver(networkReceiver);
        // Stops the shared UDP manager along with the receiver when the view goes away.
        UdpManager.getInstance().stop();
        super.detachView();
    }

    public class NetworkConnectChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            /**
             * 通过判断网络状态是否改变来确定吐出提示信息的时机
             */
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                LogHelper.logError("type:" + NetworkUtils.getNetworkTypeName(context));
                // The fields below are only logged; the decision uses just the network type and
                // state.
                NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (info != null) {
                    String name = "info.getTypeName() : " + info.getTypeName() + "\n";
                    String subType = "getSubtypeName() : " + info.getSubtypeName() + "\n";
                    String state = "getState() : " + info.getState() + "\n";
                    String detailedState = "getDetailedState() : " + info.getDetailedState().name() + "\n";
                    String extraInfo = "getDetailedState() : " + info.getExtraInfo() + "\n";
                    String type = "getType() : " + info.getType();
                    Log.e("AssistantPresenter", name + subType + state + detailedState + extraInfo + type);
                    if (info.getType() == ConnectivityManager.TYPE_WIFI && info.getState() == NetworkInfo.State.CONNECTED) {
                        // Reports success with whatever getCurrentSsid returns, which can be null;
                        // the view treats a null segment as failure.
                        getView().onWifiConnectResult(true, getCurrentSsid());
                        return;
                    }
                }
                // Reached for a missing network extra, a non-WiFi network or a WiFi network not
                // yet connected.
                getView().onWifiConnectResult(false, null);
            }
        }
    }

    /**
     * Returns the part of the current SSID between its first and second underscore, or null when
     * there is no underscore or the lookup fails. For example "AP_cam01_x" yields "cam01".
     */
    public String getCurrentSsid() {
        String ssid = null;
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            LogHelper.logDebug("wifiInfo", info.toString());
            LogHelper.logDebug("SSID", info.getSSID());
            // getSSID wraps a UTF-8 name in double quotes, which are removed before splitting on
            // underscores.
            String[] list = info.getSSID().replace("\"", "").split("_");
            LogHelper.logError("ssid: " + list[1].toString());
            if (list.length >= 2) {
                ssid = list[1];
            }
            return ssid;
        } catch (Exception e) {
            return null;
        }
    }
}
