// Stand-in for the Baidu map SDK's ReverseGeoCodeOption (com.baidu.mapapi, not served by any registry): the point
// whose address a reverse geocode asks for.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeOption {
    private LatLng location;

    public ReverseGeoCodeOption location(LatLng location) {
        this.location = location;
        return this;
    }
}
