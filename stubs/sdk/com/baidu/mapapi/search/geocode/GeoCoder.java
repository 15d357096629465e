// Stand-in in stubs/ for the Baidu search SDK (a map service): GeoCoder answers a reverse geocode on the
// main thread, with no network: the device's own location (the setting cloudorder.location,
// "latitude,longitude,city,address") gets its address, any other point its coordinates as text.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

public class GeoCoder {
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (destroyed || option == null || option.location == null) {
            return false;
        }
        final LatLng point = option.location;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(address(point), point));
                }
            }
        });
        return true;
    }

    private static String address(LatLng point) {
        String setting = System.getProperty("cloudorder.location");
        String[] parts = setting == null ? new String[0] : setting.split(",", 4);
        if (parts.length == 4 && Math.abs(Double.parseDouble(parts[0].trim()) - point.latitude) < 1e-6
                && Math.abs(Double.parseDouble(parts[1].trim()) - point.longitude) < 1e-6) {
            return parts[3].trim();
        }
        return String.format(java.util.Locale.US, "%.6f,%.6f", point.latitude, point.longitude);
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
