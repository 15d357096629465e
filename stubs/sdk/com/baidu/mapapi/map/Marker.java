// Stand-in in stubs/ for the Baidu map SDK: a map marker type; the plain map places none.
package com.baidu.mapapi.map;

public final class Marker {
    private Marker() {
    }
}
