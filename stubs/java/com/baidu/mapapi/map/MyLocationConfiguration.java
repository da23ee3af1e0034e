// Stand-in for the Baidu map SDK's MyLocationConfiguration (com.baidu.mapapi, not served by any registry): how the own
// position is drawn.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

    public enum LocationMode {
        NORMAL
    }

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
    }
}
