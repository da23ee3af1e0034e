// Stand-in for the Baidu map SDK's MapPoi (com.baidu.mapapi, not served by any registry): a tapped point of interest.
package com.baidu.mapapi.map;

public class MapPoi {
}
