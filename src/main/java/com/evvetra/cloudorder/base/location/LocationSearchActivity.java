/*
 * Lets the user search for a place in the device's current city and returns the chosen one to the
 * caller. onCreate wires the views, starts a location client whose callback stores the city and
 * centers the map on the first fix, and creates the suggestion search. Typing or pressing search
 * sends a suggestion query limited to that city. Results refill the list behind the adapter, and
 * tapping an item finishes the activity with lat, lon and addr extras. The flag field records
 * whether the last query came from typing or from the button, so the result listener can choose
 * between an empty list and the no-result panel.
 */
package com.evvetra.cloudorder.base.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseActivity;
import com.evvetra.cloudorder.base.util.HidenKeyBoardUtil;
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
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;

import java.util.ArrayList;
import java.util.List;

public class LocationSearchActivity extends BaseActivity {

    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private EditText searchKey;
    private TextView search;
    private SuggestionSearch mSuggestionSearch;
    private ListView suggestKey;
    private LocationAdapter locationAdapter;
    /**
     * Backing list handed to LocationAdapter; the suggestion listener clears and refills it in
     * place, then calls notifyDataSetChanged.
     */
    private List list = new ArrayList();

    private Activity act;
    private LinearLayout llNoResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = this;
        setContentView(R.layout.activity_location_layout);
        findViewById(R.id.layout_back).setOnClickListener(clickListener);
        search = (TextView) findViewById(R.id.search);
        llNoResult = (LinearLayout) findViewById(R.id.ll_noresult);
        search.setOnClickListener(clickListener);
        searchKey = (EditText) findViewById(R.id.search_key);
        searchKey.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Marks the query as typed, so an empty result keeps the list visible instead of
                // showing the no-result panel. city is set only by a location fix, so until a fix
                // reports one, every keystroke shows the permission hint toast instead of
                // querying.
                flag = true;
                if (city != null && !"".equals(city)) {
                    mSuggestionSearch.requestSuggestion((new SuggestionSearchOption())
                            .city(city)
                            .keyword(searchKey.getText().toString()));
                } else {
                    Toast.makeText(act, "定位提示：您未允许获取定位权限，您可到权限管理中开启", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same typed-query path as onTextChanged, always reading the whole current text of
                // the box rather than the changed range.
                flag = true;
                if (city != null && !"".equals(city)) {
                    mSuggestionSearch.requestSuggestion((new SuggestionSearchOption())
                            .city(city)
                            .keyword(searchKey.getText().toString()));
                } else {
                    Toast.makeText(act, "定位提示：您未允许获取定位权限，您可到权限管理中开启", Toast.LENGTH_SHORT).show();
                }
            }
        });
        suggestKey = (ListView) findViewById(R.id.suggest_key);
        // Picking a suggestion returns its coordinates and address with result code 1 and closes
        // the screen; callers read the Double extras "lat" and "lon" and the String "addr".
        locationAdapter = new LocationAdapter(act, list, new LocationAdapter.Location() {
            @Override
            public void onClick(Double lat, Double lon, String addr) {
                Intent intent = new Intent();
                intent.putExtra("lat", lat);
                intent.putExtra("lon", lon);
                intent.putExtra("addr", addr);
                setResult(1, intent);
                act.finish();
            }
        });
        suggestKey.setAdapter(locationAdapter);
        BaiduMapOptions bdOption = new BaiduMapOptions();
        // The map is built in code with default options; its location layer is enabled so each fix
        // from locListener is drawn in NORMAL mode with the default marker, since mCurrentMarker
        // is null.
        mMapView = new MapView(LocationSearchActivity.this, bdOption);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationConfigeration(new
                MyLocationConfiguration(mCurrentMode, true, mCurrentMarker));
        mBaiduMap.setMyLocationEnabled(true);
        mLocClient = new LocationClient(LocationSearchActivity.this);
        mLocClient.registerLocationListener(locListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        // Fixes are asked for in bd09ll, so they can be set on mBaiduMap directly; address info is
        // requested so that fixes carry the city read in locListener.
        option.setCoorType("bd09ll"); //设置坐标类型
        option.setIsNeedAddress(true);
        mLocClient.setLocOption(option);
        // Only the fine permission is checked; if it is denied, both coarse and fine are requested
        // under code 123. The client starts either way and is restarted in
        // onRequestPermissionsResult once the user answers.
        if (checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION},
                    123);
        }
        mLocClient.start();
        mSuggestionSearch = SuggestionSearch.newInstance();
        mSuggestionSearch.setOnGetSuggestionResultListener(sugListener);
    }

    LocationClient mLocClient;
    private MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
    BitmapDescriptor mCurrentMarker = null;

    /**
     * True until the first fix arrives; that fix animates the map onto the device, and later fixes
     * only move the location marker.
     */
    boolean isFirstLoc = true;

    /**
     * Null until a fix sets it; every search path checks it first because suggestions are scoped
     * to this city.
     */
    private String city;

    /**
     * True when the latest query came from typing, false when it came from the search button;
     * sugListener reads it only for empty results.
     */
    private boolean flag = false;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_back:
                    act.finish();
                    break;
                case R.id.search:
                    // A button search clears the typed flag, so an empty result shows the
                    // no-result panel. An empty box gets a hint toast instead of a query.
                    flag = false;
                    if (searchKey.getText().toString() != null && !"".equals(searchKey.getText().toString())) {
                        if (city != null && !"".equals(city)) {
                            mSuggestionSearch.requestSuggestion((new SuggestionSearchOption())
                                    .city(city)
                                    .keyword(searchKey.getText().toString()));
                        } else {
                            Toast.makeText(act, "定位提示：您未允许获取定位权限，您可到权限管理中开启", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(act, "请输入搜索内容", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private OnGetSuggestionResultListener sugListener = new OnGetSuggestionResultListener() {
        @Override
        public void onGetSuggestionResult(SuggestionResult res) {
            // Example: typing "ab" with no matches leaves flag true, so the now empty list stays
            // visible. Pressing search with the same text sets flag false, so the list hides and
            // llNoResult shows. Both branches clear the list so stale suggestions disappear.
            if (res == null || res.getAllSuggestions() == null) {
                list.clear();
                if (flag) {
                    suggestKey.setVisibility(View.VISIBLE);
                    llNoResult.setVisibility(View.GONE);
                } else {
                    suggestKey.setVisibility(View.GONE);
                    llNoResult.setVisibility(View.VISIBLE);
                }
                locationAdapter.notifyDataSetChanged();
                return;
            } else {
                suggestKey.setVisibility(View.VISIBLE);
                llNoResult.setVisibility(View.GONE);
                list.clear();
                // Each suggestion becomes a LocationModel holding its point and, as name, its key
                // text, kept in result order.
                for (SuggestionResult.SuggestionInfo sugg : res.getAllSuggestions()) {
                    LocationModel locationModel = new LocationModel();
                    locationModel.setLoc(sugg.pt);
                    locationModel.setName(sugg.key);
                    list.add(locationModel);
                }
                locationAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * 定位SDK监听函数
     */
    private BDLocationListener locListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Fixes are dropped when no location arrives or the map is absent.
            if (location == null || mMapView == null) {
                return;
            }
            // Accuracy comes from the fix's radius; direction is fixed at 100 degrees rather than
            // read from a sensor.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);//设置定位数据

            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ll).zoom(18.0f);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));//设置地图状态
            }
            // city is overwritten on every fix, so searches use the most recently reported city.
            city = location.getCity();
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    };


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each touch-down, the keyboard is hidden when HidenKeyBoardUtil says the touch should
        // hide it for the focused view; the event still goes through normal dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (HidenKeyBoardUtil.isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        /*必不可少，否则所有的组件都不会有TouchEvent了*/
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        // Location updates are stopped first, then the location layer, map view and suggestion
        // search are released before the base teardown.
        mLocClient.stop();
        //关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mSuggestionSearch.destroy();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Restarting the client after the permission dialog makes it retry with whatever access
        // was granted; other request codes are ignored.
        if (requestCode == 123) {
            mLocClient.stop();
            mLocClient.start();
        }
    }
}
