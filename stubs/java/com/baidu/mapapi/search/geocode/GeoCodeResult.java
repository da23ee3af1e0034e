// Stand-in for the Baidu map SDK's GeoCodeResult (com.baidu.mapapi, not served by any registry).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
