/*
 * Shows a goods catalogue either as one product per row or as a two-column grid, and lets the user
 * add a product's SKUs to the purchase cart. getCount and getView read the same showList flag, so
 * the row count and the row layout always agree. Tapping a row or grid cell goes to the caller's
 * click listener, which can read the product JSON from the R.id._data tag. Tapping an add button
 * calls check, which loads the product's specs, opens a ChooseSpecView, and posts the chosen
 * quantities to the cart.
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
import android.widget.Toast;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.network.HttpCompleteListener;
import com.evvetra.cloudorder.base.widget.imageloader.ImageLoaderHelper;
import com.evvetra.cloudorder.business.mall.request.SpecRequest;
import com.evvetra.cloudorder.business.mall.view.ChooseSpecView;
import com.evvetra.cloudorder.business.order.request.CartRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsListAdapter extends BaseAdapter {
	/**
	 * Scratch holders that every getView call resets and refills, so they only mean something
	 * during that call.
	 */
	ViewHolder1 holder1;
	ViewHolder2 holder2;
	private LayoutInflater inflater;
	private static int VIEW_TYPE_GRID = 0;
	private static int VIEW_TYPE_LIST = 1;
	/**
	 * True shows one product per row; false packs two products into each row.
	 */
	private boolean showList = true;
	/**
	 * When set, the list-mode spacer view v_buttom is shown under the last row.
	 */
	private boolean isButtom = false;
	/**
	 * getView and getItem cast each element to JSONObject, so only JSONObject items may be stored
	 * here.
	 */
	public List list = new ArrayList();
	Activity pAct;
	View.OnClickListener clickListener;

	public GoodsListAdapter(final Activity cxt, View.OnClickListener clickListener, List list) {
		this.pAct = cxt;
		this.clickListener = clickListener;
		inflater = (LayoutInflater) pAct
				.getSystemService(cxt.LAYOUT_INFLATER_SERVICE);
		this.list = list;
	}

	public void setShowList(boolean showList) {
		this.showList = showList;
	}
	public void setIsButtom(boolean isButtom) {
		this.isButtom = isButtom;
	}
	@Override
	public int getCount() {
		// in grid mode each row holds two items
		if (showList) {
			return list.size();
		} else {
			// Odd sizes round up so the last product still gets a row: 5 items give 5/2 + 1 = 3
			// rows.
			if (list.size() % 2 == 0) {
				return list.size() / 2;
			} else {
				return list.size() / 2 + 1;
			}
		}

	}

	@Override
	public Object getItem(int arg0) {
		// Indexes the product list directly, so in grid mode, where positions count rows, this
		// returns the product at the row index rather than that row's pair.
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public int getItemViewType(int position) {
		// Every row takes the same type from showList, so a single adapter never mixes the two
		// layouts at one time.
		if (showList) {
			return VIEW_TYPE_LIST;
		} else {
			return VIEW_TYPE_GRID;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Two types give the ListView a separate recycle pool for each layout, so a recycled
		// convertView's tag always matches the holder class cast below.
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		holder1 = null;
		holder2 = null;
		// Only the list-mode branch uses this item; grid rows read their own pair of items further
		// down.
		final JSONObject json = (JSONObject) list.get(position);
		int type = getItemViewType(position);
		if (null == convertView) {
			if (type == VIEW_TYPE_GRID) {
				holder1 = new ViewHolder1();
				convertView = LayoutInflater.from(pAct).inflate(
						R.layout.list_goods_list_item, null);

				holder1.layout_left = (LinearLayout) convertView
						.findViewById(R.id.layout_left);
				holder1.layout_right = (LinearLayout) convertView
						.findViewById(R.id.layout_right);
				convertView.setTag(holder1);
			} else {
				holder2 = new ViewHolder2();
				convertView = LayoutInflater.from(pAct).inflate(
						R.layout.list_goods_list2_item, null);
				holder2.iv_goodsimage = (ImageView) convertView
						.findViewById(R.id.iv_goodsimage);
				holder2.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder2.tv_price = (TextView) convertView
						.findViewById(R.id.tv_price);
				holder2.tv_sale_num = (TextView) convertView
						.findViewById(R.id.tv_sale_num);
				holder2.tv_spec = (TextView) convertView
						.findViewById(R.id.tv_spec);
				holder2.ll_addshop = (LinearLayout) convertView
						.findViewById(R.id.ll_addshop);
				holder2.v_buttom = (View) convertView.findViewById(R.id.v_buttom);
				convertView.setTag(holder2);
			}

		} else {
			if (type == VIEW_TYPE_GRID) {
				holder1 = (ViewHolder1) convertView.getTag();
			} else {
				holder2 = (ViewHolder2) convertView.getTag();
			}
		}
		
		if (type == VIEW_TYPE_GRID) {
			// Row p shows products 2p and 2p+1; for example, row 2 shows products 4 and 5.
			JSONObject leftjson = (JSONObject) list.get(position * 2);
			View leftview = inflater.inflate(R.layout.view_goods_list_item,
					null);
			initView(leftview, leftjson);
			// A recycled row still holds the previous row's cell, so it is cleared before the new
			// cell is added.
			holder1.layout_left.removeAllViews();
			holder1.layout_left.addView(leftview);

			if (position * 2 + 1 < list.size()) {
				JSONObject rightjson = (JSONObject) list.get(position * 2 + 1);
				View rightview = inflater.inflate(
						R.layout.view_goods_list_item, null);
				initView(rightview, rightjson);
				holder1.layout_right.removeAllViews();
				holder1.layout_right.addView(rightview);
				holder1.layout_right.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the right half's space in the layout, so a lone last product
				// does not stretch across the row.
				holder1.layout_right.setVisibility(View.INVISIBLE);
			}
		} else {
			ImageLoaderHelper.displayImage(
					"http://203.0.113.10:8080/ImgBase/sys/DownFileServlet?id="
							+ json.optString("goodsMainPhotoId"), holder2.iv_goodsimage,
					ImageLoaderHelper.getRoundedImageOptions(0),
					R.drawable.bg_default_pre);

			holder2.tv_name.setText(json.optString("goodsName"));
			holder2.tv_price.setText("￥" + json.optString("goodsDiscountPrice"));
			holder2.tv_sale_num.setText("进货价：￥" + json.optString("goodsDiscountPrice")
					+ "   销量：" + json.optString("goodsSalenum"));
			holder2.tv_spec.setText(json.optString("goodsSkuName"));
			// The listener is set again on every bind so that a recycled row adds the product it
			// now shows, not the one it showed before.
			holder2.ll_addshop.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					check(json.optString("goodsId"), json.optString("goodsMainPhotoId"), json.optString("goodsName"));
				}
			});
			// The shared click listener finds which product was tapped through this tag.
			convertView.setTag(R.id._data, json);
			convertView.setOnClickListener(clickListener);
			if(isButtom && position == list.size() - 1){
				holder2.v_buttom.setVisibility(View.VISIBLE);
			}else{
				holder2.v_buttom.setVisibility(View.GONE);
			}
		}

		return convertView;
	}
	
	/**
	 * Fills one grid cell and gives it the same tag and tap handling that a list row gets.
	 */
	private void initView(View view,final JSONObject json) {
		TextView tv_goodsname = (TextView) view
				.findViewById(R.id.tv_goodsname);
		ImageView iv_goodsimage = (ImageView) view.findViewById(R.id.iv_goodsimage);
		TextView tv_spec = (TextView) view.findViewById(R.id.tv_spec);
		TextView tv_goodsprice = (TextView) view.findViewById(R.id.tv_price);
		LinearLayout ll_addshop = (LinearLayout) view.findViewById(R.id.ll_addshop);
		ll_addshop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				check(json.optString("goodsId"), json.optString("goodsMainPhotoId"), json.optString("goodsName"));
			}
		});
		
		tv_goodsname.setText(json.optString("goodsName"));
		ImageLoaderHelper.displayImage(
				"http://203.0.113.10:8080/ImgBase/sys/DownFileServlet?id="
						+ json.optString("goodsMainPhotoId"), iv_goodsimage,
				ImageLoaderHelper.getRoundedImageOptions(0),
				R.drawable.bg_default_pre);

		tv_spec.setText(json.optString("goodsSkuName"));
		tv_goodsprice.setText("￥" + json.optString("goodsDiscountPrice"));
		view.setTag(R.id._data, json);
		view.setOnClickListener(clickListener);
	}
	private class ViewHolder1 {
		LinearLayout layout_left;
		LinearLayout layout_right;
	}
	private class ViewHolder2 {
		ImageView iv_goodsimage;
		TextView tv_name, tv_price, tv_sale_num, tv_spec;
		LinearLayout ll_addshop;
		View v_buttom;
	}
	
	/**
	 * Holds the most recently opened spec chooser; the confirm and cancel callbacks close whatever
	 * instance this field holds when they run.
	 */
	ChooseSpecView view;
	/**
	 * Loads the product's SKU list, works out the price range and stock, then opens the spec
	 * chooser or shows a no-stock message.
	 */
	private void check(String goodsId,final String goodsMainPic,final String goodsName){
		SpecRequest.getSpecProList(pAct, goodsId, new HttpCompleteListener() {
			
			@Override
			public void onHttpComplete(int what, Object obj) {
				// Results where what is not 1 are ignored without any message.
				if (what == 1) {
					if (obj == null) {
						return;
					}
					JSONObject result = (JSONObject) obj;
					int code = result.optInt("returnCode");
					// 按照返回码处理业务逻辑
					if (code == 1) {
						JSONArray results = result.optJSONArray("data");
						if(results != null){
							double high = 0.0,low = 0.0;
						    int dskInventory = 0;
						    List<JSONObject> list = new ArrayList();
							for(int i = 0;i<results.length();i++){
								JSONObject o = results.optJSONObject(i);
								
								double price = o.optDouble("dskSalePrice");
								list.add(o);
								
								// Stock is read only from the first SKU entry; if that entry's
								// stock is 0, no chooser opens, whatever the other entries hold.
								if(i == 0){
									dskInventory = o.optInt("dskInventory",0);
								}
								if(o.optInt("dskStatus",0) == 2){
									// Zero stands for "not yet set", so the first status-2 price
									// fills both bounds: prices 12.5, 8 and 20 give low 8.0 and
									// high 20.0, passed on as "8.0" and "20.0".
									if(price >= high || high == 0){
										high = price;
									}
									
									if(price <= low || low == 0){
										low = price;
									}
								}
							}
							if(dskInventory > 0){
							view = new ChooseSpecView(
									pAct, 
									R.id.drawer_layout, 
									low+"", 
									high+"", 
									list, 
									goodsMainPic,
									new ChooseSpecView.Confirm() {
										
										@Override
										public void sure(Map<String, Integer> map,Map<String, String> skuMap) {
											
											JSONArray array = new JSONArray();
											// Turns the chooser's count map and SKU-name map into
											// one cart entry per SKU id.
											for(String key:map.keySet()){
												JSONObject obj = new JSONObject();
												try {
													obj.put("goodsSkuId", key);
													obj.put("goodsSku", skuMap.get(key));
													obj.put("goodsCount", map.get(key));
													// Entries with a count of 0 are built but not sent.
													if(map.get(key)>0)
													array.put(obj);
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
											// If every count is 0 the cart request is skipped and
											// the user is asked to pick a product.
											if(array.length()>0){
											CartRequest.updateGoodsSkuCart(array, "add", pAct, new HttpCompleteListener() {
												
												@Override
												public void onHttpComplete(int what, Object obj) {
													if (what == 1) {
														if (obj == null) {
															return;
														}
														JSONObject result = (JSONObject) obj;
														int code = result.optInt("returnCode");
														Intent intent;
														// 按照返回码处理业务逻辑
														if (code == 1) {
															Toast.makeText(pAct, "添加进货单成功", Toast.LENGTH_SHORT).show();
															// After a successful add, a broadcast with this
															// action goes out before the chooser closes.
															intent = new Intent("com.evvetra.business.mall.cart");
															pAct.sendBroadcast(intent);
															if(view!=null){
																view.close();
															}
														}else{
															Toast.makeText(pAct, "添加进货单失败", Toast.LENGTH_SHORT).show();
														}
													}
												}
											});
											}else{
												Toast.makeText(pAct, "请选择商品", Toast.LENGTH_SHORT).show();
											}
										}
										
										@Override
										public void cancel(Map<String, Integer> map,Map<String, String> skuMap) {
											if(view!=null){
												view.close();
											}
										}
									},goodsName);
							view.show();
							}else{
								Toast.makeText(pAct, "该商品暂无库存", Toast.LENGTH_SHORT).show();
							}
						}
					} else{
						
						// Any return code other than 1 gets the same no-stock message as an empty
						// stock count.
						Toast.makeText(pAct, "该商品暂无库存", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
}
