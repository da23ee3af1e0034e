// Stand-in for the Baidu map SDK's projected Point (com.baidu.mapapi, not served by any registry): metres on the map plane.
package com.baidu.mapapi.model.inner;

public class Point {
    public int x;
    public int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
