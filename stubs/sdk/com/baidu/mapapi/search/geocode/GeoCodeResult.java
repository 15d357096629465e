// Stand-in in stubs/ for the Baidu search SDK: a forward geocode answer (never produced).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
