// Stand-in for the Baidu map SDK's Stroke (com.baidu.mapapi, not served by any registry): an outline width and colour.
package com.baidu.mapapi.map;

public class Stroke {
    public Stroke(int strokeWidth, int color) {
    }
}
