// Stand-in in stubs/ for the Baidu map SDK (no registry serves it): initialize() only records the
// application context; no map data, key check or network is involved.
package com.baidu.mapapi;

import android.content.Context;

public final class SDKInitializer {
    private static Context appContext;

    private SDKInitializer() {
    }

    public static void initialize(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** True once initialize() has run. */
    public static boolean isInitialized() {
        return appContext != null;
    }
}
