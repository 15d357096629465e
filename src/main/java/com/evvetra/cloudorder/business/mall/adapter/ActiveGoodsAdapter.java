/*
 * Shows promotion goods two per row. The adapter's count is the number of JSONObject items halved
 * and rounded up, and row p shows items 2p and 2p+1 in its left and right containers. Each call
 * inflates fresh view_active_goods_item cards, fills them in initView and swaps them into the
 * recycled row's containers. Card clicks and buy-button clicks all go to the single listener given
 * at construction, which finds the item through the R.id._data tag.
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
import com.evvetra.cloudorder.base.util.StringUtil;
import com.evvetra.cloudorder.base.widget.MTextView;
import com.evvetra.cloudorder.base.widget.imageloader.ImageLoaderHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ActiveGoodsAdapter extends BaseAdapter {

	public List list = new ArrayList();

	Context pAct;
	View.OnClickListener clickListener;
	private int width;
	private LayoutInflater inflater;

	public ActiveGoodsAdapter(Context cxt, View.OnClickListener clickListener) {
		this.pAct = cxt;
		this.clickListener = clickListener;
		inflater = (LayoutInflater) pAct
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// Example: 5 items give 5/2+1 = 3 rows, 4 items give 2 rows, and 0 items give 0 rows.
		return list.size() % 2 == 0 ? list.size() / 2 : list.size() / 2 + 1;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(pAct).inflate(
					R.layout.list_active_goods_item, null);
			holder.layout_left = (LinearLayout) convertView
					.findViewById(R.id.layout_left);
			holder.layout_right = (LinearLayout) convertView
					.findViewById(R.id.layout_right);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The left item always exists. For row p below the count, 2p is at most size-1; with 5
		// items, row 2 uses index 4.
		JSONObject leftjson = (JSONObject) list.get(position * 2);
		View leftview = inflater.inflate(R.layout.view_active_goods_item, null);
		initView(leftview, leftjson);
		// removeAllViews drops the card a recycled row still holds, so each half shows exactly one
		// card.
		holder.layout_left.removeAllViews();
		holder.layout_left.addView(leftview);

		// With an odd-sized list the last row has no right item. INVISIBLE, unlike GONE, keeps the
		// right slot's space in the layout.
		if (position * 2 + 1 < list.size()) {
			JSONObject rightjson = (JSONObject) list.get(position * 2 + 1);
			View rightview = inflater.inflate(R.layout.view_active_goods_item,
					null);
			initView(rightview, rightjson);
			holder.layout_right.removeAllViews();
			holder.layout_right.addView(rightview);
			holder.layout_right.setVisibility(View.VISIBLE);
		} else {
			holder.layout_right.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	/**
	 * Fills one freshly inflated card. Because the card is new, no listener or tag from an earlier
	 * item can remain on it.
	 */
	private void initView(View view, JSONObject json) {
		LinearLayout layout_mask = (LinearLayout) view
				.findViewById(R.id.layout_mask);
		LinearLayout layout_content = (LinearLayout) view
				.findViewById(R.id.layout_content);
		ImageView iv_goodsimage = (ImageView) view
				.findViewById(R.id.iv_goodsimage);
		MTextView tv_goodsname = (MTextView) view
				.findViewById(R.id.tv_goodsname);
		TextView tv_goodsprice = (TextView) view
				.findViewById(R.id.tv_goodsprice);
		TextView tv_buy = (TextView) view.findViewById(R.id.tv_buy);
		TextView tv_originalprice = (TextView) view
				.findViewById(R.id.tv_originalprice);

		ImageLoaderHelper.displayImage(
				"http://203.0.113.10:8080"
						+ "/ImgBase/sys/DownFileServlet?id="
						+ json.optString("goodsPic"), iv_goodsimage);

		// The store price is shown as the current price and goodsPrice as the market price, both
		// passed through StringUtil.fomatPrice.
		tv_goodsprice.setText("￥"
				+ StringUtil
						.fomatPrice(json.optString("storePrice")));
		tv_originalprice.setText("市场价￥"
				+ StringUtil
						.fomatPrice(json.optString("goodsPrice")));

		// invalidate forces a redraw after the custom text, colour and size are set.
		tv_goodsname.setMText(json.optString("goodsName"));
		tv_goodsname.setTextColor(pAct.getResources().getColor(R.color.black));
		tv_goodsname.setTextSize(14);
		tv_goodsname.invalidate();
		// A missing or non-numeric goodsInventory gives optInt's default of 0, so such items show
		// as sold out. Sold-out cards get the mask, a dark-gray buy button, and no buy tag or
		// listener.
		if (json.optInt("goodsInventory") <= 0) {
			// Copying the content's LayoutParams gives the overlay the same size as the content it
			// covers.
			layout_mask.setLayoutParams(layout_content.getLayoutParams());
			layout_mask.getBackground().setAlpha(100);
			layout_mask.setVisibility(View.VISIBLE);
			tv_buy.setBackgroundDrawable(pAct.getResources().getDrawable(
					R.drawable.base_round_button_shape_darkgray));
		} else {
			layout_mask.setVisibility(View.GONE);
			tv_buy.setBackgroundDrawable(pAct.getResources().getDrawable(
					R.drawable.base_round_button_shape_red));
			tv_buy.setTag(R.id._data, json);
			tv_buy.setOnClickListener(clickListener);
		}

		// The card and tv_buy carry the same JSON tag, so the shared listener can tell them apart
		// only by the view it receives.
		view.setTag(R.id._data, json);
		view.setOnClickListener(clickListener);
	}

	private class ViewHolder {
		LinearLayout layout_left;
		LinearLayout layout_right;

	}

	/**
	 * Returns storePrice × discount ÷ 100, rounded to two places with mode 4 (ROUND_HALF_UP);
	 * goodsDiscount is used when it is non-empty, otherwise discount. Example: 80 and 85 give 6800
	 * / 100 = 68.00, returned as "68.0". An empty storePrice makes the BigDecimal constructor
	 * throw NumberFormatException.
	 */
	private String discountPrice(JSONObject json) {
		String price = json.optString("storePrice");
		double discount;
		if (StringUtil.isNotEmpty(json.optString("goodsDiscount")))
			discount = json.optDouble("goodsDiscount");
		else
			discount = json.optDouble("discount");
		return String.valueOf(new BigDecimal(price).multiply(
				new BigDecimal(discount)).divide(new BigDecimal(100), 2, 4)
				.doubleValue());
	}

}
