/*
 * Map widget wrapping a Baidu MapView that shows the device's own position and one marker per
 * online user that has coordinates. Own positions arrive as BDLocation events on EventBus and are
 * kept in latitude and longitude, which the my-location button centres on. Tapping a marker
 * centres the map on its user and starts a reverse geocode; onGetReverseGeoCodeResult then draws
 * the address as an info window above that marker. Callers add or remove user markers by id. They
 * must call onDestroyMap to release the MapView, the GeoCoder and the EventBus registration.
 */
package com.zenlalio.mrec.ui.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.zenlalio.mrec.R;
import com.zenlalio.mrec.ui.main.workench.clustermanager.UserTreeView.bean.UserBean;
import com.zenlalio.mrec.ui.main.workench.clustermanager.callback.UserConsumer;
import com.zenlalio.mrec.ui.view.ZoomControlView;
import com.zenlalio.mrec.utils.location.BaiduLocator;
import com.zenlalio.mrec.utils.log.LogHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The view is its own click, geocode-result and UserConsumer listener, so reverse geocodes and
 * handleUser calls all land in its methods.
 */
public class ViewMap extends RelativeLayout implements View.OnClickListener,
        OnGetGeoCoderResultListener, UserConsumer {
    // ===========================================================
    // Fields
    // ===========================================================
    private MapView mapView;
    private BaiduMap baiduMap;

    /**
     * Lets only the first valid fix recentre the camera; later fixes just move the location dot.
     */
    private boolean firstLocation = true;
    /**
     * Latitude and longitude both 0 act as "no fix": moveToMyLocation refuses to move, and an
     * unusable location event resets both to 0.
     */
    private double latitude;
    private double longitude;
    private String address;
    private RelativeLayout markerLayout;
    private TextView addressView;
    private Context context;
    private GeoCoder geoCoder;
    /**
     * Chooses how the next reverse-geocode result is drawn. It is true after a marker tap and
     * false after handleUser.
     */
    private boolean markerSelected;
    private Marker selectedMarker;
    private ImageView locationButton;
    private String reverseAddress;
    private boolean pendingRecenter;
    private ZoomControlView zoomControl;
    /**
     * sn of the user whose info window was last opened, so removeUserMarker can close that window
     * when the user is removed.
     */
    private String selectedUserSn = null;
    /**
     * Markers added by this view, each carrying its UserBean under the "user" bundle key.
     * removeMarkersById searches this list.
     */
    private List<Marker> markers = new ArrayList<>();

    /**
     * Tapping any info window simply closes it.
     */
    InfoWindow.OnInfoWindowClickListener infoWindowClickListener = new InfoWindow.OnInfoWindowClickListener() {
        @Override
        public void onInfoWindowClick() {
            baiduMap.hideInfoWindow();
        }
    };

    public ViewMap(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);

    }

    public ViewMap(Context context) {
        this(context, null);
    }

    public ViewMap(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView(Context context) {
        this.context = context;
        inflate(getContext(), R.layout.view_map, this);
        // Subscribes onEventbus to BDLocation posts; the check avoids the exception EventBus
        // throws on a duplicate registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setupViews();

        mapView = findViewById(R.id.bd_map_view);
        markerLayout = findViewById(R.id.map_marker_layout);
        addressView = markerLayout.findViewById(R.id.map_info_address);

        // Every later setup step goes through baiduMap, so it must be fetched right after the
        // MapView is found.
        baiduMap = mapView.getMap();
        zoomControl = findViewById(R.id.myzoomview);

        baiduMap.setMyLocationEnabled(true);
        mapView.showZoomControls(false);

        locationButton = findViewById(R.id.map_my_location);
        locationButton.setOnClickListener(this);

        // The map starts at zoom 18; moveToMyLocation later zooms in to 20.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(18.0f);
        baiduMap.setMapStatus(msu);
        zoomControl.setMapView(mapView);

        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this);

        setMapListeners();
        // Seeds the position from the locator's cached fix before any event arrives. When a fix
        // exists, this first call also uses up firstLocation and centres the map on it.
        BDLocation location = BaiduLocator.getInstance(getContext()).getLastLocation();
        if (location != null) {
            setMyLocation(location);
        }
    }

    private void setMapListeners() {
        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // A tap on empty map hides both the address layout and any open info window.
                markerLayout.setVisibility(View.GONE);
                baiduMap.hideInfoWindow();
            }

            @Override
            public void onMapPoiClick(MapPoi mapPoi) {

            }
        });
        baiduMap.setOnMyLocationClickListener(new BaiduMap.OnMyLocationClickListener() {
            @Override
            public boolean onMyLocationClick() {
                return false;
            }
        });
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
            }
        });
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Set before the geocode starts, so the result handler anchors the window on this
                // marker.
                markerSelected = true;
                selectedMarker = marker;
                UserBean user = (UserBean) marker.getExtraInfo().getSerializable("user");
                if (user != null) {
                    LogHelper.logError("geo:" + user.lat + "X" + user.lng);
                    // lat and lng are strings, and parseDouble throws NumberFormatException on
                    // malformed text.
                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(new LatLng(Double.parseDouble(user.lat), Double.parseDouble(user.lng)));
                    baiduMap.animateMapStatus(u);
                }
                geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(marker.getPosition()));
                // Returns true to report the tap as handled.
                return true;
            }
        });

    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // Failed or null results are ignored, leaving any current window as it is.
        if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
            //获取点击的坐标地址
            reverseAddress = result.getAddress();
            LogHelper.logError("geo---" + reverseAddress + "---" + result.getSematicDescription() + "\n" + result.getLocation().toString());
            // After a marker tap the window is anchored on the marker; otherwise it sits at the
            // geocoded location.
            if (markerSelected) {
                showInfoWindow(true);
            } else {
                showAddressWindow(result.getLocation(), result.getAddress());
            }

        }
    }

    /**
     * With isMarker true, the window is anchored at selectedMarker, shows the reverse-geocoded
     * address and records the marker user's sn. With false, it uses the stored own position and
     * its address.
     */
    private void showInfoWindow(boolean isMarker) {
        LatLng position;
        if (isMarker) {
            position = selectedMarker.getPosition();
            addressView.setText(reverseAddress);
            if (selectedMarker.getExtraInfo() != null) {
                UserBean user = (UserBean) selectedMarker.getExtraInfo().getSerializable("user");
                selectedUserSn = user == null ? null : user.sn;
            }
        } else {
            position = new LatLng(latitude, longitude);
            addressView.setText(address);
        }

        TextView textView = new TextView(context);
        textView.setBackgroundResource(R.drawable.location_marker);
        textView.setPadding(10, 10, 10, 20);
        textView.setText(isMarker ? reverseAddress : address);
        textView.setTextColor(Color.parseColor("#fff5eb"));
        // The negative y offset of 47 px lifts the window above the position, clear of the marker
        // icon.
        InfoWindow mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(textView), position, -47, infoWindowClickListener);
        baiduMap.showInfoWindow(mInfoWindow);
    }

    private void showAddressWindow(LatLng position, String pos) {
        TextView textView = new TextView(context);
        textView.setBackgroundResource(R.drawable.location_marker);
        textView.setPadding(10, 10, 10, 20);
        textView.setText(pos);
        textView.setTextColor(Color.parseColor("#fff5eb"));
        InfoWindow mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(textView), position, -50, infoWindowClickListener);
        baiduMap.showInfoWindow(mInfoWindow);
    }


    /**
     * Any existing marker for the user's id is removed first, so each id has at most one marker.
     * An update for a user who is offline or lacks coordinates therefore leaves that user with no
     * marker.
     */
    public void addMarker(UserBean user) {
        if (baiduMap == null) {
            return;
        }
        removeMarkersById(user.id);
        if (user.Online && user.lat != null && user.lng != null) {
            BitmapDescriptor sourceBitmap = createMarkerIcon(user.name, user.subtype);
            LatLng latlng = new LatLng(Double.parseDouble(user.lat), Double.parseDouble(user.lng));
            MarkerOptions options = new MarkerOptions()
                    .position(latlng)
                    .zIndex(9)
                    .icon(sourceBitmap)
                    .draggable(true);
            Marker marker = (Marker) baiduMap.addOverlay(options);
            Bundle bundle = new Bundle();
            bundle.putSerializable("user", user);
            marker.setExtraInfo(bundle);

            markers.add(marker);
        }
    }

    private void removeMarkersById(String id) {
        Iterator<Marker> iterator = markers.iterator();
        while (iterator.hasNext()) {

            Marker marker = iterator.next();

            // Every listed marker was built by addMarker, so each carries a user bundle.
            UserBean userTemp = (UserBean) marker.getExtraInfo().getSerializable("user");
            // marker.remove takes the overlay off the map, and iterator.remove drops it from the
            // list without a ConcurrentModificationException.
            if (userTemp != null && userTemp.id.equals(id)) {
                marker.remove();
                iterator.remove();
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.map_my_location) {
            moveToMyLocation();
        }
    }

    private void moveToMyLocation() {
        // No fix yet, so a toast is shown instead of moving the camera.
        if (longitude == 0 && latitude == 0) {
            Toast.makeText(context, context.getString(R.string.map_location), Toast.LENGTH_SHORT).show();
            return;
        }
        if (pendingRecenter) {
            pendingRecenter = false;
        }
        final MapStatus.Builder builder;
        LatLng ll = new LatLng(latitude, longitude);
        // Zooms to 20, closer than the initial 18.
        builder = new MapStatus.Builder()
                .target(ll)
                .zoom(20.0f);
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(builder.build());
        baiduMap.animateMapStatus(mapStatusUpdate);
    }

    /**
     * Centres on the given user without changing zoom. Clearing markerSelected makes any geocode
     * result arriving afterwards use showAddressWindow. Malformed lat or lng strings throw from
     * parseDouble.
     */
    @Override
    public void handleUser(UserBean user) {
        String latitude = user.lat;
        String longitude = user.lng;
        markerSelected = false;
        LatLng llNewCenter;
        llNewCenter = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));

        MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
                .target(llNewCenter).build());
        baiduMap.animateMapStatus(u);
    }


    /**
     * Call once when the view is finished. Afterwards mapView is null and the geocoder is
     * destroyed, so the view must not be used again.
     */
    public void onDestroyMap(){
        baiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        mapView = null;
        geoCoder.destroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Inflates the marker layout with the name and an icon chosen by subtype. Subtypes 1, 2, 6 and
     * any unlisted value get zfy3d; 4, 7 and 8 get ipc3d; 5 gets phone3d. fromView renders the
     * inflated view into a bitmap.
     */
    public BitmapDescriptor createMarkerIcon(String name, int type) {
        View view = LayoutInflater.from(context).inflate(R.layout.map_marker, null);
        TextView tv = view.findViewById(R.id.map_marker_tv_name);
        ImageView iv = view.findViewById(R.id.map_marker_iv_logo);
        tv.setText(name);
        switch (type) {
            case 1:
            case 2:
            case 6:
                iv.setImageResource(R.drawable.zfy3d);
                break;
            case 4:
            case 7:
                iv.setImageResource(R.drawable.ipc3d);
                break;
            case 5:
                iv.setImageResource(R.drawable.phone3d);
                break;
            case 8:
                iv.setImageResource(R.drawable.ipc3d);
                break;
            default:
                iv.setImageResource(R.drawable.zfy3d);
                break;
        }
        return BitmapDescriptorFactory.fromView(view);
    }

    /**
     * Only GPS, network and offline fixes are used. A null location or any other type resets
     * latitude and longitude to 0, so moveToMyLocation refuses to recentre until a usable fix
     * arrives.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEventbus(BDLocation location) {
        if (location != null && (location.getLocType() == BDLocation.TypeGpsLocation
                || location.getLocType() == BDLocation.TypeNetWorkLocation
                || location.getLocType() == BDLocation.TypeOffLineLocation)) {
            setMyLocation(location);
        } else {
            latitude = 0d;
            longitude = 0d;
        }

    }

    private void setMyLocation(BDLocation location) {
        // The stored coordinates and address update even when baiduMap is null, so
        // moveToMyLocation and showInfoWindow still have them.
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        address = location.getAddrStr();
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(location.getRadius())
                // 此处设置开发者获取到的方向信息，顺时针0-360
                .direction(0)
                .latitude(location.getLatitude())
                .longitude(location.getLongitude())
                .build();
        if (baiduMap != null) {

            baiduMap.setMyLocationData(locData);

            // NORMAL mode draws map_self_marker at the fix without moving the camera, and the true
            // argument enables the direction arrow.
            MyLocationConfiguration configuration = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL,
                    true, BitmapDescriptorFactory.fromResource(R.drawable.map_self_marker));
            baiduMap.setMyLocationConfiguration(configuration);
            // Only the first usable fix animates the camera onto the device position; later fixes
            // leave the view where the user put it.
            if (firstLocation) {
                firstLocation = false;
                LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
                final MapStatus.Builder builder;
                builder = new MapStatus.Builder().target(point);
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }


        }
    }

    public void removeUserMarker(UserBean user) {
        if (baiduMap == null) {
            return;
        }
        removeMarkersById(user.id);
        // The window is closed only when it belongs to the removed user; windows of other users
        // stay open.
        if (selectedUserSn != null && selectedUserSn.equals(user.sn)) {
            markerLayout.setVisibility(View.GONE);
            baiduMap.hideInfoWindow();
        }

    }

    /**
     * Skips areas, offline users and users without latitude, then calls addMarker for the rest.
     * Because skipped users never reach addMarker, any old marker they have stays on the map.
     */
    public void addMarkers(List<UserBean> users) {
        for (UserBean user : users) {
            if (user.isArea) {
                continue;
            }
            if (!user.Online) {
                continue;
            }
            if (user.lat == null) {
                continue;
            }


            addMarker(user);

        }
    }

    private void setupViews(){

    }
}
