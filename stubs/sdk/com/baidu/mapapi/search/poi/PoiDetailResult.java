// Stand-in in stubs/ for the Baidu search SDK: a POI detail answer, always empty.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
