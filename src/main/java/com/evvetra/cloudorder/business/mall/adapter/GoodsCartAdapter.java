/*
 * Shows cart entries, each a goods JSONObject holding a goodsSkuInfo array, as a goods_cart_item
 * row. The row's ll_speclist gets one goods_cart_item_spec view per SKU. The type set through
 * setType picks the check icons for the goods row and all of its SKU rows: 0 shows unselected, and
 * any other value shows selected. Plus and minus clicks on a SKU row read the shown count and only
 * switch their icon, compared against 0 and goodsSkuInventory.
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
import com.evvetra.cloudorder.base.widget.imageloader.ImageLoaderHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品购物车
 */
public class GoodsCartAdapter extends BaseAdapter {
	private List<JSONObject> list;
	private Context ctx;
	/**
	 * The holder is a shared field that getView resets and reassigns on each call. The click
	 * listeners below capture only final locals.
	 */
	private ViewHolder holder;
	/**
	 * The type is read only inside getView, so a new value shows after the list redraws, for
	 * example after notifyDataSetChanged.
	 */
	private int type = 0;
	private Map<String, Integer> map = new HashMap<String, Integer>();
	private SpecAddAndReduce specAddAndReduce;
	public interface SpecAddAndReduce{
		void reduce(JSONObject specJson);
		void add(JSONObject specJson);	
	}
		
	public void setType(int type) {
		this.type = type;
	}
	
	public GoodsCartAdapter(List<JSONObject> list, Context ctx,SpecAddAndReduce specAddAndReduce) {
		this.list=list;
		this.ctx=ctx;
		this.specAddAndReduce = specAddAndReduce;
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
		final JSONObject item=(JSONObject) list.get(position);
		// Clearing the holder first ensures that it comes only from this call's new or recycled
		// row.
		holder=null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(ctx).inflate(R.layout.goods_cart_item, null);
			holder.iv_goodspic = (ImageView) convertView.findViewById(R.id.iv_goodspic);
			holder.tv_goodsname = (TextView) convertView.findViewById(R.id.tv_goodsname);
			holder.ll_speclist = (LinearLayout) convertView.findViewById(R.id.ll_speclist);
			holder.iv_check = (ImageView) convertView.findViewById(R.id.iv_check);
		
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both branches set the icon, so a recycled row never keeps the previous item's check
		// state.
		if (type == 0) {
			holder.iv_check.setImageResource(R.drawable.icon_unselect);//勾没有选上
		}else {
			holder.iv_check.setImageResource(R.drawable.icon_select);
		}
		ImageLoaderHelper.displayImage("http://203.0.113.10:8080/ImgBase/sys/DownFileServlet?id="+item.optString("goodsImgId"), holder.iv_goodspic);
		holder.tv_goodsname.setText(item.optString("goodsSpuName"));
		// SKU rows are rebuilt on each bind. Clearing first stops a recycled row from keeping the
		// previous goods' SKU views.
		holder.ll_speclist.removeAllViews();
		//添加规格列
		try {
			// getJSONArray throws JSONException when goodsSkuInfo is missing or is not an array,
			// and the row is then left with no SKU views. A failure inside the loop keeps the SKU
			// rows added before it.
			JSONArray array = item.getJSONArray("goodsSkuInfo");
			for (int i = 0; i < array.length(); i++) {
				final JSONObject object = array.getJSONObject(i);
				LinearLayout layout = (LinearLayout) LayoutInflater.from(ctx).inflate(R.layout.goods_cart_item_spec, null);
				TextView tv_spec_name = (TextView) layout.findViewById(R.id.tv_spec);
				tv_spec_name.setText(object.optString("cgSpecInfo"));
				TextView tv_price = (TextView) layout.findViewById(R.id.tv_price);
				// The total price is shown as the raw string from cgSkuTotalPrice, with no
				// formatting.
				tv_price.setText(object.optString("cgSkuTotalPrice"));//价格
				final ImageView iv_check = (ImageView) layout.findViewById(R.id.iv_check);
				if (type == 0) {//没有选择商品
					iv_check.setImageResource(R.drawable.icon_unselect);
				}else {
					iv_check.setImageResource(R.drawable.icon_select);
				}
				final LinearLayout ll_jian = (LinearLayout) layout.findViewById(R.id.ll_jian);
				// The SKU JSON goes in the plain tag of the minus area, not under R.id._data.
				ll_jian.setTag(object);
				final LinearLayout ll_jia = (LinearLayout) layout.findViewById(R.id.ll_jia);
				final TextView specNum = (TextView) layout.findViewById(R.id.tv_spec_num);
				final ImageView iv_jian = (ImageView) layout.findViewById(R.id.iv_jian);
				final ImageView iv_jia = (ImageView) layout.findViewById(R.id.iv_jia);
				ll_jian.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int num = Integer.parseInt(specNum.getText().toString());
						// Example: a shown 0 gives -1 < 0 and icon_jian, and a shown 2 gives
						// icon_jian2.
						if ((num - 1) < 0) {
							iv_jian.setImageResource(R.drawable.icon_jian);
						}else {
							iv_jian.setImageResource(R.drawable.icon_jian2);
						}
					}
				});
				ll_jia.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int num = Integer.parseInt(specNum.getText().toString());
						// A missing goodsSkuInventory defaults to 0, so a shown count of 0 or more
						// fails the test. Example with inventory 3: a shown 2 gives 3 ≤ 3 and
						// icon_jia2, and a shown 3 gives icon_jia.
						if ((num + 1) <= object.optInt("goodsSkuInventory",0)) {
							iv_jia.setImageResource(R.drawable.icon_jia2);
						}else {
							iv_jia.setImageResource(R.drawable.icon_jia);
						}
					}
				});
				// Each SKU view is appended in array order under the goods row.
				holder.ll_speclist.addView(layout);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	private static class ViewHolder{
		TextView tv_goodsname;
		ImageView iv_goodspic,iv_check;
		LinearLayout ll_speclist;//规格
	}

}
