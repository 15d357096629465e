// Stand-in in stubs/ for the Baidu location SDK: receives fixes from LocationClient (the stand-in
// delivers none).
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
