// Stand-in in stubs/ for the Baidu map SDK: a marker image handle; the plain map draws none.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
    private BitmapDescriptor() {
    }
}
