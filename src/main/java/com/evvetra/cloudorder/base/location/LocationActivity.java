/*
 * Lets the user pick a point on a map and returns it to the caller. The starting lat, lon and addr
 * come from the launching intent. The first device location fix centres the map on them, or on the
 * fix itself when either coordinate is zero. When a map move finishes, the centre is reverse
 * geocoded asynchronously and the result replaces lat, lon, addr and the label. A pick returned by
 * LocationSearchActivity also replaces lat, lon and addr and re-centres the map. Confirm returns
 * the current values with result code 4 and type 2; back returns code 4 with type 1.
 */
package com.evvetra.cloudorder.base.location;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseActivity;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationActivity extends BaseActivity {

    private BaiduMap mBaiduMap;
    private Marker mMarker;
    private Activity act;
    /**
     * Boxed coordinates of the current pick, shared by the location, geocode and search-result
     * callbacks. The first fix compares them with 0 to tell whether the caller supplied a
     * position.
     */
    private Double lat;
    private Double lon;
    private String addr;
    LocationClient mLocClient;
    LatLng ll;
    private static String city;
    private GeoCoder mSearch;
    private LinearLayout searchKey;
    private SuggestionSearch mSuggestionSearch;
    private static List<String> cityList = new ArrayList<String>();
    private static Map<String, LatLng> cityMap = new HashMap<String, LatLng>();
    private MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
    BitmapDescriptor mCurrentMarker = null;
    /**
     * Cleared by the first fix so the map is centred and zoomed only once. Later fixes only move
     * the my-location marker.
     */
    boolean isFirstLoc = true;
    private LinearLayout ll_baiduMap;
    private TextView nowLocation;
    private MapView mMapView;

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_back:
                    // Reusing the launching intent means the back result still carries the lat,
                    // lon and addr extras the caller sent, with type 1 added.
                    Intent i = getIntent();
                    i.putExtra("type", 1);
                    setResult(4, i);
                    act.finish();
                    break;
                case R.id.rl_sure:
                    // Overwrites those extras with the current pick. If no fix, map move or search
                    // has happened yet, these are the caller's values, or 0 and null when the
                    // caller sent none.
                    Intent i1 = getIntent();
                    i1.putExtra("type", 2);
                    i1.putExtra("lat", lat);
                    i1.putExtra("lon", lon);
                    i1.putExtra("addr", addr);
                    setResult(4, i1);
                    act.finish();
                    break;
                case R.id.search_key:
                    Intent intent = new Intent(act, LocationSearchActivity.class);
                    // Request code 1. onActivityResult checks only the result code, not this
                    // request code.
                    startActivityForResult(intent, 1);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        MapView.setMapCustomEnable(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        act = this;

        Intent intent = getIntent();
        // A missing extra defaults to 0, which the first fix treats as no starting position.
        lat = intent.getDoubleExtra("lat", 0);
        lon = intent.getDoubleExtra("lon", 0);
        addr = intent.getStringExtra("addr");
        findViewById(R.id.layout_back).setOnClickListener(clickListener);
        findViewById(R.id.rl_sure).setOnClickListener(clickListener);
        ll_baiduMap = (LinearLayout) findViewById(R.id.baidu_map);
        searchKey = (LinearLayout) findViewById(R.id.search_key);
        searchKey.setOnClickListener(clickListener);
        nowLocation = (TextView) findViewById(R.id.now_location);


        mMapView = new MapView(this, new BaiduMapOptions());
        ll_baiduMap.addView(mMapView);

        mBaiduMap = mMapView.getMap();
        // UI初始化
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                mCurrentMode, true, mCurrentMarker));
        // 隐藏缩放控件
        mMapView.showZoomControls(false);

        // 添加监听器
        mBaiduMap.setOnMapStatusChangeListener(statusListener);
        mBaiduMap.setMyLocationEnabled(true);
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(locListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // With address lookup on, getAddrStr, getStreetNumber and getCity return values in
        // locListener.
        option.setIsNeedAddress(true);
        mLocClient.setLocOption(option);
        // Fixes arrive later through locListener; onCreate does not wait for one.
        mLocClient.start();
        // 初始化检索模块，注册事件监听
        mSuggestionSearch = SuggestionSearch.newInstance();
        mSuggestionSearch.setOnGetSuggestionResultListener(sugListener);

        //初始化反地理编码
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(geoListener);
    }

    @Override
    protected void onPause() {
        // The MapView is paused here before the activity pauses, and resumed below before the
        // activity resumes.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // 退出时销毁定位
        mLocClient.stop();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        // The map view is destroyed only after location updates have stopped and the layer is off,
        // and the two search objects are released after it.
        mMapView.onDestroy();
        mSuggestionSearch.destroy();
        mSearch.destroy();
        super.onDestroy();
    }

    /**
     * 定位SDK监听函数
     */
    private BDLocationListener locListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null)
                return;
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius()).direction(100)
                    .latitude(location.getLatitude()).longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            if (isFirstLoc) {
                isFirstLoc = false;
                // The caller's position is used only when both coordinates are nonzero. For
                // example, lat 0 with lon 116 falls back to the device fix, which also overwrites
                // lat and lon.
                if (lat != 0 && lon != 0) {
                    ll = new LatLng(lat, lon);
                } else {
                    ll = new LatLng(location.getLatitude(), location.getLongitude());
                    lat = location.getLatitude();
                    lon = location.getLongitude();
                }
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ll).zoom(18.0f);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }
            city = location.getCity();
            // While addr is non-empty, every fix shows it again. Only a null or empty addr makes
            // the label use the fix's address string plus street number, and that text becomes
            // addr, so later fixes keep showing it.
            if (addr != null && !"".equals(addr)) {
                nowLocation.setText(addr);
            } else {
                nowLocation.setText(location.getAddrStr() + location.getStreetNumber());
                addr = location.getAddrStr() + location.getStreetNumber();
            }

        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    };

    private OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
        @Override
        public void onGetPoiResult(PoiResult result) {
            if (result == null
                    || result.error != SearchResult.ERRORNO.NO_ERROR) {
                return;
            }
            // Only the first POI's name is shown, because the loop breaks after one element.
            for (PoiInfo poi : result.getAllPoi()) {
                nowLocation.setText(poi.name);
                break;
            }
        }

        public void onGetPoiDetailResult(PoiDetailResult result) {
        }

        @Override
        public void onGetPoiIndoorResult(PoiIndoorResult result) {
        }
    };



    private BaiduMap.OnMapStatusChangeListener statusListener = new BaiduMap.OnMapStatusChangeListener() {
        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus) {


        }

        @Override
        public void onMapStatusChange(MapStatus mapStatus) {

        }

        @Override
        public void onMapStatusChangeFinish(MapStatus mapStatus) {
            // Takes the centre from the map's current status rather than from the callback
            // argument.
            LatLng loc = mBaiduMap.getMapStatus().target;
            if(mMarker == null){
            }

            // Each finished map move starts a reverse geocode of the centre. The answer arrives in
            // geoListener and replaces the pick.
            mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                    .location(loc));

        }
    };

    private OnGetSuggestionResultListener sugListener = new OnGetSuggestionResultListener() {
        @Override
        public void onGetSuggestionResult(SuggestionResult res) {
            if (res == null || res.getAllSuggestions() == null) {
                return;
            }
            for (SuggestionResult.SuggestionInfo info : res.getAllSuggestions()) {
            }
        }
    };

    // 反地理编码结果回调
    private OnGetGeoCoderResultListener geoListener = new OnGetGeoCoderResultListener() {

        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {
        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            // Label, address and coordinates all come from the same result, so after a drag the
            // returned pick matches the point that was geocoded.
            nowLocation.setText(result.getAddress());
            addr = result.getAddress();
            lat = result.getLocation().latitude;
            lon = result.getLocation().longitude;
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 from the search screen is handled. Any other code, such as a
        // cancelled search, leaves the pick unchanged.
        if (resultCode == 1) {
            lat = data.getDoubleExtra("lat", 0);
            lon = data.getDoubleExtra("lon", 0);
            addr = data.getStringExtra("addr");
            // Re-centres the map on the chosen point at zoom 18. The label is not set here; it
            // shows the new addr when a later location callback runs, since addr is then
            // non-empty.
            ll = new LatLng(lat, lon);
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(ll).zoom(18.0f);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        }

    }
}
