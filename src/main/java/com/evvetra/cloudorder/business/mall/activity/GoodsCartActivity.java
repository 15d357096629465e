/*
 * Shows the user's purchase cart. It fetches the cart, then the sale status of each product, and
 * only after both replies builds one row per product with one line per spec entry. Selection of
 * products and entries is kept in flagMap (1 unselected, 2 selected), and several maps link check
 * views, product ids and entry ids. Taps, the select-all row and the edit toggle update these
 * maps, then refresh the total, the submit button and the header check. Quantity edits go to the
 * server one entry at a time. Usage, in count times dskExt2, is summed per stock key and compared
 * with stock to enable the plus and minus buttons.
 */
package com.evvetra.cloudorder.business.mall.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseActivity;
import com.evvetra.cloudorder.base.network.HttpCompleteListener;
import com.evvetra.cloudorder.base.widget.dialog.ConfirmDialog;
import com.evvetra.cloudorder.base.widget.dialog.ConfirmSingleBtnDialog;
import com.evvetra.cloudorder.base.widget.dialog.ConfirmSingleBtnDialog1;
import com.evvetra.cloudorder.base.widget.imageloader.ImageLoaderHelper;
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

/**
 * 进货单
 */
public class GoodsCartActivity extends BaseActivity {
	/**
	 * Activity reference used as the context for requests, dialogs, intents and inflation inside
	 * the anonymous callbacks.
	 */
	private Activity	act;
	private RelativeLayout	layoutBack;
	private ImageView iv_check;//购物车中的全选/反选按钮
	private LinearLayout ll_goodslist;
	TextView tv_total_num;
	TextView tv_total_price;
	private LinearLayout rl_check_all;
	private RelativeLayout rl_buttom;
	/**
	 * With 1, the next tap on the select-all row selects everything and sets 2; with 2, the next
	 * tap clears everything and sets 1. cleanCheck resets it to 1, and initGoodsList sets it to 2
	 * because freshly built rows start selected.
	 */
	private int sum_type=1;//全选/反选状态
	private MineReceive mineReceive ;
    TextView tv_go_shop;
    private ScrollView sv_content;
	private TextView tv_submit;
	private LinearLayout sv_default;

	private List<JSONObject> list = new ArrayList<JSONObject>();

	/**
	 * Holds checks for sellable and unavailable entries alike, so loops over its keys visit every
	 * entry of every product.
	 */
	private Map<String,ImageView> skuView = new HashMap<String,ImageView>();//存每个商品的规格Map<dsk_id,check>
	/**
	 * Product-level checks, keyed by goodsSpuId, for products whose entries are all unavailable;
	 * leaving edit mode hides and disables them.
	 */
	private Map<String,ImageView> underList = new HashMap<String,ImageView>();//所有下架商品check的map
	/**
	 * Selection state for both goodsSpuId and cgDskId keys: 1 means unselected and 2 means
	 * selected. Every key in skuView and spuView gets an entry when its row is built, which the
	 * unboxing comparisons elsewhere rely on.
	 */
	private Map<String, Integer> flagMap = new HashMap<>();
	/**
	 * Checks of unavailable entries only, keyed by cgDskId; membership here is how the totals,
	 * checkout and select-all code tell an entry is unavailable.
	 */
	private Map<String, ImageView> underSkuView= new HashMap<>();

	private Map<String,ImageView> spuView = new HashMap<String, ImageView>();//存每个商品的Map<spuid,check>
	private Map<String,List<String>> spuList = new HashMap<String,List<String>>();//每个商品下有多少sku<spuId,skuList>
	private Map<String,String> skuSpu = new HashMap<String,String>();//dsk_id-spu_id Map<sku,spu>
	/**
	 * 0 is normal mode (totals and checkout); 1 is edit mode (delete, with unavailable entries
	 * selectable).
	 */
	private int viewType = 0;
    /**
     * Filled from the status query before rows are built; an entry is sellable only when its
     * product's value here is 2, and a product missing from the map is treated as 1.
     */
    private Map<String, Integer> goodsStatusMap = new HashMap<>();//商品状态

	//region 库存相关

	private Map<String, Integer> totalMap = new HashMap<>();//各个skuId的总库存量
	/**
	 * Example: cgCount 3 with dskExt2 6 stores 18, so entries with different pack sizes can be
	 * summed against one stock figure.
	 */
	private Map<String, Integer> useMap = new HashMap<>();//各个单品的使用量
	/**
	 * Keyed by the stock key of a product (the cgGoodsSku of its first sellable entry), listing
	 * the cgDskId of each of that product's sellable entries.
	 */
	private Map<String, List<String>> skuListMap = new HashMap<>();//各个spu下的单品List;


