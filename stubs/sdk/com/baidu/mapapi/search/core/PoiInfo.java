// Stand-in in stubs/ for the Baidu search SDK: one place in a POI answer (the stand-in finds none).
package com.baidu.mapapi.search.core;

public class PoiInfo {
    public String name;
}
