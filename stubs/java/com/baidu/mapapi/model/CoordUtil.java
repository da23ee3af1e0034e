// Stand-in for the Baidu map SDK's CoordUtil (com.baidu.mapapi, not served by any registry): projects degrees onto the
// map plane (spherical Mercator, metres) and measures straight distances there.
package com.baidu.mapapi.model;

import com.baidu.mapapi.model.inner.Point;

public class CoordUtil {
    private static final double EARTH_RADIUS = 6378137;

    public static Point ll2point(LatLng latLng) {
        double x = EARTH_RADIUS * Math.toRadians(latLng.longitude);
        double y = EARTH_RADIUS * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latLng.latitude) / 2));
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public static double getDistance(Point p1, Point p2) {
        return Math.hypot(p1.x - p2.x, p1.y - p2.y);
    }
}
