/*
 * Wraps the Baidu location SDK in a process-wide singleton that streams position fixes. start
 * checks location permission, then creates a LocationClient with a cached option set and registers
 * the inner listener. stop unregisters and stops the client. Both guard the started flag with the
 * lock inherited from LocationBase. Each GPS or network fix is formatted, sent over SIP when
 * logged in, stored as the last location and posted on the event bus.
 */
package com.zenlalio.mrec.utils.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import java.util.Locale;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zenlalio.mrec.R;
import com.zenlalio.mrec.ui.view.ToastHelper;
import com.zenlalio.mrec.utils.PermissionUtils;
import com.zenlalio.mrec.utils.SystemUtils;
import com.zenlalio.mrec.utils.log.LogHelper;
import com.zenlalio.mrec.ysip.SipCommandSender;

public class BaiduLocator extends LocationBase {
    /**
     * volatile so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile BaiduLocator instance;
    private LocationClient client = null;
    private LocationClientOption options;
    private BDLocation lastLocation = null;
    private LocationListener listener = new LocationListener();
    /**
     * The context from the first getInstance call, used for the permission checks in start.
     */
    private Context context;

    private BaiduLocator(Context context) {
        this.context = context;
        init(context);
    }

    /**
     * Only the first call's context is used; later callers get the same instance whatever context
     * they pass.
     */
    public static BaiduLocator getInstance(Context context) {
        if (instance == null) {
            synchronized (BaiduLocator.class) {
                if (instance == null) {
                    instance = new BaiduLocator(context);
                }
            }
        }

        return instance;
    }

    /**
     * Null until the first GPS or network fix arrives; other fix types never replace it.
     */
    public BDLocation getLastLocation() {
        return lastLocation;
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    /**
     * Returns true when already running or newly started, and false when permission is missing.
     * The started check and set happen under lock, so concurrent starts create only one client.
     */
    public boolean start() {
        LogHelper.logError("start:" + started);
        synchronized (lock) {
            if (started) {
                return true;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Start is refused only when this coarse-location check fails and PermissionUtils
                // also reports coarse or fine location missing; a toast then asks the user for the
                // permission.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    if (!PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ||
                            !PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        ToastHelper.showToastRes(R.string.req_location);
                        LogHelper.logError("can not start location for permission!");
                        return false;
                    }
                }
            }
            // A fresh client is built on every start, using the application context set in init.
            started = true;
            client = new LocationClient(appContext);
            client.setLocOption(buildOption());
            client.registerLocationListener(listener);
            client.start();
            return true;
        }
    }

    /**
     * Clears started first. The listener is unregistered and the client stopped and dropped only
     * when the client reports itself as started.
     */
    public void stop() {
        LogHelper.logError("stop:" + started);
        synchronized (lock) {
            started = false;
            if (client != null) {
                if (client.isStarted()) {
                    client.unRegisterLocationListener(listener);
                    client.stop();
                    client = null;
                }
            }
        }
    }

    /**
     * Built once and reused by every later start. The scan span asks for a fix every 6000 ms, and
     * Wi-Fi scan results stay valid for 300000 ms, which is five minutes.
     */
    private LocationClientOption buildOption() {
        if (options == null) {
            options = new LocationClientOption();
            options.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式：高精度
            options.setCoorType("bd09ll");//设置返回的定位结果坐标系
            options.setScanSpan(6000);//设置发起定位请求的间隔
            options.setOpenGps(true);//设置是否使用gps
            options.setIsNeedAddress(true);//设置是否需要地址信息
            options.setIsNeedLocationDescribe(true);//设置是否需要地址描述
            options.setNeedDeviceDirect(false);//设置是否需要设备方向结果
            options.setLocationNotify(false);//设置是否当GPS有效时持续输出GPS结果
            options.setIgnoreKillProcess(true);//设置是否在stop的时候杀死定位进程，此处不杀死
            options.setWifiCacheTimeOut(300000);//设置WiFi扫描结果的有效期
            options.setNeedNewVersionRgc(true);//设置是否需要最新版本的地址信息
            options.setIsNeedLocationDescribe(true);//设置是否需要地址描述
            options.setIsNeedLocationPoiList(true);//设置是否需要POI结果，可以在BDLocation.getPoiList.中得到数据
            options.SetIgnoreCacheException(false);//设置是否搜集CRASH信息
            options.setIsNeedAltitude(false);//定位结果中是否需要海拔信息
        }
        return options;
    }

    private class LocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                // Other location types are logged here and are then dropped by the check below.
                if (location.getLocType() != BDLocation.TypeGpsLocation && location.getLocType() != BDLocation.TypeNetWorkLocation) {
                    LogHelper.logError("-------type: " + location.getLocType());
                }

                // 仅处理网络定位和GPS定位的结果
                if (location.getLocType() == BDLocation.TypeNetWorkLocation || location.getLocType() == BDLocation.TypeGpsLocation) {
                    // Six decimals, such as 22.543099. String.format uses Locale.US, so the
                    // decimal separator is always a dot.
                    String latitude = String.format(Locale.US, "%.6f", location.getLatitude());
                    String longitude = String.format(Locale.US, "%.6f", location.getLongitude());

                    // The position goes out over SIP only while logged in; storing and posting
                    // below happen either way.
                    if (SystemUtils.isSipLogin()) {
                        SipCommandSender.getInstance().sendLocationInfo(
                                appContext, latitude, longitude, "0", 4, location.getGpsAccuracyStatus() + "",
                                location.getSpeed() + "", location.getDirection() + "");
                    }

                    // Written on the SDK callback and read through getLastLocation.
                    lastLocation = location;
                    LocationEvents.postLocation(lastLocation);
                }
            }
        }
    }
}
