/*
 * Backs a list of spec classes, showing each class name and marking the one at selectedPosition
 * with a different background, red text and a visible tab marker. Callers fill the public list
 * directly and set the selection, and getView reads both whenever a row is drawn.
 */
package com.evvetra.cloudorder.business.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvetra.cloudorder.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SpecClassAdapter extends BaseAdapter {

    /**
     * Filled by callers; every element must be a JSONObject, since getView casts each item.
     */
    public List list = new ArrayList();
    Context pAct;
    /**
     * -1 means no row is highlighted; the setter does not redraw rows, so a change shows only when
     * the list rebinds, e.g. after notifyDataSetChanged.
     */
    private int selectedPosition = -1;

    public SpecClassAdapter(Context cxt) {
        this.pAct = cxt;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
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
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        JSONObject json = (JSONObject) list.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(pAct).inflate(
                    R.layout.list_spec_class_item, null);
            holder.layout_class = (LinearLayout) convertView
                    .findViewById(R.id.layout_class);
            holder.tv_classname = (TextView) convertView
                    .findViewById(R.id.tv_classname);
            holder.v_tab = convertView.findViewById(R.id.v_tab);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_classname.setText(json.optString("dscClassName"));
        // Both branches set all three styles, since a recycled row may still carry the highlight
        // of another position.
        if (selectedPosition==position) {
        	holder.layout_class.setBackgroundColor(pAct.getResources().getColor(R.color.login_bg));
        	holder.tv_classname.setTextColor(pAct.getResources().getColor(R.color.order_cloud_red));
        	holder.v_tab.setVisibility(View.VISIBLE);
		} else {
			holder.layout_class.setBackgroundColor(pAct.getResources().getColor(R.color.white));
			holder.tv_classname.setTextColor(pAct.getResources().getColor(R.color.black));
			holder.v_tab.setVisibility(View.GONE);
		}
        // The item JSON is also stored under the _data key, apart from the holder tag, so code
        // holding only the row view can read its class data.
        convertView.setTag(R.id._data, json);
        return convertView;
    }

    private class ViewHolder {
        LinearLayout layout_class;
        TextView tv_classname;
        View v_tab;
    }
}
