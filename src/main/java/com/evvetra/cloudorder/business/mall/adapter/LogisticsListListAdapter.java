/*
 * Lists an order's deliveries. Each row shows the delivery number, time and a status worked out
 * from the delivery type and goods status, followed by every product in that delivery with one
 * line per spec. A details link opens LogisticsInformationActivity with the delivery's id. Product
 * blocks are inflated again on each bind inside the row's reused container.
 */
package com.evvetra.cloudorder.business.mall.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.widget.imageloader.ImageLoaderHelper;
import com.evvetra.cloudorder.business.mall.activity.LogisticsInformationActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogisticsListListAdapter extends BaseAdapter {
	private List<JSONObject> list = new ArrayList<>();
	private Activity act;
	public LogisticsListListAdapter(List<JSONObject> list, Activity act) {
		this.list = list;
		this.act = act;
	}

	/**
	 * A scratch holder that every getView call resets and refills.
	 */
	private ViewHolder holder;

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
		// Each item must hold a dealerOrderDelivery object and a dealerOrderGoodsList array; the
		// code below uses both without checking for null.
		JSONObject object = list.get(position);
		final JSONObject dealerOrderDelivery = object
				.optJSONObject("dealerOrderDelivery");
		JSONArray dealerOrderGoodsList = object
				.optJSONArray("dealerOrderGoodsList");
		holder = null;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(act).inflate(
					R.layout.logistics_list_item, null);
			holder.ll_goodslist = (LinearLayout) convertView
					.findViewById(R.id.ll_goodslist);
			holder.tv_sentstatus = (TextView) convertView
					.findViewById(R.id.tv_sentstatus);
			holder.tv_senttime = (TextView) convertView
					.findViewById(R.id.tv_senttime);
			holder.tv_sentno = (TextView) convertView
					.findViewById(R.id.tv_sentno);
			holder.tv_logistics_detail = (TextView) convertView
					.findViewById(R.id.tv_logistics_detail);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The listener is set again on every bind so that a recycled row opens the delivery it now
		// shows, captured through the final dealerOrderDelivery.
		holder.tv_logistics_detail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(act, LogisticsInformationActivity.class);
				intent.putExtra("sentId", dealerOrderDelivery.optString("deliveryId"));
				act.startActivity(intent);
			}
		});
		holder.tv_sentno.setText("出库单："
				+ dealerOrderDelivery.optString("deliveryNo"));
		holder.tv_senttime.setText("出库时间："
				+ dealerOrderDelivery.optString("deliveryAddTime"));

		 int deliveryType = dealerOrderDelivery.optInt(
				"deliveryType", 0);
		int deliveryGoodsStatus = dealerOrderDelivery.optInt(
				"deliveryGoodsStatus", 0);
		String sentStatus = changeStatus(deliveryType,deliveryGoodsStatus);
		holder.tv_sentstatus.setText(sentStatus);
		// Recycled rows still hold the previous delivery's product blocks, so the container is
		// cleared before this delivery's goods are added.
		holder.ll_goodslist.removeAllViews();
		for (int i = 0; i < dealerOrderGoodsList.length(); i++) {
			JSONObject item = dealerOrderGoodsList.optJSONObject(i);
			JSONObject dealerOrderGoods = item
					.optJSONObject("dealerOrderGoods");
			JSONArray dealerOrderGoodsSpecList = item
					.optJSONArray("dealerOrderGoodsSpecList");
			LinearLayout linearLayout;
			// A JSONException in one product's spec list drops only that product's block; the loop
			// goes on with the next product.
			try {
				linearLayout = initGoodsList(dealerOrderGoods,
						dealerOrderGoodsSpecList);
				holder.ll_goodslist.addView(linearLayout);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return convertView;
	}

	/**
	 * Builds one product block: picture and name first, then one spec row per spec entry appended
	 * to the same layout.
	 */
	private LinearLayout initGoodsList(JSONObject dealerOrderGoods,
			JSONArray dealerOrderGoodsSpecList) throws JSONException {
		LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(act)
				.inflate(R.layout.fire_order_goods_item, null);
		ImageView iv_goodspic = (ImageView) linearLayout
				.findViewById(R.id.iv_goodspic);
		TextView tv_goodsname = (TextView) linearLayout
				.findViewById(R.id.tv_goodsname);
		ImageLoaderHelper.displayImage(
				"http://203.0.113.10:8080/ImgBase/sys/DownFileServlet?id="
						+ dealerOrderGoods.optString("dealerGoodsMainPhotoId"),
				iv_goodspic, ImageLoaderHelper.getRoundedImageOptions(0),
				R.drawable.bg_hot_pro);
		tv_goodsname.setText(dealerOrderGoods.optString("dogGoodsName"));
		for (int i = 0; i < dealerOrderGoodsSpecList.length(); i++) {
			// getJSONObject throws on a non-object entry, which ends this block and lets the
			// exception reach getView.
			JSONObject spec = dealerOrderGoodsSpecList.getJSONObject(i);

			LinearLayout specLayout = (LinearLayout) LayoutInflater.from(act)
					.inflate(R.layout.fire_order_goods_spec_item, null);
			TextView tv_spec = (TextView) specLayout.findViewById(R.id.tv_spec);
			TextView tv_price = (TextView) specLayout
					.findViewById(R.id.tv_price);
			TextView tv_num = (TextView) specLayout.findViewById(R.id.tv_num);
			tv_spec.setText(spec.optString("specValStr"));
			tv_price.setText("￥" + spec.optString("dogGoodsPrice"));
			tv_num.setText("x" + spec.optString("dogGoodsCount"));

			linearLayout.addView(specLayout);
		}

		return linearLayout;
	}

	private static class ViewHolder {
		TextView tv_sentstatus, tv_senttime, tv_sentno, tv_logistics_detail;
		LinearLayout ll_goodslist;
	}
	/**
	 * Maps the two delivery codes to a pending or shipped label; delivery types other than 1, 2
	 * and 3 get null.
	 */
	private String changeStatus(int deliveryType, int deliveryGoodsStatus) {
		String result = null;;
		if (deliveryType == 1 || deliveryType == 3) {
			// 10 待发货, anything else counts as shipped
			if(deliveryGoodsStatus==10){
				result = "待发货";
			}else{
				result = "已发货";
			}
			
		} else if (deliveryType == 2) {
			// 60/70/80 count as shipped
			if(deliveryGoodsStatus==60||deliveryGoodsStatus==70||deliveryGoodsStatus==80){
				result = "已发货";
			}else{
				result = "待发货";
			}
		}
		return result;
	}
}
