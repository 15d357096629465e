/*
 * Binds a list of promotion JSONObjects, filled by the caller through the public list field, to
 * list_active_item rows. getView reuses a recycled row through the ViewHolder kept as its plain
 * tag. It then sets the overlay, title colour, start date, name and image from optString fields.
 * It also stores the row's JSON under the R.id._data tag so click handlers can read the item back.
 */
package com.evvetra.cloudorder.business.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.util.DateUtil;
import com.evvetra.cloudorder.base.widget.imageloader.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ActiveAdapter extends BaseAdapter {

	/**
	 * Every element is cast to JSONObject in getView, so only JSONObject entries may be added.
	 * After changing the list, the caller needs notifyDataSetChanged for the ListView to see the
	 * change.
	 */
	public List list = new ArrayList();

	Context pAct;

	public ActiveAdapter(Context cxt) {
		this.pAct = cxt;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		JSONObject json = (JSONObject) list.get(position);
		// Only a new row inflates the layout and looks up its views. A recycled row gets the same
		// holder back from its plain tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(pAct).inflate(
					R.layout.list_active_item, null);
			holder.layout_mask = (LinearLayout) convertView
					.findViewById(R.id.layout_mask);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			holder.iv_image = (ImageView) convertView
					.findViewById(R.id.iv_image);
			holder.tv_mask_text = (TextView) convertView
					.findViewById(R.id.tv_mask_text);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// infoStatus "3" and "2" both dim the row with a visible overlay and a gray title, and
		// differ only in the overlay text. Any other value, including a missing key (optString
		// gives ""), hides the overlay and restores black, which a recycled row needs.
		if ("3".equals(json.optString("infoStatus"))) {
			// An alpha of 100 out of 255 makes the overlay's background drawable partly
			// see-through.
			holder.layout_mask.getBackground().setAlpha(100);
			holder.layout_mask.setVisibility(View.VISIBLE);
			holder.tv_mask_text.setText("活动结束");
			holder.tv_title.setTextColor(pAct.getResources().getColor(
					R.color.gray_text));
		}else if("2".equals(json.optString("infoStatus"))){
			holder.layout_mask.getBackground().setAlpha(100);
			holder.layout_mask.setVisibility(View.VISIBLE);
			holder.tv_mask_text.setText("活动即将开始");
			holder.tv_title.setTextColor(pAct.getResources().getColor(
					R.color.gray_text));
		} else {
			holder.layout_mask.setVisibility(View.GONE);
			holder.tv_title.setTextColor(pAct.getResources().getColor(
					R.color.black));
		}
		
		// The start time is converted by DateUtil to the yyyy-MM-dd pattern.
		holder.tv_date.setText(DateUtil.dateTransformat(json.optString("starttime"),"yyyy-MM-dd"));
		holder.tv_title.setText(json.optString("discountname"));
		
		// The image id is appended to a fixed download path. Rounded options with radius 0 are
		// used, and sale_default is passed as the default drawable.
		ImageLoaderHelper.displayImage("http://203.0.113.10:8080/ImgBase/sys/DownFileServlet?id="+json.optString("discountImgPath"), holder.iv_image,ImageLoaderHelper.getRoundedImageOptions(0),R.drawable.sale_default);
		// The keyed tag is separate from the plain tag that holds the ViewHolder, so both can live
		// on the same row.
		convertView.setTag(R.id._data, json);
		
		return convertView;
	}

	private class ViewHolder {
		ImageView iv_image;
		TextView tv_date;
		TextView tv_title;
		LinearLayout layout_mask;
		TextView tv_mask_text;
	}

}
