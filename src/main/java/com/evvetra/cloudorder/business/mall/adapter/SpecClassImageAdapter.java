/*
 * Backs a grid of spec classes, with each cell showing the class name and an image loaded by its
 * image id. The data list can be swapped with setImageData or read back with getImageData, and
 * getView binds cells from whichever list is current.
 */
package com.evvetra.cloudorder.business.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.widget.imageloader.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SpecClassImageAdapter extends BaseAdapter {

	private List<JSONObject> data = new ArrayList<JSONObject>();
	private Context context;
	private GridView gridView;
	private int width;

	public SpecClassImageAdapter(Context context, GridView gridView) {
		this.context = context;
		this.gridView = gridView;
	}

	public List<JSONObject> getImageData() {
		// Returns the live list, so changes made through it change what the adapter shows.
		return data;
	}

	public void setImageData(List<JSONObject> data) {
		// Replaces the list reference without refreshing; the grid shows the new data only after
		// it rebinds.
		this.data = data;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_spec_classimage_item, null);
			holder.iv_specimage = (ImageView) convertView.findViewById(R.id.iv_specimage);
			holder.tv_specname = (TextView) convertView.findViewById(R.id.tv_specname);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject json = data.get(position);
		holder.tv_specname.setText(json.optString("dscClassName"));
		// The image is requested by dscImgId, with bg_pro_default passed as the fallback drawable.
		ImageLoaderHelper.displayImage("http://203.0.113.10:8080/ImgBase/sys/DownFileServlet?id="+json.optString("dscImgId"), holder.iv_specimage,ImageLoaderHelper.getRoundedImageOptions(0),R.drawable.bg_pro_default);
		// A keyed tag holds the item's JSON beside the holder tag, so code holding the cell view
		// can get its data.
		convertView.setTag(R.id._data, json);
		return convertView;
	}

	private class ViewHolder {
		ImageView iv_specimage;
		TextView tv_specname;
	}
}
