/*
 * Registers a Receiver for connectivity and Wi-Fi state broadcasts on start and unregisters it on
 * stop; the receiver field serves as the started flag, so repeated start calls register only once.
 */
package com.zenlalio.mrec.ysip.sip.sipua.ui;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.util.Log;

/**
 * 注册管理服务
 */
public class RegService {
	private Context context;
	String logTag = "YL-REGService";
	Receiver receiver;
	
	public void stop(){
		Log.e(logTag, "onDestroy()");
        if( receiver != null )
        {
            // Uses the context saved by start; if stop runs before start, this is skipped, but the
            // setAlarm call below still runs.
            context.unregisterReceiver(receiver);
            receiver = null;
        }
        Receiver.setAlarm(0, OneShotAlarm2.class);
	}
	
	//登陆事件，网络监听事件
	public void start(Context c){
        if( receiver == null )
        {
        	this.context = c;
            Log.e(logTag,"onCreate()");
        	IntentFilter mFilter = new IntentFilter();
            mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);  //网络状态的改变
            mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);   //wifi状态改变
            mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);//wifi网络变化如：开始启动DHCP更新路由使用，变成网络可用的状态。
            receiver = new Receiver();
            c.registerReceiver(receiver, mFilter);
        }
	}
}
