/*
 * Shows the cart as one row per goods item, with one sub-row per spec, and lets the user tick
 * specs or whole items, change quantities, see a server-computed total, and then either check out
 * or, in edit mode, delete the ticked specs. initGoodsList fetches the cart and then queries each
 * item's shop status; only after that second reply does showView inflate rows and fill the shared
 * maps that link spec ids, item ids, check icons and selection flags. The click handlers read and
 * write flagMap, then call checkSubmit, checkAll or statisticsGoodsPrice to bring the bottom bar
 * and totals in line. Quantity changes go to the server first, after which statChangePic
 * re-derives which plus and minus buttons are enabled from stock and used units per group. A
 * broadcast with the cart action reloads the whole list.
 */
package com.evvetra.cloudorder.business.mall.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.network.HttpCompleteListener;
import com.evvetra.cloudorder.base.widget.dialog.ConfirmDialog;
import com.evvetra.cloudorder.base.widget.dialog.ConfirmSingleBtnDialog;
import com.evvetra.cloudorder.base.widget.dialog.ConfirmSingleBtnDialog1;
import com.evvetra.cloudorder.base.widget.imageloader.ImageLoaderHelper;
import com.evvetra.cloudorder.business.mall.activity.FireOrderActivity;
import com.evvetra.cloudorder.business.mall.activity.MallGoodsInfoActivity;
import com.evvetra.cloudorder.business.mall.request.MallRequest;
import com.evvetra.cloudorder.business.mall.view.AddAndSubKeyBoard;
import com.evvetra.cloudorder.business.mine.activity.MineMainActivity;
import com.evvetra.cloudorder.business.order.request.CartRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsCartFargment extends Fragment{
	/**
	 * Root layout, inflated once and reused each time the fragment's view is recreated, so
	 * initView and the receiver registration run only once per instance.
	 */
	private View view;
	private MineReceive mineReceive;
	private int sum_type=1;//1为全不选，2为全选
	private RelativeLayout layoutBack;
	private LinearLayout ll_goodslist;
	private List<JSONObject> list=new ArrayList<JSONObject>();
	/**
	 * Maps each spec's cgDskId to its check icon, for editable and read-only specs alike; its key
	 * set is what totals, checkout, deletion and checkSubmit iterate.
	 */
	private Map<String,ImageView> skuView=new HashMap<>();
	/**
	 * Item ids whose specs are all read-only, mapped to the item's check icon so edit-mode
	 * toggling can hide it again.
	 */
	private Map<String,ImageView> underList=new HashMap<>();
	private Map<String,Integer> flagMap=new HashMap<>();//1为未选中，2为选中
	private Map<String,ImageView> underSkuView=new HashMap<>();//下架商品的sku以及ImageView
	private ImageView iv_check;//全选图标
	/**
	 * Maps goodsSpuId to the item row's check icon; clickListener uses membership here to tell an
	 * item click from a spec click.
	 */
	private Map<String,ImageView> spuView=new HashMap<>();
	private Map<String,List<String>> spuList=new HashMap<>();//spuId以及其中的sku
	private Map<String,String> skuSpu=new HashMap<>();//sku以及其所属的spu
	private RelativeLayout rl_buttom;
	TextView tv_total_price,tv_total_num;
	private TextView tv_submit;
	private LinearLayout rl_check_all;
	private ScrollView sv_content;
	private String goodsId;
	private int viewType=0;//0代表购物车的非编辑页面，1代表购物车的编辑页面
	private Map<String,Integer> goodsStatusMap=new HashMap<>();//商品id与状态的映射
	TextView tv_go_shop;
	/**
	 * Empty-cart layout, shown instead of the scroll view when the cart list comes back empty.
	 */
	private LinearLayout sv_default;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view must be detached from its old parent before it is returned, or adding it to the
		// new container would fail because it already has a parent.
		if(view==null){
			view=inflater.inflate(R.layout.goods_cart_fragment,null);
			initView();
		}
		ViewGroup parent=(ViewGroup)view.getParent();
		if(parent!=null){
			parent.removeView(view);
		}
		// Selection is cleared before the reload so no stale ticks survive while the network
		// requests are in flight.
		cleanCheck();
		initGoodsList();
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onStart() {
		super.onStart();

	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration at the end of initView; because initView runs once per
		// instance, there is one receiver to unregister.
		getContext().unregisterReceiver(mineReceive);
	}
	private void initGoodsList(){

		// Clears the row container and every selection map except goodsStatusMap, which is cleared
		// when the status reply arrives, so showView can refill them from scratch.
		iv_check.setImageResource(R.drawable.icon_select);
		ll_goodslist.removeAllViews();
		flagMap.clear();
		skuView.clear();
		underList.clear();
		underSkuView.clear();
		spuView.clear();
		spuList.clear();
		skuSpu.clear();
		CartRequest.queryGoodsCartListByUserId(getActivity(), new HttpCompleteListener() {
			@Override
			public void onHttpComplete(int what, Object obj) {
				// Only a reply with what 1, a non-null body and returnCode 1 changes the screen;
				// any other reply leaves the cleared, empty list as it is.
				if(what==1&&obj!=null){
					JSONObject jsonObject= (JSONObject) obj;
					if(jsonObject.optInt("returnCode")==1){
						JSONObject data=jsonObject.optJSONObject("data");
						if(data!=null){
							final JSONArray goodsList=data.optJSONArray("goodsList");
							if(goodsList!=null){
								// Totals are zeroed here so the empty-cart case shows zero as
								// well.
								tv_total_price.setText("￥"+0);
								tv_total_num.setText("共"+0+"件商品");
								if(goodsList.length()>0){
									rl_buttom.setVisibility(View.VISIBLE);
									sv_content.setVisibility(View.VISIBLE);
									sv_default.setVisibility(View.GONE);
									view.findViewById(R.id.txt_other).setVisibility(View.VISIBLE);
									JSONArray goodsIdArray=new JSONArray();
									// Collects one goods id per cart item, taken from its first
									// spec's cgGoodsId or an empty string when the item has no
									// goodsSkuInfo array, for the status query.
									for(int i=0;i<goodsList.length();i++){
										JSONArray array=goodsList.optJSONObject(i).optJSONArray("goodsSkuInfo");
										String goodsId=array==null?"":array.optJSONObject(0).optString("cgGoodsId");
										goodsIdArray.put(goodsId);
									}
									// Rows are built only after statuses arrive, because showView
									// needs goodsStatusMap to decide which specs are editable.
									queryDealerShopGoodsAreaStatusForApp(goodsIdArray.toString(), new GoodsStatusQueryCompleteInterface() {
										@Override
										public void complete() {
											showView(goodsList);
										}
									});

								}else{
									rl_buttom.setVisibility(View.GONE);
									sv_content.setVisibility(View.GONE);
									sv_default.setVisibility(View.VISIBLE);
									// Hides the edit toggle label when there is nothing to edit.
									view.findViewById(R.id.txt_other).setVisibility(View.INVISIBLE);

								}
							}
						}

					}

				}

			}
		});

	}
	private void showView(final JSONArray goodsList){
		// Each entry is one item; a JSONException in one entry is printed and skips only the rest
		// of that entry.
		for(int i=0;i<goodsList.length();i++){
			try {
				final JSONObject item = goodsList.getJSONObject(i);
				JSONArray array = item.getJSONArray("goodsSkuInfo");
				final String goodsId=array==null?"":array.getJSONObject(0).optString("cgGoodsId");
				// An item with no status entry is treated as status 1, which marks all of its
				// specs read-only.
				int goodsStatusFlag=goodsStatusMap.get(goodsId)!=null?goodsStatusMap.get(goodsId):1;
				final String goodsMainPic=array==null?"":array.getJSONObject(0).optString("goodsSpuMainImgId");
				LinearLayout convertView= (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.goods_cart_item,null);
				ImageView iv_goodspic= (ImageView) convertView.findViewById(R.id.iv_goodspic);
				TextView tv_goodsname= (TextView) convertView.findViewById(R.id.tv_goodsname);
				LinearLayout ll_speclist= (LinearLayout) convertView.findViewById(R.id.ll_speclist);
				ImageView iv_check= (ImageView) convertView.findViewById(R.id.iv_check);
				// The divider below the row is hidden only for the last item.
				if(i==goodsList.length()-1){
					convertView.findViewById(R.id.v_button).setVisibility(View.GONE);
				}else{
					convertView.findViewById(R.id.v_button).setVisibility(View.VISIBLE);
				}
				iv_check.setImageResource(R.drawable.icon_select);
				// The tag lets clickListener read the item id from the clicked view; the item
				// starts selected.
				iv_check.setTag(item.optString("goodsSpuId"));
				spuView.put(item.optString("goodsSpuId"),iv_check);
				flagMap.put(item.optString("goodsSpuId"),2);//2表示选中
				convertView.setTag(item.optString("goodsSpuId"));
				iv_check.setOnClickListener(clickListener);

				//点击商品跳转到商品详情页
				ImageLoaderHelper.displayImage("http://203.0.113.10:"+"8080/ImgBase/sys/DownFileServlet?id="+goodsMainPic, iv_goodspic,
						ImageLoaderHelper.getRoundedImageOptions(0), R.drawable.bg_hot_pro);
				final String s=goodsId;
				// The detail screen opens only when the dealer query returns returnCode 1 and its
				// first entry's dsStatus is not 4; otherwise the tap does nothing.
				convertView.findViewById(R.id.ll_cart_detail).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//商品或者门店下架的商品，不能进入商品详情页,进行网络判断
						MallRequest.queryDealerGoodsListByNoPage(s, getActivity(), new HttpCompleteListener() {
							@Override
							public void onHttpComplete(int what, Object obj) {
								if(what==1&&obj!=null){
									JSONObject jsonObject= (JSONObject) obj;
									if(jsonObject.optInt("returnCode")==1){
										try {
											JSONArray array=jsonObject.getJSONArray("data");
											if(array!=null){
												JSONObject goods_jsonObject=array.getJSONObject(0);
												if(goods_jsonObject.optInt("dsStatus")!=4){
													Intent intent=new Intent(getActivity(), MallGoodsInfoActivity.class);
													intent.putExtra("goodsId", s);
													startActivity(intent);
												}

											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}
							}
						});
					}
				});

				tv_goodsname.setText(item.optString("goodsSpuName"));
				List<String> specList=new ArrayList<>();
				int underCount=0;
				int count=array.length();
				List<String> skuIdList=new ArrayList<>();
				List<LinearLayout> linearLayouts=new ArrayList<>();
				String sku="";
				// Each spec becomes either an editable row with quantity controls or a read-only
				// row, and is registered under its cgDskId in skuView, flagMap and skuSpu either
				// way.
				for(int j=0;j<array.length();j++){
					final JSONObject object=array.getJSONObject(j);
					// A spec is editable only when its stock is above zero, its own goodsStatus is
					// 2 and its item's shop status is 2.
					if((object.optInt("goodsSkuInventory",0)>0)&&object.optInt("goodsStatus")==2&&(goodsStatusFlag==2)){
						final LinearLayout layout= (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.goods_cart_item_spec,null);
						((TextView)layout.findViewById(R.id.tv_spec)).setText(object.optString("cgSpecInfo"));
						((TextView)layout.findViewById(R.id.tv_price)).setText("￥"+object.optString("cgPrice"));
						((TextView)layout.findViewById(R.id.tv_spec_num)).setText(object.optString("cgCount"));
						((ImageView)layout.findViewById(R.id.iv_check)).setImageResource(R.drawable.icon_select);
						layout.setTag(object.optString("cgDskId"));
						specList.add(object.optString("cgDskId"));

						layout.findViewById(R.id.iv_check).setTag(object.optString("cgDskId"));
						flagMap.put(object.optString("cgDskId"),2);//2表示选中
						layout.findViewById(R.id.iv_check).setOnClickListener(clickListener);
						skuView.put(object.optString("cgDskId"),((ImageView)layout.findViewById(R.id.iv_check)));//图片键值队
						skuSpu.put(object.optString("cgDskId"),item.optString("goodsSpuId"));//sku和spu键值对
						final LinearLayout ll_jian= (LinearLayout) layout.findViewById(R.id.ll_jian);
						// The minus button carries the spec JSON so statChangePic can later read
						// this row's dskExt2.
						ll_jian.setTag(object);
						final LinearLayout ll_jia= (LinearLayout) layout.findViewById(R.id.ll_jia);
						final TextView specNum= (TextView) layout.findViewById(R.id.tv_spec_num);
						final ImageView iv_jian= (ImageView) layout.findViewById(R.id.iv_jian);
						final ImageView iv_jia= (ImageView) layout.findViewById(R.id.iv_jia);
						final TextView tv_warn= (TextView) layout.findViewById(R.id.tv_warn);
						// Multiplier applied to the count before comparing with stock; a missing
						// value gives 0.
						final int dskExt2=object.optInt("dskExt2",0);
						// Stock is keyed by cgGoodsSku, which is the key statChangePic iterates.
						totalMap.put(object.optString("cgGoodsSku"),object.optInt("goodsSkuInventory"));
						skuIdList.add(object.optString("cgDskId"));
						linearLayouts.add(layout);
						// The group key for LLMap and skuListMap is taken from the first
						// editable spec.
						if(sku.length()==0){
							sku=object.optString("cgGoodsSku");
						}


						// Units used by this spec, e.g. cgCount 2 with dskExt2 12 gives 24,
						// counted against the group's stock.
						useMap.put(object.optString("cgDskId"),object.optInt("cgCount",0)*dskExt2);
						// Both buttons hold the current count; statChangePic reads it from the
						// minus button to decide whether minus is enabled.
						iv_jia.setTag(object.optInt("cgCount",0));
						iv_jian.setTag(object.optInt("cgCount",0));
						// Numbers typed on the keyboard go to updateSKUCOUNT; a typed 0 is sent as
						// 1.
						final AddAndSubKeyBoard addAndSubKeyBoard=new AddAndSubKeyBoard(view, R.id.ll_top, new AddAndSubKeyBoard.OnKeyboradListener() {
							@Override
							public void onNumComplete(int num) {
								int num1=num==0?1:num;
								updateSKUCOUNT(object,num1,specNum, iv_jia, iv_jian, tv_warn, ll_jia, ll_jian,dskExt2);
							}
						});
						specNum.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								int num=Integer.parseInt(specNum.getText().toString());
								addAndSubKeyBoard.show(num);
							}
						});
						ll_jian.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								int num= Integer.parseInt(specNum.getText().toString());
								// Minus passes type -1 so a refused update leaves the shown count
								// alone; a count of 1 gives num 0, which updateSKUCount ignores.
								updateSKUCount(object, num - 1, specNum, -1, iv_jia, iv_jian, ll_jia, ll_jian, tv_warn,dskExt2);
							}
						});
						ll_jia.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								int num= Integer.parseInt(specNum.getText().toString());
								// Plus passes type 1, so if the server refuses, confirming the
								// dialog sets the count to the server's maximum.
								updateSKUCount(object, num+1, specNum,1,iv_jia,iv_jian,ll_jia,ll_jian,tv_warn,dskExt2);
							}
						});
						// Initial plus icon: the active image while used units, count times
						// multiplier, stay below stock; for example count 3 with multiplier 12 is
						// 36 units and stock 36 gives the inactive image.
						if(object.optInt("cgCount",0)*dskExt2<object.optInt("goodsSkuInventory",0)){
							iv_jia.setImageResource(R.drawable.icon_jia2);
							tv_warn.setVisibility(View.GONE);
						}else{
							iv_jia.setImageResource(R.drawable.icon_jia);
						}
						// Minus shows the active image only when the count is above 1.
						if(object.optInt("cgCount",0)>1){
							iv_jian.setImageResource(R.drawable.icon_jian2);
						}else{
							iv_jian.setImageResource(R.drawable.icon_jian);
						}

						specNum.setTag(tv_warn);
						ll_speclist.addView(layout);

					}else{
						// Counts read-only specs so the item's check can be hidden when none of
						// its specs is editable.
						underCount++;
						LinearLayout layout= (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.goods_cart_item_spec_under,null);
						((TextView)layout.findViewById(R.id.tv_spec)).setText(object.optString("cgSpecInfo"));
						((TextView)layout.findViewById(R.id.tv_price)).setText("￥"+object.optString("cgPrice"));
						((TextView)layout.findViewById(R.id.tv_kuncun)).setText("  x"+object.optString("cgCount"));
						// The label reason is chosen in order: no stock first, then item status 1,
						// and any other cause last.
						if(object.optInt("goodsSkuInventory",0)<=0){
							((TextView)layout.findViewById(R.id.tv_under)).setText("库存不足");
						}else if(goodsStatusFlag==1){
							((TextView)layout.findViewById(R.id.tv_under)).setText("该商品已失效");
						}else{
							((TextView)layout.findViewById(R.id.tv_under)).setText("该商品已下架");
						}

						ImageView check= (ImageView) layout.findViewById(R.id.iv_check);
						skuView.put(object.optString("cgDskId"),check);//图片键值队
						layout.setTag(object.optString("cgDskId"));
						specList.add(object.optString("cgDskId"));

						check.setTag(object.optString("cgDskId"));
						// Read-only specs start unselected and are listed in underSkuView, which
						// keeps them out of totals and checkout.
						flagMap.put(object.optString("cgDskId"),1);
						skuSpu.put(object.optString("cgDskId"),item.optString("goodsSpuId"));//sku和spu键值对
						underSkuView.put(object.optString("cgDskId"),check);//下架或失效的sku

						check.setOnClickListener(clickListener);
						// Read-only checks are shown and clickable only in edit mode, so these
						// items can be picked for deletion.
						check.setClickable(viewType==1);
						check.setVisibility(viewType==1?View.VISIBLE:View.INVISIBLE);
						ll_speclist.addView(layout);

					}
				}
				// Groups are keyed by the first editable spec's cgGoodsSku; an item with no
				// editable spec is stored under an empty key.
				LLMap.put(sku,linearLayouts);
				skuListMap.put(sku,skuIdList);//skuId列表
				// When every spec is read-only, the item check is shown only in edit mode, the
				// only mode in which such items can be ticked for deletion.
				if(underCount==count){
					iv_check.setVisibility(viewType==1?View.VISIBLE:View.INVISIBLE);
					underList.put(item.optString("goodsSpuId"),iv_check);
				}else{
					iv_check.setVisibility(View.VISIBLE);
				}
				ll_goodslist.addView(convertView);
				spuList.put(item.optString("goodsSpuId"),specList);//添加spu对应的sku列表

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// In edit mode a rebuilt list starts with nothing selected; otherwise editable specs and
		// items start selected.
		if(viewType==1){
			cleanCheck();
		}
		// Runs after all rows exist so the submit button, totals and plus/minus states reflect the
		// full list.
		checkSubmit();
		statisticsGoodsPrice();//统计商品数量和价格
		statChangePic();
	}
	/**
	 * 查询可用库存，并更新数量
	 */
	private void updateSKUCount(final JSONObject object, int num, final TextView specNum, final int type,
								final ImageView iv_jia, final ImageView iv_jian, final LinearLayout ll_jia,
								final LinearLayout ll_jian, final TextView tv_warn,final int unitNum){
		// A num of 0 sends no request and leaves the row unchanged.
		if(num!=0){
			// Both buttons stay locked until statChangePic runs after the reply, so a
			// second tap cannot send another update meanwhile.
			ll_jia.setClickable(false);
			ll_jian.setClickable(false);
			final JSONArray array=new JSONArray();
			JSONObject o=new JSONObject();
			try {
				o.put("goodsSkuId",object.optString("cgDskId"));
				o.put("goodsSku",object.optString("cgGoodsSku"));
				// The request carries the requested count, not a delta.
				o.put("goodsCount",num);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			array.put(o);

			// The shown count, button tags and useMap change only after the server answers.
			CartRequest.updateGoodsSkuCart(array, "update", getActivity(), new HttpCompleteListener() {
				@Override
				public void onHttpComplete(int what, Object obj) {
					if(what==1){
						if(obj!=null){
							JSONObject jsonObject= (JSONObject) obj;
							if(jsonObject.optInt("returnCode")==1){
								// On success the new count is shown and its units, count times
								// multiplier, are recorded, e.g. 4 with multiplier 6 gives 24.
								specNum.setText(""+num);
								iv_jia.setTag(num);
								iv_jian.setTag(num);
								useMap.put(object.optString("cgDskId"),num*unitNum);
							}else{
								// On refusal the data field holds the maximum that can be bought,
								// and the dialog shows it.
								final int total=jsonObject.optInt("data",0);
								ConfirmSingleBtnDialog dialog=new ConfirmSingleBtnDialog(getActivity(),"最多可购买"+total, "我知道了", new ConfirmSingleBtnDialog.PriorityListener(){

									@Override
									public void refreshPriorityUI() {//点击确定的时候触发
										// Only a refused increase adopts the maximum on confirm; a
										// refused decrease keeps the old count.
										if(type>0){
											specNum.setText(""+total);
											iv_jia.setTag(total);
											iv_jian.setTag(total);
											useMap.put(object.optString("cgDskId"),total*unitNum);
										}

									}
								});
								dialog.show();
							}
							// The warning appears whenever the requested count is not below data;
							// for example num 5 with data 5 shows it.
							if (num<jsonObject.optInt("data")) {
								tv_warn.setVisibility(View.GONE);

							}else{
								tv_warn.setVisibility(View.VISIBLE);
								tv_warn.setText("最多可购买"+jsonObject.optInt("data")+"个");
							}

						}
						// Prices are recomputed only in normal mode, since edit mode hides the
						// price area.
						if(viewType==0){
							statisticsGoodsPrice();//计算价格
						}
						statChangePic();
					}else{
						// statChangePic also runs on failure so the buttons locked above become
						// clickable again.
						statChangePic();
					}
				}
			});
		}
	}
	//更改商品数量
	private void updateSKUCOUNT(final JSONObject object, final int num, final TextView specNum,
								final ImageView iv_jia, final ImageView iv_jian, final TextView tv_warn,
								final LinearLayout ll_jia, final LinearLayout ll_jian,final int unitNum){
		// Keyboard counts arrive at 1 or more; a count of 0 or less would still be sent as 1.
		final JSONArray array=new JSONArray();
		JSONObject o=new JSONObject();
		try {
			o.put("goodsSku",object.optString("cgGoodsSku"));
			o.put("goodsSkuId",object.optString("cgDskId"));
			if (num>0) {
				o.put("goodsCount",num);
			}else{
				o.put("goodsCount",1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		array.put(o);
		// Unlike updateSKUCount, the typed count is shown and tagged before the request is sent.
		specNum.setText(""+num);
		iv_jia.setTag(num);
		iv_jian.setTag(num);
		CartRequest.updateGoodsSkuCart(array, "update", getActivity(), new HttpCompleteListener() {
			@Override
			public void onHttpComplete(int what, Object obj) {
				if(what==1&&obj!=null){
					JSONObject jsonObject= (JSONObject) obj;
					final int max=jsonObject.optInt("data");
					// On refusal, confirming the dialog replaces the shown count with the server's
					// maximum and records its units.
					if(jsonObject.optInt("returnCode")!=1){
						ConfirmSingleBtnDialog1 dialog = new ConfirmSingleBtnDialog1(getActivity(),
								R.id.ll_top,
								"最多可购买"+max,
								"我知道了", new ConfirmSingleBtnDialog1.Confirm() {
							@Override
							public void sure() {
								specNum.setText(""+max);
								iv_jia.setTag(max);
								iv_jian.setTag(max);
								useMap.put(object.optString("cgDskId"),max*unitNum);
							}
						});
						dialog.show();
					}else{
						// On success the units use the typed count.
						useMap.put(object.optString("cgDskId"),num*unitNum);
						if(viewType==0){
							statisticsGoodsPrice();
						}
					}
					// Same warning rule as updateSKUCount: shown when the count is not below the
					// data value.
					if (num<jsonObject.optInt("data")) {
						tv_warn.setVisibility(View.GONE);

					}else{
						tv_warn.setVisibility(View.VISIBLE);
						tv_warn.setText("最多可购买"+jsonObject.optInt("data")+"个");
					}
					// Runs only for a non-null reply with what 1, which refreshes plus and minus
					// states.
					statChangePic();
				}
			}
		});
	}
	//该方法计算商品数量，并且显示价格
	private void statisticsGoodsPrice(){
		// Totals are zeroed first, so they read zero when nothing is selected or the request
		// fails.
		tv_total_price.setText("￥"+0);
		tv_total_num.setText("共"+0+"件商品");
		JSONArray skus=new JSONArray();
		// Only selected editable specs are priced; read-only specs are excluded even when ticked
		// in edit mode.
		for(String key:skuView.keySet()){
			if(flagMap.get(key)==2&&(underSkuView.get(key)==null)){
				skus.put(key);
			}
		}
		if(skus.length()==0){
			return;
		}
		// The server computes both the price and the item count for the sent spec ids.
		CartRequest.statisticsGoodsPrice(skus, getActivity(), new HttpCompleteListener() {
			@Override
			public void onHttpComplete(int what, Object obj) {
				if(what==1&&obj!=null){
					JSONObject jsonObject= (JSONObject) obj;
					if(jsonObject.optInt("returnCode")==1){
						JSONObject data=jsonObject.optJSONObject("data");

						tv_total_price.setText("￥"+data.optString("totalPrice"));
						tv_total_num.setText("共"+data.optInt("totalCout")+"件商品");

					}else{
						Toast.makeText(getActivity(), "网络请求失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	private void initView(){
		((TextView)view.findViewById(R.id.txt_other)).setText("编辑");
		view.findViewById(R.id.layout_other).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Entering edit mode shows and enables every spec and item check, read-only ones
				// included, so they can be ticked for deletion.
				if(viewType==0){
					((TextView)view.findViewById(R.id.txt_other)).setText("完成");
					viewType=1;
					((TextView)view.findViewById(R.id.tv_submit)).setText("删除");
					view.findViewById(R.id.ll_price).setVisibility(View.INVISIBLE);

					for(String key:skuView.keySet()){
						skuView.get(key).setClickable(true);
						skuView.get(key).setVisibility(View.VISIBLE);

					}
					for(String key:spuView.keySet()){
						spuView.get(key).setClickable(true);
						spuView.get(key).setVisibility(View.VISIBLE);
					}
				}else{
					((TextView)view.findViewById(R.id.txt_other)).setText("编辑");
					// Leaving edit mode makes the checks of read-only specs and all-read-only
					// items invisible and not clickable again.
					viewType=0;
					((TextView)view.findViewById(R.id.tv_submit)).setText("去结算");
					view.findViewById(R.id.ll_price).setVisibility(View.VISIBLE);
					for(String key:skuView.keySet()){
						skuView.get(key).setClickable(true);
						skuView.get(key).setVisibility(View.VISIBLE);
					}
					for(String key:spuView.keySet()){
						spuView.get(key).setClickable(true);
						spuView.get(key).setVisibility(View.VISIBLE);
					}
					for(String key:underList.keySet()){
						underList.get(key).setClickable(false);
						underList.get(key).setVisibility(View.INVISIBLE);

					}
					for(String key:underSkuView.keySet()){
						underSkuView.get(key).setClickable(false);
						underSkuView.get(key).setVisibility(View.INVISIBLE);

					}
				}
				// Every mode switch clears all selection and zeroes the totals.
				tv_total_price.setText("￥"+0);
				tv_total_num.setText("共"+0+"件商品");
				cleanCheck();
				checkSubmit();
			}
		});
		iv_check= (ImageView) view.findViewById(R.id.iv_check);
		((TextView)view.findViewById(R.id.title_txt)).setText("进货单");
		layoutBack= (RelativeLayout) view.findViewById(R.id.layout_back);
		// The back control is hidden on this screen.
		layoutBack.setVisibility(View.INVISIBLE);
		ll_goodslist= (LinearLayout) view.findViewById(R.id.ll_goodslist);
		tv_total_num= (TextView) view.findViewById(R.id.tv_total_num);
		tv_total_price= (TextView) view.findViewById(R.id.tv_total_price);
		rl_check_all= (LinearLayout) view.findViewById(R.id.rl_check_all);
		rl_buttom= (RelativeLayout) view.findViewById(R.id.rl_buttom);
		sv_content= (ScrollView) view.findViewById(R.id.sv_content);
		tv_go_shop= (TextView) view.findViewById(R.id.tv_go_shop);
		tv_go_shop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches the host's tab host to tab 2 and asks the host to hide that tab; this
				// cast requires the host to be MineMainActivity.
				MineMainActivity.mTabHost.setCurrentTab(2);
				((MineMainActivity)getActivity()).hideTab(2);
			}
		});
		sv_default= (LinearLayout) view.findViewById(R.id.sv_default);
		rl_check_all.setTag(1);
		rl_check_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If any counted key is unselected everything becomes selected; only when all are
				// selected does the click clear them all.
				boolean flag=hasChecked();
				//有未被选中则，点击之后全部选中，只有全部选中，才会变成全部取消选中
				if(flag) {//去选中
					sum_type=2;
					((ImageView)v.findViewById(R.id.iv_check)).setImageResource(R.drawable.icon_select);
					for(String key:skuView.keySet()){
						// Read-only specs are changed only in edit mode, so normal-mode select-all
						// never ticks them.
						if(underSkuView.get(key)==null){
							skuView.get(key).setImageResource(R.drawable.icon_select);
							flagMap.put(key,sum_type);
						}else{
							if (viewType==1) {
								skuView.get(key).setImageResource(R.drawable.icon_select);
								flagMap.put(key,sum_type);
							}
						}

					}
					// Item flags are set too, so later toggles and hasChecked see matching item
					// states.
					for(String key:spuView.keySet()){
						flagMap.put(key,sum_type);
						spuView.get(key).setImageResource(R.drawable.icon_select);
					}
				}else{//去取消选中(只有全部被选中才会到这里来)
					sum_type=1;
					((ImageView)v.findViewById(R.id.iv_check)).setImageResource(R.drawable.icon_unselect);
					for(String key:skuView.keySet()){
						if (underSkuView.get(key)==null) {
							skuView.get(key).setImageResource(R.drawable.icon_unselect);
							flagMap.put(key,sum_type);
						}else{
							if (viewType==1) {
								skuView.get(key).setImageResource(R.drawable.icon_unselect);
								flagMap.put(key,sum_type);
							}
						}
					}
					for(String key:spuView.keySet()){
						flagMap.put(key,sum_type);
						spuView.get(key).setImageResource(R.drawable.icon_unselect);
					}
				}
				if(viewType==0){
					statisticsGoodsPrice();
				}
				checkSubmit();
			}
		});
		tv_submit= (TextView) view.findViewById(R.id.tv_submit);
		tv_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In normal mode the selected editable spec ids go to FireOrderActivity under the
				// key goodsSkus; with none selected nothing happens.
				if(viewType==0){
					ArrayList<String> list=new ArrayList<>();
					for(String key:skuView.keySet()){
						if(flagMap.get(key)==2&&(underSkuView.get(key)==null)){
							list.add(key);
						}
					}
					if(list.size()==0){//还没有选择商品的时候
						return;
					}
					Intent intent =new Intent(getActivity(),FireOrderActivity.class);
					intent.putStringArrayListExtra("goodsSkus",list);
					startActivity(intent);
				}else{//进行商品的删除。
					ConfirmDialog dialog = new ConfirmDialog(getActivity(),
							R.id.ll_top,
							"确定要删除这些商品吗？",
							new ConfirmDialog.Confirm() {
								@Override
								public void sure() {
									// In edit mode every selected spec, read-only ones included,
									// is sent for deletion once the dialog is confirmed.
									JSONArray skus=new JSONArray();
									for(String key:skuView.keySet()){
										if(flagMap.get(key)==2){
											skus.put(key);
										}
									}
									if(skus.length()==0){
										return;
									}
									CartRequest.deleteGoodsSkuCart(skus, getActivity(), new HttpCompleteListener() {
										@Override
										public void onHttpComplete(int what, Object obj) {
											if(what==1&&obj!=null){
												JSONObject jsonObject= (JSONObject) obj;
												if(jsonObject.optInt("returnCode")==1){
													// After a successful delete the list is reloaded and
													// submit disabled until something is ticked again.
													initGoodsList();
													tv_submit.setBackgroundColor(Color.parseColor("#b3b3b3"));
													tv_submit.setClickable(false);
												}
											}
										}
									});


								}

								@Override
								public void cancel() {
								}
							});
					dialog.show();
				}
			}
		});
		//注册广播
		mineReceive=new MineReceive();
		// The receiver reloads the cart when a broadcast with this action arrives.
		getContext().registerReceiver(mineReceive, new IntentFilter("com.evvetra.business.mall.cart"));
	}
	/**
	 * Counts selected keys against counted keys, item ids included; normal mode leaves out
	 * read-only specs. E.g. 3 counted with 2 selected returns true; an empty flagMap returns
	 * false.
	 */
	private boolean hasChecked(){
		int i=0;
		int count=0;
		for(String key:flagMap.keySet()){
			if(viewType==0){//购物车列表页
				if((underSkuView.get(key)==null)) {
					if (flagMap.get(key) == 2) {
						++i;
					}
					++count;
				}
			}else{//编辑页
				if(flagMap.get(key)==2){
					++i;
				}
				++count;
			}
		}
		return i!=count;
	}
	//检查是否能可以去结算
	private void checkSubmit(){
		// Only spec keys are counted, read-only ones included; zero selected disables submit, and
		// one or more enables it.
		int i=0;
		for(String key:skuView.keySet()){
			if(flagMap.get(key)==2){
				++i;
			}

		}
		if(i==0){
			tv_submit.setBackgroundColor(Color.parseColor("#b3b3b3"));
			tv_submit.setClickable(false);
		}else{
			tv_submit.setBackgroundColor(Color.parseColor("#ed1236"));
			tv_submit.setClickable(true);
		}
	}
	/**
	 * The header icon shows unselected if any flagMap key not starting with 0 has flag 1,
	 * including keys of read-only specs.
	 */
	private void checkAll(){
		boolean flag=false;
		for(String key:flagMap.keySet()){
			if(!key.startsWith("0")){//去除开始对应的
				if(flagMap.get(key)==1){
					flag=true;
				}
			}
		}
		if (flag) {
			((ImageView)rl_check_all.findViewById(R.id.iv_check)).setImageResource(R.drawable.icon_unselect);
		}else{
			((ImageView)rl_check_all.findViewById(R.id.iv_check)).setImageResource(R.drawable.icon_select);
		}
	}
	/**
	 * Resets every item and spec flag to 1 and its icon; totals are not recomputed here.
	 */
	private void cleanCheck(){
		sum_type=1;
		iv_check.setImageResource(R.drawable.icon_unselect);
		for(String key:spuView.keySet()){
			flagMap.put(key,1);
			spuView.get(key).setImageResource(R.drawable.icon_unselect);
		}
		for(String key:skuView.keySet()){
			skuView.get(key).setImageResource(R.drawable.icon_unselect);
			flagMap.put(key,1);
		}
	}
	private View.OnClickListener clickListener=new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			//该处标签tag为点击的checkspu或者sku的id
			String tag=v.getTag().toString();
			// The view tag is the spec or item id set in showView, so every tagged view must have
			// a flagMap entry.
			int flag=flagMap.get(tag);
			if(spuView.get(tag)==null){//点击的是规格
				if(flag==1){//未选中
					((ImageView)skuView.get(tag)).setImageResource(R.drawable.icon_select);
					flagMap.put(tag,2);
					boolean isAll=true;
					// After toggling a spec, the parent item becomes selected only if every spec
					// of that item is selected, e.g. ticking the second of two specs when the
					// first is ticked selects the item.
					for(String skuId:spuList.get(skuSpu.get(tag))){
						if(flagMap.get(skuId)==1){
							isAll=false;
						}
					}
					if(isAll){
						((ImageView)spuView.get(skuSpu.get(tag))).setImageResource(R.drawable.icon_select);
						flagMap.put(skuSpu.get(tag),2);
					}else{
						((ImageView)spuView.get(skuSpu.get(tag))).setImageResource(R.drawable.icon_unselect);
						flagMap.put(skuSpu.get(tag),1);
					}
				}else{//选中
					((ImageView)skuView.get(tag)).setImageResource(R.drawable.icon_unselect);
					flagMap.put(tag,1);
					boolean isAll=true;
					for(String skuId:spuList.get(skuSpu.get(tag))){
						if(flagMap.get(skuId)==1){
							isAll=false;
						}
					}
					if(isAll){
						((ImageView)spuView.get(skuSpu.get(tag))).setImageResource(R.drawable.icon_select);
						flagMap.put(skuSpu.get(tag),2);
					}else{
						((ImageView)spuView.get(skuSpu.get(tag))).setImageResource(R.drawable.icon_unselect);
						flagMap.put(skuSpu.get(tag),1);
					}
				}
			}else{//点击的是商品

				// The item's new state is the opposite of its old flag, and its specs are then set
				// to match.
				if(flag==1){//未选中
					((ImageView)spuView.get(tag)).setImageResource(R.drawable.icon_select);
					flagMap.put(tag,2);
				}else{
					((ImageView)spuView.get(tag)).setImageResource(R.drawable.icon_unselect);
					flagMap.put(tag,1);
				}
				List<String> skus= spuList.get(tag);
				for(String key:skus){
					// Read-only specs follow the item only in edit mode.
					if(underSkuView.get(key)==null){
						if(flag==1){
							skuView.get(key).setImageResource(R.drawable.icon_select);
							flagMap.put(key,2);
						}else{
							skuView.get(key).setImageResource(R.drawable.icon_unselect);
							flagMap.put(key,1);
						}
					}else{
						if(viewType==1){
							if (flag==1) {
								skuView.get(key).setImageResource(R.drawable.icon_select);
								flagMap.put(key,2);
							}else{
								skuView.get(key).setImageResource(R.drawable.icon_unselect);
								flagMap.put(key,1);
							}

						}
					}

				}
			}
			// After any toggle, totals refresh in normal mode, and then the submit button and
			// header icon are updated.
			if(viewType==0){
				statisticsGoodsPrice();
			}
			checkSubmit();
			checkAll();
		}

	};
	/**
	 * Reloads the list and re-checks the submit button when the cart action is broadcast.
	 */
	private class MineReceive extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if("com.evvetra.business.mall.cart".equals(intent.getAction())){
				initGoodsList();
				checkSubmit();
			}
		}
	}
	//商品状态查询完成的回调
	private interface GoodsStatusQueryCompleteInterface{
		/**
		 * Called only after a reply with returnCode 1, so a failed status query draws no rows.
		 */
		void complete();
	}
	/**
	 *处理加减按钮显示所需的统计
	 */
	private Map<String,Integer> totalMap=new HashMap<>();//总数
	/**
	 * Spec id to units used, that is count times dskExt2, kept in step with each successful or
	 * confirmed count change.
	 */
	private Map<String,Integer> useMap=new HashMap<>();//使用数
	/**
	 * Group key, the first editable spec's cgGoodsSku, mapped to the cgDskIds of that item's
	 * editable specs.
	 */
	private Map<String,List<String>> skuListMap=new HashMap<>();//sku对应的skuId
	/**
	 * Group key mapped to the editable spec layouts whose buttons statChangePic updates.
	 */
	private Map<String,List<LinearLayout>> LLMap=new HashMap<>();//sku对应的LinearLayout
	/**
	 * 查询门店上架过的商品id以及其当前的状态
	 */
	private void queryDealerShopGoodsAreaStatusForApp(String goodsIds,final GoodsStatusQueryCompleteInterface goodsStatusQueryCompleteInterface){
			// goodsIds is the JSON array text built in initGoodsList; the reply maps each goodsId
			// to a goodsIdStatus that showView reads.
			MallRequest.queryDealerShopGoodsAreaStatusForApp(goodsIds, getActivity(), new HttpCompleteListener() {
				@Override
				public void onHttpComplete(int what, Object obj) {
					if(what==1&&obj!=null){
						JSONObject jsonObject= (JSONObject) obj;
						if(jsonObject.optInt("returnCode",0)==1){
							JSONArray array=jsonObject.optJSONArray("data");
							goodsStatusMap.clear();
							for(int i=0;i<array.length();i++){
								JSONObject item=array.optJSONObject(i);
								// Statuses from the latest reply replace those of earlier
								// reloads.
								goodsStatusMap.put(item.optString("goodsId"),item.optInt("goodsIdStatus"));
							}
							goodsStatusQueryCompleteInterface.complete();//回调
						}
					}
				}
			});
	}
	//统计商品加和减的颜色的改变
	private void statChangePic(){
		// For each group, compares stock with the units used by its rows. With stock 36 and rows
		// using 24 and 12, the sum is 36, so every plus button in the group is disabled, as it is
		// when the use exceeds stock, and per row when the rest is less than one pack of that row.
		for (String key:totalMap.keySet()) {
			// Used units summed across the group's specs, compared with the stock stored under the
			// same key.
			int use=statUseNum(key);
			int total=totalMap.get(key);
			if(total<=use){
				List<LinearLayout> jiaView=LLMap.get(key);
				if(jiaView==null){
					// continue skips only the group without layouts, so later groups are
					// still updated.
					continue;
				}
				for(LinearLayout view:jiaView){
					ImageView jia= (ImageView) view.findViewById(R.id.iv_jia);
					ImageView jian= (ImageView) view.findViewById(R.id.iv_jian);
					LinearLayout ll_jia= (LinearLayout) view.findViewById(R.id.ll_jia);
					LinearLayout ll_jian= (LinearLayout) view.findViewById(R.id.ll_jian);
					ll_jia.setClickable(false);
					int num=(int) jian.getTag();
					ll_jian.setClickable(num>1);
					jia.setImageResource(R.drawable.icon_jia);
					jian.setImageResource(num>1?R.drawable.icon_jian2:R.drawable.icon_jian);
				}

			}else{
				List<LinearLayout> jiaView=LLMap.get(key);
				if(jiaView==null){
					continue;
				}
				for(LinearLayout view:jiaView){
					ImageView jia= (ImageView) view.findViewById(R.id.iv_jia);
					ImageView jian= (ImageView) view.findViewById(R.id.iv_jian);
					LinearLayout ll_jia= (LinearLayout) view.findViewById(R.id.ll_jia);
					LinearLayout ll_jian= (LinearLayout) view.findViewById(R.id.ll_jian);
					// A row's plus stays enabled only if the remaining stock covers one more
					// multiple of that row; with stock 36 and use 30, a row with dskExt2 12 is
					// disabled (6 < 12) while one with 6 is enabled.
					boolean room=total-use>=((JSONObject) ll_jian.getTag()).optInt("dskExt2",0);
					ll_jia.setClickable(room);
					jia.setImageResource(room?R.drawable.icon_jia2:R.drawable.icon_jia);
					// Minus follows the count held in the tag: enabled only above 1.
					int num=(int) jian.getTag();
					if(num>1){
						ll_jian.setClickable(true);
						jian.setImageResource(R.drawable.icon_jian2);
					}else{
						ll_jian.setClickable(false);
						jian.setImageResource(R.drawable.icon_jian);
					}

				}

			}


		}
	}
	//统计消耗的商品数
	private int statUseNum(String sku){
		// Sums useMap over the group's spec ids; with entries 24 and 12 the result is 36, and an
		// unknown group gives 0.
		List<String> skuIdList=skuListMap.get(sku);
		int total=0;
		if(skuIdList==null){
			return 0;
		}
		for(String skuId:skuIdList){
			total=total+useMap.get(skuId);
		}
		return total;
	}
}
