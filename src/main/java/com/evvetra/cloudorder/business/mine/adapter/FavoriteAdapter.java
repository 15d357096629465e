/*
 * Binds a list of favorite-goods JSON objects to recycled row views, filling image, name and
 * price. Clicks on both buttons go to one listener supplied by the caller, which finds the row's
 * data through the R.id._data tag.
 */
package com.evvetra.cloudorder.business.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.widget.imageloader.ImageLoaderHelper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏列表：图片、名称、价格，"取消收藏"与"加入进货单"按钮。
 * 行与两个按钮都以 R.id._data 携带该行的 JSONObject。
 */
public class FavoriteAdapter extends BaseAdapter {

	/**
	 * Public and filled directly by the caller; getCount and getView read it as is, so edits
	 * appear only after the adapter is notified.
	 */
	public List<JSONObject> list = new ArrayList<JSONObject>();

	private Context pAct;
	private View.OnClickListener listener;

	/**
	 * The same listener handles both buttons, so the caller must tell them apart by view id.
	 */
	public FavoriteAdapter(Context cxt, View.OnClickListener listener) {
		this.pAct = cxt;
		this.listener = listener;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflates without a parent, so the layout's root layout params are not applied;
			// existing views are reused as given.
			convertView = LayoutInflater.from(pAct).inflate(R.layout.list_favorite_item, null);
		}
		JSONObject json = list.get(position);
		ImageLoaderHelper.displayImage("http://203.0.113.10:8080/ImgBase/sys/DownFileServlet?id=" + json.optString("goodsMainPhotoId"),
				(ImageView) convertView.findViewById(R.id.iv_goodsimage), ImageLoaderHelper.getRoundedImageOptions(0), R.drawable.bg_hot_pro);
		((TextView) convertView.findViewById(R.id.tv_goodsname)).setText(json.optString("dgcGoodsName"));
		// optString returns "" when the key is missing, so no price leaves the text blank, while
		// "12.5" shows "￥12.5".
		String price = json.optString("goodsDiscountPrice");
		((TextView) convertView.findViewById(R.id.tv_price)).setText(price.length() > 0 ? "￥" + price : "");
		View cancel = convertView.findViewById(R.id.tv_cancel);
		View addcart = convertView.findViewById(R.id.tv_addcart);
		// Tags and listeners are set again on every bind because convertView may be a recycled row
		// still carrying another item's JSON.
		cancel.setTag(R.id._data, json);
		addcart.setTag(R.id._data, json);
		cancel.setOnClickListener(listener);
		addcart.setOnClickListener(listener);
		convertView.setTag(R.id._data, json);
		return convertView;
	}
}
