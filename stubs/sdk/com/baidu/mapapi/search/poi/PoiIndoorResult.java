// Stand-in in stubs/ for the Baidu search SDK: an indoor POI answer, always empty.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiIndoorResult extends SearchResult {
}
