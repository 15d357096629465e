/*
 * Binds a list of refund JSON objects to list rows, each showing the refund number, amount and
 * status text plus one block per refunded goods item with its spec rows. getView recycles or
 * inflates the row, caches its views in a holder, and rebuilds the goods blocks on every call.
 * Tapping a goods block opens the goods info screen for that goods id, and tapping the row's top
 * part opens the refund detail screen.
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
import com.evvetra.cloudorder.business.mall.activity.MallGoodsInfoActivity;
import com.evvetra.cloudorder.business.mall.activity.RefundDetailActivity;
import com.evvetra.cloudorder.business.order.request.RefundRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RefundListAdapter extends BaseAdapter {
	/**
	 * Each element holds a "refundInfo" object and a "goodsInfoList" array.
	 */
	private List<JSONObject> list;
	private Activity act;
	/**
	 * Holder of the row being bound; only read within a single getView call.
	 */
	private ViewHolder holder;

	public RefundListAdapter(Activity act,List<JSONObject> list) {
		super();
		this.act = act;
		this.list = list;
	}

	private static class ViewHolder {
		TextView tv_sentstatus;
		TextView tv_refundno;
		TextView tv_refund_sum;
		LinearLayout ll_goodslist;
		View v_buttom;
		LinearLayout ll_top;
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
		final JSONObject object = list.get(position);
		final JSONObject refundInfo = object.optJSONObject("refundInfo");
		JSONArray goodsInfoList = object.optJSONArray("goodsInfoList");
		holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(act).inflate(
					R.layout.refund_list_item, null);
			holder.ll_goodslist = (LinearLayout) convertView
					.findViewById(R.id.ll_goodslist);
			holder.ll_top = (LinearLayout) convertView.findViewById(R.id.ll_top);
			holder.tv_refund_sum = (TextView) convertView
					.findViewById(R.id.tv_refund_sum);
			holder.tv_sentstatus = (TextView) convertView
					.findViewById(R.id.tv_sentstatus);
			holder.tv_refundno = (TextView) convertView
					.findViewById(R.id.tv_refundno);
			holder.v_buttom = convertView.findViewById(R.id.v_buttom);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_refundno.setText(refundInfo.optString("reNo"));
		holder.tv_refund_sum.setText("退款金额：￥"
				+ refundInfo.optString("reRefundMoney"));
		// Status text comes from RefundRequest.refundStatusToString, with 0 passed when
		// reRefundStatus is absent.
		holder.tv_sentstatus.setText(RefundRequest.refundStatusToString(refundInfo
				.optInt("reRefundStatus",0)));
		// The goods container is cleared before refilling, because a recycled row still holds the
		// blocks of the refund it showed before.
		holder.ll_goodslist.removeAllViews();
		for (int i=0;i<goodsInfoList.length();i++) {
			JSONObject goodsInfo = goodsInfoList.optJSONObject(i);
			JSONArray goodsSkuInfo = goodsInfo.optJSONArray("goodsSkuInfo");
			final String goodsId = goodsInfo.optString("goodsId");
			String dogGoodsName = goodsInfo.optString("dogGoodsName");
			String dealerGoodsMainPhotoId = goodsInfo
					.optString("dealerGoodsMainPhotoId");
			LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(act)
					.inflate(R.layout.fire_order_goods_item, null);
			linearLayout.findViewById(R.id.ll_goods_top).setTag(goodsId);
			// The click handler captures goodsId, so each goods block opens the goods info screen
			// for its own entry.
			linearLayout.findViewById(R.id.ll_goods_top).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(act,MallGoodsInfoActivity.class);
					intent.putExtra("goodsId", goodsId);
					act.startActivity(intent);
				}
			});
			ImageView iv_goodspic = (ImageView) linearLayout
					.findViewById(R.id.iv_goodspic);
			ImageLoaderHelper.displayImage("http://203.0.113.10:8080/ImgBase/sys/DownFileServlet?id="+dealerGoodsMainPhotoId, iv_goodspic, ImageLoaderHelper
					.getRoundedImageOptions(0),R.drawable.bg_hot_pro);
			TextView tv_goodsname = (TextView) linearLayout.findViewById(R.id.tv_goodsname);
			tv_goodsname.setText(dogGoodsName);
			// One spec row per entry in "goodsSkuInfo", added to the goods block's root layout;
			// the price here is read from dogGoodsPrice.
			for (int j=0;j<goodsSkuInfo.length();j++) {
				JSONObject spec = goodsSkuInfo.optJSONObject(j);
				LinearLayout goodsSpec = (LinearLayout) LayoutInflater
						.from(act).inflate(R.layout.fire_order_goods_spec_item,null);
				TextView tv_spec = (TextView) goodsSpec.findViewById(R.id.tv_spec);
				TextView tv_price = (TextView) goodsSpec.findViewById(R.id.tv_price);
				TextView tv_num = (TextView) goodsSpec.findViewById(R.id.tv_num);
				tv_spec.setText(spec.optString("specValStr"));
				tv_price.setText("￥" + spec.optString("dogGoodsPrice"));
				tv_num.setText("x" + spec.optString("dogGoodsCount"));
				linearLayout.addView(goodsSpec);
			}
			holder.ll_goodslist.addView(linearLayout);
		}
		// The divider is hidden only under the last row.
		if (position == list.size()-1) {
			holder.v_buttom.setVisibility(View.GONE);
		} else {
			holder.v_buttom.setVisibility(View.VISIBLE);
		}
		// Set again on each bind so the captured refundInfo matches the current row; the extra is
		// named "refundNo" but carries the reId value.
		holder.ll_top.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent goods = new Intent(act,RefundDetailActivity.class);
				goods.putExtra("refundNo", refundInfo.optString("reId"));
				act.startActivity(goods);
			}
		});
		return convertView;
	}

}
