// Stand-in in stubs/ for the Baidu location SDK. This device has no location service: start()
// and stop() only switch the client on and off, and no fix is ever delivered to the registered
// listeners (the app's screens then keep their "no location yet" state: LocationActivity keeps the
// point it was given or 0/0, LocationSearchActivity has no city and shows its permission hint,
// RegisterDateActivity leaves the address field as it is).
package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option;
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }
}
