// Stand-in in stubs/ for the Baidu map SDK: options for the plain MapView; it holds nothing.
package com.baidu.mapapi.map;

public class BaiduMapOptions {
    public BaiduMapOptions() {
    }
}
