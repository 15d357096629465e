/*
 * Backs a ListView of place suggestions: each row shows a LocationModel name, and tapping a row
 * hands its coordinates and name to the Location callback given at construction. The list is used
 * as passed, so changes to it appear only after notifyDataSetChanged.
 */
package com.evvetra.cloudorder.base.location;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvetra.cloudorder.R;

import java.util.List;

/**
 * 地点搜索建议列表，点击一项回调其经纬度和名称
 */
public class LocationAdapter extends BaseAdapter {
    private final Activity act;
    private final List<LocationModel> list;
    private final Location location;

    public LocationAdapter(Activity act, List<LocationModel> list, Location location) {
        this.act = act;
        this.list = list;
        this.location = location;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Recycled rows are reused; the listener is replaced on every bind, so a recycled row
        // reports its current item and not the one it showed before.
        if (view == null) {
            view = LayoutInflater.from(act).inflate(R.layout.item_location, parent, false);
        }
        final LocationModel model = list.get(position);
        ((TextView) view.findViewById(R.id.tv_name)).setText(model.getName());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A suggestion without a LatLng yields null latitude and longitude, which the
                // callback must accept.
                Double lat = model.getLoc() == null ? null : model.getLoc().latitude;
                Double lon = model.getLoc() == null ? null : model.getLoc().longitude;
                location.onClick(lat, lon, model.getName());
            }
        });
        return view;
    }

    public interface Location {
        void onClick(Double lat, Double lon, String addr);
    }
}
