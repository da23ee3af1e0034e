// Stand-in for the Baidu map SDK's BitmapDescriptor (com.baidu.mapapi, not served by any registry): an icon for the
// map, from a view or a drawable resource. Nothing is drawn here.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
