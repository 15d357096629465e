// Stand-in in stubs/ for the Baidu location SDK (a device). The device reports the location that the
// system property cloudorder.location gives, as "latitude,longitude,city,address": start() hands that fix
// to the registered listeners on the main thread. Without the setting no fix is ever delivered (the
// screens then keep their "no location yet" state).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        started = true;
        String setting = System.getProperty("cloudorder.location");
        if (setting == null) {
            return;
        }
        final String[] parts = setting.split(",", 4);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation fix = new BDLocation(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()),
                        parts.length > 2 ? parts[2].trim() : "", parts.length > 3 ? parts[3].trim() : "");
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(fix);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }
}
