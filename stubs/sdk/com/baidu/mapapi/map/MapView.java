// Stand-in in stubs/ for the Baidu map SDK: MapView is a plain FrameLayout that fills the space it
// is given with one flat colour (no tiles, no zoom controls, no network). getMap() answers the
// BaiduMap stand-in, which keeps what is set on it.
package com.baidu.mapapi.map;

import android.content.Context;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    /** Plain land-like colour shown instead of a map. */
    public static final int PLAIN_COLOUR = 0xFFEAE6DC;
    private static boolean mapCustomEnable;

    private final BaiduMap map;
    private boolean zoomControlsShown = true;

    public MapView(Context context, BaiduMapOptions options) {
        super(context);
        setBackgroundColor(PLAIN_COLOUR);
        map = new BaiduMap();
    }

    public static void setMapCustomEnable(boolean enable) {
        mapCustomEnable = enable;
    }

    public static boolean isMapCustomEnable() {
        return mapCustomEnable;
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showZoomControls(boolean show) {
        zoomControlsShown = show;
    }

    public boolean isZoomControlsShown() {
        return zoomControlsShown;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.destroy();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Like a map, take all the room offered, even when added with wrap_content.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }
}
