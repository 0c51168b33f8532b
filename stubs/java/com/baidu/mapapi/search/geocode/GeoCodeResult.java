// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served): address-to-coordinate result
// (the app asks for none).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