	/**
	 * initView must run first so the view fields exist; cleanCheck here only resets the header
	 * check because no rows are built yet.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act=this;

		setContentView(R.layout.activity_goods_cart);
		initView();
        cleanCheck();
        initGoodsList();
		mineReceive = new MineReceive();
        // Any broadcast with this action, from anywhere in the app while this screen is alive,
        // reloads the cart.
        IntentFilter intentFilter = new IntentFilter("com.evvetra.business.mall.cart");
        registerReceiver(mineReceive, intentFilter);
	}
	/**
	 * Unregisters the receiver registered in onCreate.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mineReceive);
	}
	/**
	 * Starts the load chain: cart query, then status query, then showView. Nothing on screen
	 * changes if the cart query fails or returns a non-1 code, apart from the cleared rows.
	 */
	private void initGoodsList(){
        // Rows are rebuilt from scratch here. The check and product maps listed below are
        // cleared, and the other maps are overwritten key by key in showView.
        iv_check.setImageResource(R.drawable.icon_select);
        // Paired with the selected icon above, because showView builds every sellable row as
        // selected.
        sum_type=2;
		ll_goodslist.removeAllViews();
		flagMap.clear();
		skuView.clear();
		underList.clear();
		underSkuView.clear();
		spuView.clear();
		spuList.clear();
		skuSpu.clear();
		CartRequest.queryGoodsCartListByUserId(act, new HttpCompleteListener() {

			@Override
			public void onHttpComplete(int what, Object result) {
				if (1 == what && null != result) {
					JSONObject root = (JSONObject) result;
					int flag = root.optInt("returnCode");
					if (flag == 1) {
						JSONObject data = root.optJSONObject("data");
                        if (data != null) {
                            final JSONArray goodsList = data.optJSONArray("goodsList");
                            if (goodsList != null) {
								// Totals are zeroed before the rows exist; statisticsGoodsPrice
								// fills them once showView has run.
								tv_total_price.setText("￥0");
								tv_total_num.setText("共0件商品");
                                if(goodsList.length()>0){
                                    rl_buttom.setVisibility(View.VISIBLE);
                                    sv_content.setVisibility(View.VISIBLE);
                                    sv_default.setVisibility(View.GONE);
									findViewById(R.id.txt_other).setVisibility(View.VISIBLE);
                                    JSONArray goodsIdArray = new JSONArray();
                                    for(int i=0;i<goodsList.length();i++){
                                        JSONObject goodsObject = goodsList.optJSONObject(i);
                                        JSONArray goodsInfo = goodsObject.optJSONArray("goodsSkuInfo");
                                        // Each product's goods id is taken from its first spec
                                        // entry, in cart order, and sent as a JSON array string.
                                        String goodsIds = goodsInfo == null ? "" : goodsInfo.optJSONObject(0).optString("cgGoodsId");
                                        goodsIdArray.put(goodsIds);
                                    }
                                    // Rows are built only inside this callback, so the status map
                                    // is filled before showView reads it.
                                    queryDealerShopGoodsAreaStatusForApp(goodsIdArray.toString(), new GoodsStatusQueryCompleteInterface() {
                                        @Override
                                        public void complete() {
                                            showView(goodsList);
                                        }
                                    });
                                }else{//空购物车的处理
                                    // An empty cart hides the list and bottom bar, shows the empty
                                    // view, and hides the edit toggle so edit mode cannot be
                                    // entered.
                                    rl_buttom.setVisibility(View.GONE);
                                    sv_content.setVisibility(View.GONE);
                                    sv_default.setVisibility(View.VISIBLE);
									findViewById(R.id.txt_other).setVisibility(View.INVISIBLE);
                                }

                            }
                        }
					}
				}
			}
		});
	}
	/**
	 * Builds one row per product, registers every check in the shared maps, and wires the quantity
	 * controls. Afterwards it refreshes submit state, totals and button styles once for the whole
	 * list.
	 */
	private void showView(JSONArray goodsList){
		for (int i = 0; i < goodsList.length(); i++) {
			try {
				JSONObject cartObject = goodsList.getJSONObject(i);
                // A product without goodsSkuInfo throws here and the catch skips it before
                // anything is registered for it.
                JSONArray goodsSkuInfo = cartObject.getJSONArray("goodsSkuInfo");
                String goodsId = goodsSkuInfo == null ? "" : goodsSkuInfo.getJSONObject(0).optString("cgGoodsId");
                // Missing status defaults to 1, which marks every entry of the product as
                // unavailable.
                int goodsStatusFlag = goodsStatusMap.get(goodsId) != null ? goodsStatusMap.get(goodsId) : 1;
				String goodsMainPic = goodsSkuInfo == null ? "" : goodsSkuInfo.getJSONObject(0).optString("goodsSpuMainImgId");
				LinearLayout convertView = (LinearLayout) LayoutInflater.from(act).inflate(R.layout.goods_cart_item, null);

				ImageView iv_goodspic = (ImageView) convertView.findViewById(R.id.iv_goodspic);
				TextView tv_goodsname = (TextView) convertView.findViewById(R.id.tv_goodsname);
				LinearLayout ll_speclist = (LinearLayout) convertView.findViewById(R.id.ll_speclist);
				final ImageView iv_check = (ImageView) convertView.findViewById(R.id.iv_check);
				// The bottom divider of the last row is hidden.
				if(i==goodsList.length()-1){
					convertView.findViewById(R.id.v_button).setVisibility(View.GONE);
				}else{
					convertView.findViewById(R.id.v_button).setVisibility(View.VISIBLE);
				}
				// Product checks start selected with flag 2, matching the header state set in
				// initGoodsList.
				iv_check.setImageResource(R.drawable.icon_select);
				iv_check.setTag(cartObject.optString("goodsSpuId"));
				spuView.put(cartObject.optString("goodsSpuId"), iv_check);
				flagMap.put(cartObject.optString("goodsSpuId"),2);
				convertView.setTag(cartObject.optString("goodsSpuId"));
				iv_check.setOnClickListener(clickListener);
				ImageLoaderHelper.displayImage("http://203.0.113.10:8080/ImgBase/sys/DownFileServlet?id=" + goodsMainPic, iv_goodspic,
						ImageLoaderHelper.getRoundedImageOptions(0), R.drawable.bg_hot_pro);
				final String s=goodsId;
				// Tapping the detail area re-queries the product and opens its detail screen
				// unless the first returned record has dsStatus 4.
				convertView.findViewById(R.id.ll_cart_detail).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						MallRequest.queryDealerGoodsListByNoPage(s, act, new HttpCompleteListener() {

							@Override
							public void onHttpComplete(int what, Object resultObject) {

								if (1 == what && null != resultObject) {

									final JSONObject jsonObject = (JSONObject) resultObject;
									if (1 == jsonObject.optInt("returnCode")) {
										try {
											JSONArray	array = jsonObject.getJSONArray("data");
											if (null != array) {
												if(array.getJSONObject(0).optInt("dsStatus")!=4) {
													Intent intent = new Intent(act, MallGoodsInfoActivity.class);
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
				tv_goodsname.setText(cartObject.optString("goodsSpuName"));
				List<String> specList = new ArrayList<String>();
				int underCount=0;
				int count=goodsSkuInfo.length();
				List<String> skuIdList = new ArrayList<>();
				List<LinearLayout> skuViewList = new ArrayList<>();
				String totalSkuId = "";
				for (int j = 0; j < goodsSkuInfo.length(); j++) {
					// 商品规格
					final JSONObject skuObject = goodsSkuInfo.getJSONObject(j);
					// An entry is sellable only with positive stock, entry status 2 and product
					// status 2; anything else goes to the unavailable branch below.
					if(skuObject.optInt("goodsSkuInventory",0)>0&&skuObject.optInt("goodsStatus")==2&&goodsStatusFlag==2) {
						LinearLayout ll_spec_view = (LinearLayout) LayoutInflater.from(act).inflate(R.layout.goods_cart_item_spec, null);
						((TextView) ll_spec_view.findViewById(R.id.tv_spec)).setText(skuObject.optString("cgSpecInfo"));
						((TextView) ll_spec_view.findViewById(R.id.tv_price)).setText("￥" + skuObject.optString("cgPrice"));
						((TextView) ll_spec_view.findViewById(R.id.tv_spec_num)).setText(skuObject.optString("cgCount"));
						((ImageView) ll_spec_view.findViewById(R.id.iv_check)).setImageResource(R.drawable.icon_select);
						// Both the row and its check carry the cgDskId, which the shared click
						// listener uses as its lookup key.
						ll_spec_view.setTag(skuObject.optString("cgDskId"));
						specList.add(skuObject.optString("cgDskId"));
						ll_spec_view.findViewById(R.id.iv_check).setTag(skuObject.optString("cgDskId"));
						flagMap.put(skuObject.optString("cgDskId"), 2);
						ll_spec_view.findViewById(R.id.iv_check).setOnClickListener(clickListener);
						skuView.put(skuObject.optString("cgDskId"), (ImageView) ll_spec_view.findViewById(R.id.iv_check));
						skuSpu.put(skuObject.optString("cgDskId"), cartObject.optString("goodsSpuId"));


						final LinearLayout ll_jian = (LinearLayout) ll_spec_view.findViewById(R.id.ll_jian);
						// The entry object on the minus container lets statChangePic read this
						// row's dskExt2 later.
						ll_jian.setTag(skuObject);
						final LinearLayout ll_jia = (LinearLayout) ll_spec_view.findViewById(R.id.ll_jia);
						final TextView specNum = (TextView) ll_spec_view.findViewById(R.id.tv_spec_num);
						final ImageView iv_jian = (ImageView) ll_spec_view.findViewById(R.id.iv_jian);
						final ImageView iv_jia = (ImageView) ll_spec_view.findViewById(R.id.iv_jia);
						final TextView tv_warn = (TextView) ll_spec_view.findViewById(R.id.tv_warn);


						final int dskExt2 = skuObject.optInt("dskExt2", 0);//商品单位
						// Stock is keyed by cgGoodsSku; entries sharing that value overwrite the
						// same slot and are measured against one figure.
						totalMap.put(skuObject.optString("cgGoodsSku"), skuObject.optInt("goodsSkuInventory"));
						skuIdList.add(skuObject.optString("cgDskId"));
						skuViewList.add(ll_spec_view);
						// The stock group for this spu is keyed by the cgGoodsSku of the first
						// sellable entry.
						if (totalSkuId.isEmpty()) {
							totalSkuId = skuObject.optString("cgGoodsSku");
						}
						// Example: cgCount 4, dskExt2 6 records 24 used.
						useMap.put(skuObject.optString("cgDskId"), skuObject.optInt("cgCount", 0) * dskExt2);
						// Both button tags hold the current count as an Integer; statChangePic
						// casts the minus tag to decide whether minus is allowed.
						iv_jia.setTag(skuObject.optInt("cgCount", 0));
						iv_jian.setTag(skuObject.optInt("cgCount", 0));
						final AddAndSubKeyBoard addAndSubKeyBoard = new AddAndSubKeyBoard(findViewById(R.id.ll_top), R.id.ll_top, new AddAndSubKeyBoard.OnKeyboradListener() {
							@Override
							public void onNumComplete(int keyInt) {
								final int key;
								// A keyboard result of 0 is raised to 1, so the keyboard path
								// never sends zero.
								if (keyInt == 0) {
									key = 1;
								} else {
									key = keyInt;
								}


								updateSKUCOUNT(skuObject, key, specNum, iv_jia, iv_jian, tv_warn, ll_jia, ll_jian, dskExt2);


							}
						});
						specNum.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The displayed number is the source for every change, so the
								// label must always hold a plain integer.
								int s = Integer.parseInt(specNum.getText().toString());
								addAndSubKeyBoard.show(s);
							}
						});
						ll_jian.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								int s = Integer.parseInt(specNum.getText().toString());
								// Minus passes type -1; at a count of 1 this asks for 0, which
								// updateSKUCount ignores.
								updateSKUCount(skuObject, s - 1, specNum, -1, iv_jia, iv_jian, ll_jia, ll_jian, tv_warn, dskExt2);
							}
						});
						ll_jia.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								int s = Integer.parseInt(specNum.getText().toString());
								// Plus passes type 1, which lets the failure dialog snap the count
								// to the server's maximum.
								updateSKUCount(skuObject, s + 1, specNum, 1, iv_jia, iv_jian, ll_jia, ll_jian, tv_warn, dskExt2);
							}
						});


						// Example: cgCount 5, dskExt2 6, stock 25: 30 is not below 25, so plus
						// shows disabled and the warning reads 25 / 6 = 4.
						if (skuObject.optInt("cgCount", 0) * dskExt2 < skuObject.optInt("goodsSkuInventory", 0)) {
							iv_jia.setImageResource(R.drawable.icon_jia2);
							tv_warn.setVisibility(View.GONE);
						} else {
							iv_jia.setImageResource(R.drawable.icon_jia);
							tv_warn.setVisibility(View.VISIBLE);
							tv_warn.setText("最多可购买" + ((skuObject.optInt("goodsSkuInventory", 0) > 0 ? skuObject.optInt("goodsSkuInventory", 0) : 0) / dskExt2) + "个");
						}
						// Minus looks enabled only above 1.
						if (skuObject.optInt("cgCount", 0) > 1) {
							iv_jian.setImageResource(R.drawable.icon_jian2);
						} else {
							iv_jian.setImageResource(R.drawable.icon_jian);
						}
						specNum.setTag(tv_warn);
						ll_speclist.addView(ll_spec_view);
					}else{
						// Unavailable entries still show their count and join the product's spec
						// list, but start with flag 1 and never enter the stock maps.
						underCount++;
						LinearLayout ll_spec_view_under = (LinearLayout) LayoutInflater.from(act).inflate(R.layout.goods_cart_item_spec_under, null);
						((TextView)ll_spec_view_under.findViewById(R.id.tv_spec)).setText(skuObject.optString("cgSpecInfo"));
						((TextView)ll_spec_view_under.findViewById(R.id.tv_price)).setText("￥"+skuObject.optString("cgPrice"));
						((TextView)ll_spec_view_under.findViewById(R.id.tv_kuncun)).setText("  x"+skuObject.optString("cgCount"));
						// Stock shortage is reported first, then product status 1, and any other
						// case is shown as delisted.
						if(skuObject.optInt("goodsSkuInventory",0)<=0){
							((TextView)ll_spec_view_under.findViewById(R.id.tv_under)).setText("库存不足");
						}else if(goodsStatusFlag==1){
                            ((TextView)ll_spec_view_under.findViewById(R.id.tv_under)).setText("该商品已失效");
                        }else{
                            ((TextView)ll_spec_view_under.findViewById(R.id.tv_under)).setText("该商品已下架");
                        }

						final ImageView check = (ImageView) ll_spec_view_under.findViewById(R.id.iv_check);
						skuView.put(skuObject.optString("cgDskId"), check);
						ll_spec_view_under.setTag(skuObject.optString("cgDskId"));
						specList.add(skuObject.optString("cgDskId"));
						check.setTag(skuObject.optString("cgDskId"));
						flagMap.put(skuObject.optString("cgDskId"), 1);
						skuSpu.put(skuObject.optString("cgDskId"), cartObject.optString("goodsSpuId"));
						underSkuView.put(skuObject.optString("cgDskId"), check);
						check.setOnClickListener(clickListener);
						// Unavailable checks are shown and clickable only in edit mode. Entering
						// edit mode enables them, and leaving it disables and hides them again.
						check.setClickable(viewType==1);
						check.setVisibility(viewType==1?View.VISIBLE:View.INVISIBLE);
						ll_speclist.addView(ll_spec_view_under);
					}


				}
				// Views and ids are stored under the first sellable entry's stock key.
				// statChangePic only finds groups here, so a later entry with a different
				// cgGoodsSku has no views of its own.
				LLMap.put(totalSkuId, skuViewList);
				skuListMap.put(totalSkuId, skuIdList);
				// When every entry is unavailable, the product check behaves like an unavailable
				// entry: shown only in edit mode and hidden again when edit mode ends.
				if(underCount==count){
					iv_check.setVisibility(viewType==1?View.VISIBLE:View.INVISIBLE);
					underList.put(cartObject.optString("goodsSpuId"),iv_check);
				}else{
					iv_check.setVisibility(View.VISIBLE);
				}
				ll_goodslist.addView(convertView);
				// The list covers sellable and unavailable entries alike, so product-level
				// selection logic sees both.
				spuList.put(cartObject.optString("goodsSpuId"),specList);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// In edit mode a reload starts with nothing selected, matching what entering edit mode
		// does.
		if(viewType==1){
			cleanCheck();
		}
		// Submit state, totals and button styles are recomputed only after all rows are
		// registered.
		checkSubmit();
		statisticsGoodsPrice();
		statChangePic();
	}

	/**
	 * Sends the new count for a plus or minus tap and updates the row only after the server
	 * accepts it. A count of 0 is ignored.
	 */
	private void updateSKUCount(final JSONObject skuObject, int s, final TextView specNum, final int type, final ImageView iv_jia, final ImageView iv_jian, LinearLayout ll_jia, LinearLayout ll_jian, final TextView tv_warn, final int dskExt2) {
		// Example: count 1, minus tap gives s = 0, so no request is made.
		if(s!=0) {
			// Both buttons stay unclickable until statChangePic runs after the response,
			// whatever its result.
			ll_jia.setClickable(false);
			ll_jian.setClickable(false);
			final JSONArray array1 = new JSONArray();
			JSONObject o = new JSONObject();
			try {
				o.put("goodsSkuId", skuObject.optString("cgDskId"));
				o.put("goodsSku", skuObject.optString("cgGoodsSku"));
				// The request carries a single entry, identified by both cgDskId and cgGoodsSku,
				// with the absolute new count.
				o.put("goodsCount", s);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			array1.put(o);

			final int s1 = s;
			CartRequest.updateGoodsSkuCart(array1, "update", act, new HttpCompleteListener() {

				@Override
				public void onHttpComplete(int what, Object result) {
					if (1 == what) {
						if (null != result) {
							JSONObject root = (JSONObject) result;
							int flag = root.optInt("returnCode");
							if (flag == 1) {

								// On success the label, both tags and the usage map move together,
								// so later taps and the stock check see the same number.
								specNum.setText(s1 + "");
								iv_jia.setTag(s1);
								iv_jian.setTag(s1);
								useMap.put(skuObject.optString("cgDskId"), s1 * dskExt2);

							} else {
								// On refusal the reply's data is taken as the allowed maximum and
								// shown in a dialog; the label keeps its old value unless the user
								// confirms after a plus tap.
								final int data = root.optInt("data", 0);
								ConfirmSingleBtnDialog dialog = new ConfirmSingleBtnDialog(act, "最多可购买" + data, "我知道了", new ConfirmSingleBtnDialog.PriorityListener() {

									@Override
									public void refreshPriorityUI() {
										// Only a refused increase is corrected on confirm; a
										// refused decrease leaves the old count.
										if (type > 0) {
											specNum.setText(data + "");
											iv_jia.setTag(data);
											iv_jian.setTag(data);
											useMap.put(skuObject.optString("cgDskId"), data * dskExt2);
										}
									}
								});
								dialog.show();
							}
							// Example: s1 4 with data 5 hides the warning; s1 5 with data 5 shows
							// it.
							if (s1 < root.optInt("data")) {
								tv_warn.setVisibility(View.GONE);
							} else {
								tv_warn.setVisibility(View.VISIBLE);
								tv_warn.setText("最多可购买" + root.optInt("data") + "个");
							}
						}
						// Totals are shown only in normal mode, so edit mode skips the request.
						if (viewType == 0) {
							statisticsGoodsPrice();
						}
					}
					// Runs for every callback, including failed ones, and is what makes the plus
					// and minus buttons clickable again.
					statChangePic();
				}

			});
		}
	}
	/**
	 * Applies a count typed on the keyboard. Unlike plus and minus it updates the label, tags and
	 * usage first and sends the request afterwards.
	 */
	private void updateSKUCOUNT(final JSONObject skuObject,final int s,final TextView specNum,final ImageView iv_jia,final ImageView iv_jian,final TextView tv_warn,LinearLayout ll_jia,LinearLayout ll_jian, final int dskExt2) {
		final int s1=s;
		final JSONArray array1 = new JSONArray();
		JSONObject o = new JSONObject();
		try {
			o.put("goodsSku", skuObject.optString("cgGoodsSku"));
			o.put("goodsSkuId", skuObject.optString("cgDskId"));
			// Counts below 1 are sent as 1, though the label and usage already took s as given.
			if(s>0)
				o.put("goodsCount",s);
			else
				o.put("goodsCount",1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		array1.put(o);

		// Updating before the reply lets the label show the typed value at once; a refusal later
		// rewrites it through the dialog.
		specNum.setText(s1+"");
		iv_jia.setTag(s1);
		iv_jian.setTag(s1);
		useMap.put(skuObject.optString("cgDskId"), s1 * dskExt2);
		CartRequest.updateGoodsSkuCart(array1, "update", act, new HttpCompleteListener() {
			@Override
			public void onHttpComplete(int what, Object result) {
				if(1==what){
					if(null!=result){
						JSONObject root = (JSONObject)result;
						final int data1 = root.optInt("data");
						int flag = root.optInt("returnCode");
						// On refusal the dialog offers the server's maximum, applied only when the
						// user confirms.
						if(flag!=1) {
							ConfirmSingleBtnDialog1 dialog = new ConfirmSingleBtnDialog1(act, R.id.ll_top,"最多可购买"+data1, "我知道了", new ConfirmSingleBtnDialog1.Confirm() {
								@Override
								public void sure() {
									specNum.setText(data1 + "");
									iv_jia.setTag(data1);
									iv_jian.setTag(data1);
									useMap.put(skuObject.optString("cgDskId"), data1 * dskExt2);
								}

							});
							dialog.show();
						}else{
							if (viewType == 0) {
								statisticsGoodsPrice();
							}

						}
						// s is the typed value, so the warning reflects the request, not any
						// correction made through the dialog.
						if(s<data1){
							tv_warn.setVisibility(View.GONE);
						}else{
							tv_warn.setVisibility(View.VISIBLE);
							tv_warn.setText("最多可购买"+data1+"个");
						}
						// Button styles are refreshed only when a response object arrives.
						statChangePic();
					}
				}
			}
		});
	}

	//广播接收者
	private class MineReceive extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.evvetra.business.mall.cart".equals(action)) {
				// checkSubmit runs right after the maps were cleared synchronously, so it greys
				// the submit button until showView enables it again.
				initGoodsList();
				checkSubmit();

			}
		}
	}

	/**
	 * 统计商品的个数和总价格
	 */
	private void statisticsGoodsPrice() {
		// Totals are zeroed before the request so nothing stale shows while it is pending or when
		// no entry qualifies.
		tv_total_price.setText("￥0");
		tv_total_num.setText("共0件商品");
		JSONArray skus = new JSONArray();
		for (String key : skuView.keySet()) {
			// Only selected sellable entries count toward the total.
			if (flagMap.get(key)==2&&underSkuView.get(key)==null) {
				skus.put(key);
			}
		}
        // With no qualifying entries no request is sent and the zero totals stay.
        if(skus.length()==0)return;
		CartRequest.statisticsGoodsPrice(skus, act, new HttpCompleteListener() {
			@Override
			public void onHttpComplete(int what, Object result) {
				if (1 == what && null != result) {
					JSONObject root = (JSONObject) result;
					int flag = root.optInt("returnCode");
					if (flag == 1) {
						JSONObject data = root.optJSONObject("data");
						// Price and count come from the server; the app does not sum them itself.
						tv_total_price.setText("￥"+data.optString("totalPrice"));
						tv_total_num.setText("共"+data.optInt("totalCout")+"件商品");
					}else{
						Toast.makeText(act, "网络请求失败", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		});
	}
	/**
	 * 禁按钮
	 */
	private void checkSubmit() {
		// Counts every selected entry, unavailable ones included, so in edit mode the delete
		// button can be enabled by them alone.
		int count = 0;
		for (String key : skuView.keySet()) {
			if (flagMap.get(key) == 2)
				count++;
		}
		if (count == 0) {
			tv_submit.setBackgroundColor(Color.parseColor("#b3b3b3"));
			tv_submit.setClickable(false);
		} else {
			tv_submit.setBackgroundColor(Color.parseColor("#ed1236"));
			tv_submit.setClickable(true);
		}
	}

	/**
	 * 购物车点击事件
	 *
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int flag;
			// Every check carries its cgDskId or goodsSpuId as tag, so one listener serves both
			// kinds.
			String tag=v.getTag().toString();
			flag=flagMap.get(tag);
			// A tag absent from spuView is an entry id.
			if(spuView.get(tag)==null){
				if(flag==1){
					skuView.get(tag).setImageResource(R.drawable.icon_select);
					flagMap.put(tag,2);
					// The product check is selected only if none of its entries, unavailable ones
					// included, is at 1; an unselected unavailable entry keeps the product check
					// off.
					List<String> skus = spuList.get(skuSpu.get(tag));
					boolean temp=true;
					for (String sku : skus) {
						if(flagMap.get(sku)==1){
							temp=false;
						}
					}
					if(temp){
						spuView.get(skuSpu.get(tag)).setImageResource(R.drawable.icon_select);
						flagMap.put(skuSpu.get(tag),2);
					}else{
						spuView.get(skuSpu.get(tag)).setImageResource(R.drawable.icon_unselect);
						flagMap.put(skuSpu.get(tag),1);
					}

				}else{
					skuView.get(tag).setImageResource(R.drawable.icon_unselect);
					flagMap.put(tag,1);
					List<String> skus = spuList.get(skuSpu.get(tag));
					boolean temp=true;
					for (String sku : skus) {
						if(flagMap.get(sku)==1){
							temp=false;
						}
					}
					if(temp){
						spuView.get(skuSpu.get(tag)).setImageResource(R.drawable.icon_select);
						flagMap.put(skuSpu.get(tag),2);
					}else{
						spuView.get(skuSpu.get(tag)).setImageResource(R.drawable.icon_unselect);
						flagMap.put(skuSpu.get(tag),1);
					}
				}
			}else{
				// A product tap toggles the product and pushes the new state down to its entries.
				if(flag==1){
					spuView.get(tag).setImageResource(R.drawable.icon_select);
					flagMap.put(tag,2);
				}else{
					spuView.get(tag).setImageResource(R.drawable.icon_unselect);
					flagMap.put(tag,1);
				}
				List<String> skus = spuList.get(tag);
				for (String sku : skus) {
					// Unavailable entries follow the product only in edit mode, where they are
					// visible.
					if(underSkuView.get(sku)==null) {
						if (flag == 1) {
							skuView.get(sku).setImageResource(R.drawable.icon_select);
							flagMap.put(sku, 2);
						} else {
							skuView.get(sku).setImageResource(R.drawable.icon_unselect);
							flagMap.put(sku, 1);
						}
					}else{
						if(viewType==1) {
							if (flag == 1) {
								skuView.get(sku).setImageResource(R.drawable.icon_select);
								flagMap.put(sku, 2);
							} else {
								skuView.get(sku).setImageResource(R.drawable.icon_unselect);
								flagMap.put(sku, 1);
							}
						}
					}
				}
			}
			// Totals are requested only in normal mode; submit state and the header check are
			// refreshed in both modes.
			if(viewType==0){
				statisticsGoodsPrice();
			}
			checkSubmit();
			checkAll();
		}
	};
	/**
	 * Binds the header views, the edit toggle, back, go shopping, select-all and submit handlers.
	 */
	private void initView() {
		((TextView)findViewById(R.id.txt_other)).setText("编辑");
		findViewById(R.id.layout_other).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Entering edit mode shows and enables every check, including those of unavailable
				// entries and all-unavailable products.
				if(viewType==0) {
					((TextView) findViewById(R.id.txt_other)).setText("完成");
					viewType=1;
					((TextView) findViewById(R.id.tv_submit)).setText("删除");
					findViewById(R.id.ll_price).setVisibility(View.INVISIBLE);
					for (String key : skuView.keySet()) {
						skuView.get(key).setClickable(true);
						skuView.get(key).setVisibility(View.VISIBLE);
					}
					for (String key : spuView.keySet()) {
						spuView.get(key).setClickable(true);
						spuView.get(key).setVisibility(View.VISIBLE);
					}
				}else{
					((TextView)findViewById(R.id.txt_other)).setText("编辑");
					// Leaving edit mode shows all checks again and then hides the unavailable ones
					// with the loops below.
					viewType=0;
					((TextView) findViewById(R.id.tv_submit)).setText("去结算");
					findViewById(R.id.ll_price).setVisibility(View.VISIBLE);
					for (String key : skuView.keySet()) {
						skuView.get(key).setClickable(true);
						skuView.get(key).setVisibility(View.VISIBLE);
					}
					for (String key : spuView.keySet()) {
						spuView.get(key).setClickable(true);
						spuView.get(key).setVisibility(View.VISIBLE);
					}
					// Product-level and entry-level unavailable checks are hidden and disabled so
					// they cannot be toggled in normal mode.
					for (String key : underList.keySet()) {
						underList.get(key).setClickable(false);
						underList.get(key).setVisibility(View.INVISIBLE);
					}
					for (String key : underSkuView.keySet()) {
						underSkuView.get(key).setClickable(false);
						underSkuView.get(key).setVisibility(View.INVISIBLE);
					}
				}
				tv_total_price.setText("￥0");
				tv_total_num.setText("共0件商品");
				// Each mode switch clears every selection and zeroes the totals, and checkSubmit
				// then greys the button.
				cleanCheck();
				checkSubmit();
			}
		});
		// Looked up on the activity layout; this is the header select-all check that cleanCheck
		// and initGoodsList style.
		iv_check = (ImageView)findViewById(R.id.iv_check);
		((TextView)findViewById(R.id.title_txt)).setText("进货单");
		layoutBack = (RelativeLayout)findViewById(R.id.layout_back);
		layoutBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				act.finish();
			}
		});
		ll_goodslist=(LinearLayout)findViewById(R.id.ll_goodslist);

