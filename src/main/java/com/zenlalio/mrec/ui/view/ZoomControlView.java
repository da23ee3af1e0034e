/*
 * Two-button zoom widget for a Baidu MapView: each tap applies a one-step zoom update to the map,
 * then reads the new map status and enables or disables the buttons against the map's zoom limits.
 * setMapView must be called before any tap, because it supplies the map and the limits that
 * onClick and updateZoomButtons use.
 */
package com.zenlalio.mrec.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.zenlalio.mrec.R;

/**
 * 地图放大缩小控制器，控制放大缩小按钮的可点击性
 */
public class ZoomControlView extends LinearLayout implements View.OnClickListener {
    private BaiduMap baiduMap;
    private MapView mapView=null;
    /**
     * Snapshot of the map status, read again after each tap.
     */
    private MapStatus mapStatus;

    private ImageView plusView;
    private ImageView reduceView;

    //地图最大和最小状态
    private float maxZoom;
    /**
     * Both limits are captured once in setMapView, so later limit changes on the map are not seen.
     */
    private float minZoom;

    public ZoomControlView(Context context) {
        super(context);
        initView(context);
    }

    public ZoomControlView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    /**
     * Inflates the layout into this view itself and routes both buttons to onClick.
     */
    private void initView(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.zoom_control_layout, this);
        plusView = (ImageView) view.findViewById(R.id.zoom_control_plus);
        reduceView = (ImageView) view.findViewById(R.id.zoom_control_reduce);
        plusView.setOnClickListener(this);
        reduceView.setOnClickListener(this);
    }

    /**
     * Throws on a null map view before any field is changed.
     */
    public void setMapView(MapView mapView) {
        if (mapView == null) {
            throw new NullPointerException("you should call setMapView(MapView mapView) at first");
        }
        this.mapView = mapView;
        this.baiduMap = mapView.getMap();
        mapStatus = baiduMap.getMapStatus();
        this.maxZoom = baiduMap.getMaxZoomLevel();
        this.minZoom = baiduMap.getMinZoomLevel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.zoom_control_plus:
                baiduMap.setMapStatus(MapStatusUpdateFactory.zoomOut());
                break;
            case R.id.zoom_control_reduce:
                baiduMap.setMapStatus(MapStatusUpdateFactory.zoomIn());
                break;
        }

        // The status read right after setMapStatus is what drives the button states.
        mapStatus = mapView.getMap().getMapStatus();
        updateZoomButtons();
    }

    /**
     * Strictly between the limits both buttons are on; at exactly minZoom plus is off and reduce
     * is on; at or above maxZoom, or below minZoom, plus is on and reduce is off. With limits 3
     * and 21, zoom 12 enables both, and zoom 21 turns reduce off.
     */
    private void updateZoomButtons() {
        float curZoom = mapStatus.zoom;
        if (curZoom > minZoom && curZoom < maxZoom) {
            if (!plusView.isEnabled()) {
                plusView.setEnabled(true);
            }

            if (!reduceView.isEnabled()) {
                reduceView.setEnabled(true);
            }
        }else if (curZoom == minZoom) {
            reduceView.setEnabled(true);
            plusView.setEnabled(false);
        }else {
            plusView.setEnabled(true);
            reduceView.setEnabled(false);
        }
    }
}
