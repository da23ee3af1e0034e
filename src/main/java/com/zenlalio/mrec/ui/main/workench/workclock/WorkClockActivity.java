/*
 * Runs the clock-in screen: a map with a fixed target ringed by a circle of radius meters, the
 * device's live position and compass heading, and a punch button that works only within range.
 * Fixes come from the locator's last location or from EventBus BDLocation events, pass through
 * updateLocation, and reach the UI as a Message on handler, which also ticks the one-second clock.
 * The handler compares each fix with targetLatLng, swaps between the map and the in-range panel,
 * and recenters through moveMapTo and calculateZoom, which share center. In-range punches go to
 * WorkClockPresenter.
 */
package com.zenlalio.mrec.ui.main.workench.workclock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.CoordUtil;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.inner.Point;
import com.baidu.mapapi.utils.DistanceUtil;
import com.zenlalio.mrec.R;
import com.zenlalio.mrec.ui.base.BaseActivity;
import com.zenlalio.mrec.ui.base.MessageEvent;
import com.zenlalio.mrec.ui.main.workench.workclock.record.PunchRecordActivity;
import com.zenlalio.mrec.ui.view.ToastHelper;
import com.zenlalio.mrec.ui.view.popmenu.DropPopMenu;
import com.zenlalio.mrec.ui.view.popmenu.MenuItem2;
import com.zenlalio.mrec.utils.SystemUtils;
import com.zenlalio.mrec.utils.location.BaiduLocator;
import com.zenlalio.mrec.utils.location.LocationUtils;
import com.zenlalio.mrec.utils.log.LogHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WorkClockActivity extends BaseActivity implements SensorEventListener, View.OnClickListener, WorkClockView {
    private BaiduMap baiduMap;
    /**
     * Starts equal to the target; calculateZoom then overwrites it with the midpoint of the
     * current fix and targetLatLng, and moveMapTo centers the camera on it.
     */
    private LatLng center;
    private String address;
    private MapView mapView;
    private LatLng targetLatLng;
    private TextView distanceTv;
    private MyLocationData myLocationData;
    public TextView timeTv;
    private RelativeLayout arriveButton;
    WorkClockPresenter<WorkClockView> presenter;
    private SensorManager sensorManager;

    //有效半径
    private int radius = 200;
    /**
     * Coordinates of the last fix, reused by onSensorChanged so heading updates keep the marker in
     * place; both stay 0.0 until updateLocation runs.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;
    private int direction = 0;
    /**
     * Whole meters from the latest handled fix to targetLatLng, truncated by the int cast.
     */
    private int distance = 0;

    private float zoom = 0;
    /**
     * Heading of the previous sensor event, used to skip changes of one degree or less.
     */
    private Double lastDirection = 0.0;

    private LinearLayout positioningOkLayout = null;
    private TextView checkInTv = null;

    /**
     * Set only in handleMessage, so it stays null until the first fix has been handled.
     */
    private LatLng currentLatLng = null;

    /**
     * Built on the thread that constructs the activity, so messages and runnables run on the main
     * thread even when updateLocation is reached from an EventBus POSTING delivery on another
     * thread. It carries both the location messages and the clock runnable, and onDestroy drops
     * both.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message handled here comes from updateLocation with a BDLocation in obj;
            // timeRunnable is posted as a callback, so it never reaches this cast.
            BDLocation bdLocation = (BDLocation) msg.obj;
            LatLng latLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
            currentLatLng = latLng;
            // Example: a fix 150 m from the target gives 150, which is within the 200 m radius and
            // takes the in-range branch; at 250 m the other branch runs.
            distance = (int) DistanceUtil.getDistance(targetLatLng, latLng);
            if (distance <= radius) {
                arriveButton.setBackgroundDrawable(getResources().getDrawable(
                        R.mipmap.restaurant_btbg_yellow));
                baiduMap.setMyLocationEnabled(true);
                distanceTv.setText(R.string.workclock_hint);
                // In range, the confirmation panel replaces the map; the visibility checks only
                // skip setting a value that is already in place.
                if (positioningOkLayout.getVisibility() == View.GONE) {
                    positioningOkLayout.setVisibility(View.VISIBLE);
                }
                if (mapView.getVisibility() == View.VISIBLE) {
                    mapView.setVisibility(View.GONE);
                }
                // The label follows isCheckInTime, so it matches the record id that onClick will
                // save at the same time of day.
                if (checkInTv != null) {
                    if (isCheckInTime()) {
                        checkInTv.setText(R.string.Check_in);
                    } else {
                        checkInTv.setText(R.string.Check_out);
                    }
                }
            } else {
                // Out of range, the text shows the remaining meters and the map comes back so the
                // target is visible.
                arriveButton.setBackgroundDrawable(getResources().getDrawable(
                        R.mipmap.restaurant_btbg_gray));
                baiduMap.setMyLocationEnabled(true);
                distanceTv.setText("距离目的地：" + distance + "米");
                if (mapView.getVisibility() == View.GONE) {
                    mapView.setVisibility(View.VISIBLE);
                }
                if (positioningOkLayout.getVisibility() == View.VISIBLE) {
                    positioningOkLayout.setVisibility(View.GONE);
                }
                if (checkInTv != null) {
                    if (isCheckInTime()) {
                        checkInTv.setText(R.string.Check_in);
                    } else {
                        checkInTv.setText(R.string.Check_out);
                    }
                }
            }
            // Recenters on every fix, in range or not, even while the map is hidden.
            moveMapTo(latLng);
        }
    };
    /**
     * Reschedules itself every 1000 ms on handler, so it keeps running until onDestroy clears the
     * handler's queue. The time is shown in 24-hour HH:mm:ss.
     */
    private Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");

            Date curDate = new Date(System.currentTimeMillis());
            String str = formatter.format(curDate);
            timeTv.setText(str);
            handler.postDelayed(timeRunnable, 1000);
        }
    };

    public static Intent newIntent(Context packageContext) {
        return new Intent(packageContext, WorkClockActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtils.setImmersive(this, R.layout.activity_work_clock, R.color.main_blue, R.color.white,false,false);
        // Guarded because EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        presenter = new WorkClockPresenter<>();
        presenter.attachView(this);
        // With location off, setup is deferred to onActivityResult under request code 100. Until
        // then no map exists, so EventBus fixes only update the stored coordinates.
        if (!LocationUtils.isLocationEnabled(this)) {
            LocationUtils.openLocationSettings(this, 100);
        } else {
            initView(null);
            onRegisterListener();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from location settings: if location is still off, the screen closes with a toast;
        // otherwise the same setup as in onCreate runs.
        if(requestCode == 100) {
            if (!LocationUtils.isLocationEnabled(this)) {
                ToastHelper.showToastRes(R.string.gps_req);
                this.finish();
            } else {
                initView(null);
                onRegisterListener();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing first stops new fixes from reaching updateLocation. Clearing the handler
        // then removes pending location messages and stops timeRunnable from rescheduling, so
        // neither touches views after destruction.
        presenter.detachView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void initView(View decorView) {
        setTitleStyle(3);
        setTitleRes(R.string.workclock);
        setRightInfo(R.drawable.more, null, this);
        initMap();
        // Starting the clock before timeTv is looked up works because post only queues the
        // runnable, and it runs after initView returns.
        handler.post(timeRunnable);
        distanceTv = (TextView) findViewById(R.id.distance_tv);
        timeTv = (TextView) findViewById(R.id.arriver_timetv);//时间
        arriveButton = (RelativeLayout) findViewById(R.id.arriver_bt);
        arriveButton.setOnClickListener(this);
        positioningOkLayout = (LinearLayout) findViewById(R.id.positioningOk_rl);
        checkInTv = (TextView) findViewById(R.id.check_in_tv);

        // A cached fix, if any, gives an immediate position instead of waiting for the first
        // EventBus event.
        BDLocation loc = BaiduLocator.getInstance(this).getLastLocation();

        // Must be set before addTargetOverlays, which does nothing on null, and before the first
        // queued location message is handled.
        targetLatLng = new LatLng(22.543754d, 113.963166d);
        center = targetLatLng;
        addTargetOverlays();
        if (loc != null) {
            updateLocation(loc);
        }

    }

    @Override
    public void onRegisterListener() {
        super.onRegisterListener();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventbus(MessageEvent event) {
        // Drops events with non-null data that is not this activity; events for this screen or
        // without data are accepted but need no action here.
        if (event.getData() != null && !event.getData().equals(this)) {
            LogHelper.logDebug("drop message: " + event.getMessage());
            return;
        }
    }

    private void initMap() {
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mapView = (MapView) findViewById(R.id.mapview);

        mapView.setVisibility(View.VISIBLE);
        mapView.showZoomControls(false);
        // baiduMap is assigned in the same method as sensorManager, so whenever the sensor
        // listener is registered, onSensorChanged can use baiduMap.
        baiduMap = mapView.getMap();
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        baiduMap.setMyLocationEnabled(true);
        baiduMap.setCompassEnable(true);
    }

    private void addTargetOverlays() {
        if (targetLatLng == null) return;
        // Drawn with the same radius value that handleMessage tests distances against, so the ring
        // marks the punch zone.
        CircleOptions textOption1 = new CircleOptions().fillColor(getResources().getColor(R.color.viewmap_blue))
                .center(targetLatLng).stroke(new Stroke(1,
                        getResources().getColor(R.color.main_blue)))
                .radius(radius);
        baiduMap.addOverlay(textOption1);

        //在地图上新增覆盖物
        View viewMarker = LayoutInflater.from(this).inflate(R.layout.map_company, null);
        final TextView tv_company_name = viewMarker.findViewById(R.id.map_company_tv_name);
        tv_company_name.setText("示例公司");
        MarkerOptions markerOptions = new MarkerOptions().position(targetLatLng)
                .icon(BitmapDescriptorFactory.fromView(viewMarker));
        baiduMap.addOverlay(markerOptions);
        //调整地图缩放大小
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(20);
        baiduMap.setMapStatus(msu);
    }


    @SuppressLint("WrongConstant")
    private boolean isCheckInTime() {
        // Only AM_PM decides the result: 0 means AM, so midnight to 11:59:59 counts as check-in
        // and noon onward as check-out. Example: 11:30 gives true and 12:05 gives false.
        boolean result = false;
        long time = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int hour = calendar.get(Calendar.HOUR);
        int amPm = calendar.get(Calendar.AM_PM);
        if (amPm == 0) {
            result = true;
        }
        return result;
    }

    private void moveMapTo(LatLng latLng) {
        // With no target, the map centers on the fix itself; otherwise it uses center, which
        // calculateZoom has just set to the midpoint, so the zoom must be computed before the
        // update is built.
        if (targetLatLng == null) {
            zoom = calculateZoom(latLng);
            //设置地图中心点以及缩放级别
            MapStatusUpdate u2 = MapStatusUpdateFactory.newLatLngZoom(latLng, zoom);
            //以动画方式更新地图状态
            baiduMap.animateMapStatus(u2);
        } else {
            zoom = calculateZoom(latLng);
            //设置地图中心点以及缩放级别
            MapStatusUpdate u2 = MapStatusUpdateFactory.newLatLngZoom(center, zoom);
            //以动画方式更新地图状态
            baiduMap.animateMapStatus(u2);
        }
    }

    /**
     * Takes the bounding box of the fix and the target, measures its diagonal, stores the box
     * midpoint in center as a side effect, and maps the diagonal to a zoom level from 4 to 18. At
     * least one point must be non-null, or get(0) on the empty lists throws
     * IndexOutOfBoundsException.
     */
    private float calculateZoom(LatLng latLng) {
        float zoom;
        List<Double> longtitudeList = new ArrayList<>();
        List<Double> latitudeList = new ArrayList<>();
        if (latLng != null) {
            longtitudeList.add(latLng.longitude);
            latitudeList.add(latLng.latitude);
        }

        if (targetLatLng != null) {
            longtitudeList.add(targetLatLng.longitude);
            latitudeList.add(targetLatLng.latitude);
        }
        double jingDuMax, jingDuMin, weiDuMax, weiDuMin;
        jingDuMax = jingDuMin = longtitudeList.get(0);
        weiDuMax = weiDuMin = latitudeList.get(0);
        for (int i = 0; i < longtitudeList.size(); i++) {
            jingDuMax = Math.max(jingDuMax, longtitudeList.get(i));
            jingDuMin = Math.min(jingDuMin, longtitudeList.get(i));
        }

        for (int i = 0; i < latitudeList.size(); i++) {
            weiDuMax = Math.max(weiDuMax, latitudeList.get(i));
            weiDuMin = Math.min(weiDuMin, latitudeList.get(i));
        }

        int distance = (int) (getDistance(new LatLng(weiDuMax, jingDuMax), new LatLng(weiDuMin, jingDuMin)));
        // 计算中心点
        center = new LatLng(
                (weiDuMax + weiDuMin) / 2d,
                (jingDuMax + jingDuMin) / 2d
        );

        //不同缩放比例，对应不同的显示要素
        final int[] zoomTable = {2500000, 2000000, 1000000, 500000, 200000, 100000, 50000, 25000, 20000, 10000, 5000, 2000, 1000, 500, 100, 50, 20, 0};

        // The index is the first entry smaller than the distance, capped at 14, and the zoom is
        // index plus 4. Example: 300 first exceeds 100 at index 14, giving 18; 3000 first exceeds
        // 2000 at index 11, giving 15; 0 or -1 matches nothing, reaches 18, is capped to 14, and
        // also gives 18.
        int index;
        for (index = 0; index < zoomTable.length; index++) {
            if (zoomTable[index] < distance) {
                break;
            }
        }
        if (index > 14) {
            index = 14;
        }

        zoom = index + 4;
        return zoom;
    }

    /**
     * Converts both points to the SDK's projected Point and measures between them; it returns -1
     * when an input or a conversion is null.
     */
    public double getDistance(LatLng p1, LatLng p2) {
        if (p1 == null || p2 == null) {
            return -1;
        }
        // 把LatLng 转换为对应point
        Point point1 = CoordUtil.ll2point(p1);
        Point point2 = CoordUtil.ll2point(p2);
        if (point1 == null || point2 == null) {
            return -1;
        }
        double distance = CoordUtil.getDistance(point1, point2);
        return distance;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // For the orientation sensor, values[0] (DATA_X) is the azimuth in degrees.
        double direction = event.values[SensorManager.DATA_X];
        // The marker is redrawn only when the heading moves more than one degree from the previous
        // event. Because lastDirection updates on every event, readings of 10.0, 10.8 and 11.5
        // never redraw.
        if (Math.abs(direction - lastDirection) > 1) {
            this.direction = (int) direction;
            myLocationData = new MyLocationData.Builder()
                    .direction(this.direction)
                    .latitude(this.latitude)
                    .longitude(this.longitude).build();
            baiduMap.setMyLocationData(myLocationData);
        }
        lastDirection = direction;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.arriver_bt) {
            // distance starts at 0, so the currentLatLng check keeps a punch from being saved
            // before any fix is handled. The record id is 0 before noon and 1 from noon; the
            // success toast appears before the save call.
            if (distance <= radius && currentLatLng != null) {
                ToastHelper.showToastRes(R.string.workclock_suc);
                if (isCheckInTime()) {
                    presenter.savePunch(new Date(), 0, currentLatLng.latitude, currentLatLng.longitude);
                } else {
                    presenter.savePunch(new Date(), 1, currentLatLng.latitude, currentLatLng.longitude);
                }
            }
        } else if (v.getId() == R.id.right_tv) {
            DropPopMenu popMenu = new DropPopMenu(this);
            // Every item opens the punch record screen; the clicked position and item are not
            // consulted.
            popMenu.setItemClickListener(new DropPopMenu.ItemClickListener() {
                @Override
                public void onItemClick3(AdapterView<?> parent, View view, int position, long id, MenuItem2 info) {
                    Intent intent = PunchRecordActivity.newIntent(WorkClockActivity.this);
                    startActivity(intent);
                }
            });
            popMenu.setItems(buildPopMenuItems());
            popMenu.show(v);
            // Dims the window behind the menu by lowering this window's alpha to 0.6.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.6f;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getWindow().setAttributes(lp);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view gets resume and pause forwarded; it is null before initMap and after
        // onDestroy.
        if (mapView != null) {
            mapView.onResume();
        }
        // Registered in onResume and unregistered in onStop. sensorManager is only assigned by
        // initMap, which has not run while the location settings are open.
        if (sensorManager != null) {
            sensorManager.registerListener(this,
                    sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                    SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onGpsEventbus(BDLocation loc) {
        if (loc != null && (loc.getLocType() == BDLocation.TypeGpsLocation
                || loc.getLocType() == BDLocation.TypeOffLineLocation
                || loc.getLocType() == BDLocation.TypeNetWorkLocation)) {
            updateLocation(loc);
        }
    }

    private List<MenuItem2> buildPopMenuItems() {
        List<MenuItem2> items = new ArrayList<>();
        items.add(new MenuItem2(1, getString(R.string.Punch_record)));
        items.add(new MenuItem2(2, getString(R.string.Punch_settings)));
        return items;
    }


    /**
     * Stores the fix, refreshes the map's location marker with the current heading, and queues the
     * fix for handleMessage. Before the map exists, only the coordinates and address are kept and
     * the UI is left alone.
     */
    private void updateLocation(BDLocation loc) {
        latitude = loc.getLatitude();
        longitude = loc.getLongitude();
        address = loc.getAddrStr();
        if (baiduMap != null) {
            myLocationData = new MyLocationData.Builder()
                    .direction(direction)
                    .latitude(latitude)
                    .longitude(longitude).build();
            baiduMap.setMyLocationData(myLocationData);
            baiduMap.setMyLocationConfiguration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, BitmapDescriptorFactory.fromResource(R.drawable.map_self_marker)));
            Message message = new Message();
            message.obj = loc;
            handler.sendMessage(message);
        }
    }

}