		tv_total_num=(TextView)findViewById(R.id.tv_total_num);
		tv_total_price=(TextView)findViewById(R.id.tv_total_price);
		rl_check_all=(LinearLayout)findViewById(R.id.rl_check_all);
		rl_buttom=(RelativeLayout)findViewById(R.id.rl_buttom);
         sv_content=(ScrollView)findViewById(R.id.sv_content);
         tv_go_shop=(TextView)findViewById(R.id.tv_go_shop);
		tv_go_shop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=null;
				intent=new Intent(act,MineMainActivity.class);
				intent.putExtra("fragmentIndex",2);
				startActivity(intent);

			}
		});
		sv_default=(LinearLayout)findViewById(R.id.sv_default);
		rl_check_all.setTag(1);
		rl_check_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Selecting all skips unavailable entries outside edit mode, but always sets every
				// product check to the same state.
				if(sum_type==1){
					sum_type=2;
					((ImageView)v.findViewById(R.id.iv_check)).setImageResource(R.drawable.icon_select);
					for (String key : skuView.keySet()) {
						if(underSkuView.get(key)==null) {
							skuView.get(key).setImageResource(R.drawable.icon_select);
							flagMap.put(key, sum_type);
						}else{
							if(viewType==1){
								skuView.get(key).setImageResource(R.drawable.icon_select);
								flagMap.put(key, sum_type);
							}
						}
					}
					// Product flags are written without checking entries, so a product with
					// untouched unavailable entries is still marked selected here.
					for (String key : spuView.keySet()) {
						flagMap.put(key, sum_type);
						spuView.get(key).setImageResource(R.drawable.icon_select);
					}
				}else{
					sum_type=1;
					((ImageView)v.findViewById(R.id.iv_check)).setImageResource(R.drawable.icon_unselect);
					for (String key : skuView.keySet()) {
						if(underSkuView.get(key)==null) {
							skuView.get(key).setImageResource(R.drawable.icon_unselect);
							flagMap.put(key, sum_type);
						}else{
							if(viewType==1){
								skuView.get(key).setImageResource(R.drawable.icon_unselect);
								flagMap.put(key, sum_type);
							}
						}
					}
					for (String key : spuView.keySet()) {
						flagMap.put(key, sum_type);
						spuView.get(key).setImageResource(R.drawable.icon_unselect);
					}
				}
				if(viewType==0){
					statisticsGoodsPrice();
				}
				checkSubmit();
			}
		});

		tv_submit = (TextView) findViewById(R.id.tv_submit);
		tv_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In normal mode only selected sellable entry ids go to the order screen; with
				// none selected nothing happens.
				if(viewType==0) {
					final ArrayList<String> list = new ArrayList<String>();
					for (String key : skuView.keySet()) {
						if (flagMap.get(key) == 2&&underSkuView.get(key)==null) {
							list.add(key);
						}
					}
					if (list.size() != 0) {
						Intent intent = new Intent(act, FireOrderActivity.class);
						intent.putStringArrayListExtra("goodsSkus", list);
						startActivity(intent);
						// This screen closes after opening the order screen.
						act.finish();
					}
				}else{
					// In edit mode the button deletes after confirmation.
					ConfirmDialog dialog = new ConfirmDialog(act,R.id.ll_top,"确定要删除这些商品吗？",new ConfirmDialog.Confirm() {
						@Override
						public void sure() {
							JSONArray skus = new JSONArray();
							for (String key : skuView.keySet()) {

								// Deletion takes every selected entry, unavailable ones included.
								if (flagMap.get(key)==2) {
									skus.put(key);
								}
							}
							if (skus.length() != 0) {
								CartRequest.deleteGoodsSkuCart(skus, act, new HttpCompleteListener() {
									@Override
									public void onHttpComplete(int what, Object result) {
										if(what==1&&result!=null){
											JSONObject root = (JSONObject) result;
											int flag = root.optInt("returnCode");
											if(flag==1){
												// A successful delete reloads the list and greys the
												// button until showView recomputes it.
												initGoodsList();
												tv_submit.setBackgroundColor(Color.parseColor("#b3b3b3"));
												tv_submit.setClickable(false);
											}
										}
									}
								});
							}
						}

						@Override
						public void cancel() {

						}
					});
					dialog.show();
				}
			}
		});


    }
	/**
	 * 检查全选按钮
	 */
	private void checkAll() {
		// The header check shows unselected if any tracked key at 1 exists; keys starting with "0"
		// are left out of the test.
		boolean temp=false;
		for (String key : flagMap.keySet()) {
			if(!key.startsWith("0")){
				if (flagMap.get(key)==1) {
					temp=true;
				}
			}
		}
		if(temp)
			((ImageView)rl_check_all.findViewById(R.id.iv_check)).setImageResource(R.drawable.icon_unselect);
		else
			((ImageView)rl_check_all.findViewById(R.id.iv_check)).setImageResource(R.drawable.icon_select);
	}
	/**
	 *
	 * 去掉所有选中样式
	 */

	private void cleanCheck() {
		// Unselects every product and entry and resets select-all; callers run checkSubmit or the
		// totals afterwards as needed.
		sum_type=1;
		iv_check.setImageResource(R.drawable.icon_unselect);
		for(String key:spuView.keySet()){
			flagMap.put(key, 1);
			spuView.get(key).setImageResource(R.drawable.icon_unselect);
		}
		for(String key:skuView.keySet()){
			skuView.get(key).setImageResource(R.drawable.icon_unselect);
			flagMap.put(key,1);
		}
	}
    private interface GoodsStatusQueryCompleteInterface{
        void complete();
    }

    /**
     * Fetches a status per goods id and runs the callback only on a successful reply, so on any
     * failure the rows are never built.
     */
    private void queryDealerShopGoodsAreaStatusForApp(String goodsIds,final GoodsStatusQueryCompleteInterface goodsStatusQueryCompleteInterface) {

        MallRequest.queryDealerShopGoodsAreaStatusForApp(goodsIds, act, new HttpCompleteListener() {

            @Override
            public void onHttpComplete(int what, Object resultObject) {

                if(1 == what && null != resultObject) {

                    JSONObject resultJson = (JSONObject) resultObject;
                    int returnCode = resultJson.optInt("returnCode", 0);
                    if (1 == returnCode) {
                        JSONArray dataArray = resultJson.optJSONArray("data");
                        // The map is cleared only when a successful reply arrives, so statuses
                        // from a previous load stay until then.
                        goodsStatusMap.clear();
                        for (int i=0;i< dataArray.length();i++){
                            JSONObject itemJson = dataArray.optJSONObject(i);
                            goodsStatusMap.put(itemJson.optString("goodsId"), itemJson.optInt("goodsIdStatus"));
                        }
                        goodsStatusQueryCompleteInterface.complete();
                    }
                }
            }
        });
    }


	//region 改变加减按钮的样式
	private Map<String,List<LinearLayout>> LLMap = new HashMap<>();//存储各个商品下的规格LinearLayout
	/**
	 * Sets plus and minus buttons per stock group from the summed usage. Groups in totalMap with
	 * no stored views are skipped.
	 */
	private void statChangePic(){
		for(String key:totalMap.keySet()){
			int use = statUseNum(key);
			int total = totalMap.get(key);
			// The plus button is disabled when summed usage reaches or exceeds the stock total,
			// and per row when the rest is less than one pack of that row.
			if(total<=use){
				List<LinearLayout> jiaView = LLMap.get(key);
				if(jiaView != null) {
					for (LinearLayout view : jiaView) {
						ImageView jia = (ImageView) view.findViewById(R.id.iv_jia);
						ImageView jian = (ImageView) view.findViewById(R.id.iv_jian);
						LinearLayout llJia = (LinearLayout) view.findViewById(R.id.ll_jia);
						LinearLayout llJian = (LinearLayout) view.findViewById(R.id.ll_jian);
						llJia.setClickable(false);
						// The minus tag holds the current count, so minus stays enabled above 1
						// even when stock is used up.
						int num = (Integer) jian.getTag();
						llJian.setClickable(num>1);
						jia.setImageResource(R.drawable.icon_jia);
						jian.setImageResource(num>1 ? R.drawable.icon_jian2 : R.drawable.icon_jian);
					}
				}else{
					// Stock keys that have no stored views are skipped.
					continue;
				}

			}else{
				List<LinearLayout> jiaView = LLMap.get(key);
				if(jiaView != null) {
					for (LinearLayout view : jiaView) {
						ImageView jia = (ImageView) view.findViewById(R.id.iv_jia);
						ImageView jian = (ImageView) view.findViewById(R.id.iv_jian);
						LinearLayout llJia = (LinearLayout) view.findViewById(R.id.ll_jia);
						LinearLayout llJian = (LinearLayout) view.findViewById(R.id.ll_jian);
						// Example: total 25, use 18: a row with dskExt2 6 has room (7 ≥ 6); a row
						// with dskExt2 12 does not.
						boolean room = total - use >= ((JSONObject) llJian.getTag()).optInt("dskExt2", 0);
						llJia.setClickable(room);
						jia.setImageResource(room ? R.drawable.icon_jia2 : R.drawable.icon_jia);
						int num = (Integer) jian.getTag();
						if(num>1){
							llJian.setClickable(true);
							jian.setImageResource(R.drawable.icon_jian2);
						}else {
							llJian.setClickable(false);
							jian.setImageResource(R.drawable.icon_jian);
						}
					}
				}else{
					continue;
				}

			}
		}
	}
	/**
	 * Returns the summed usage of a stock group, or 0 when the key has no group.
	 */
	private int statUseNum(String skuId){
		int total=0;
		List<String> list = skuListMap.get(skuId);
		if(list==null){
			total = 0;
		}else{
			for(String key:list){
				// Each id in a group got a usage entry when its row was built, so this lookup
				// finds a value.
				total += useMap.get(key);
			}
		}
		return total;
	}
	//endregion
}
