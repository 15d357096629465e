/*
 * Shows the user's favorite goods as a paged list with pull-to-refresh and load-more, and lets
 * each row remove the favorite or add the goods to the cart. Each page request adds rows to the
 * adapter's list and then fires a second request that records each goods id's status in
 * goodsStatusMap. Adding to the cart reads that map: only status 2 goes on to fetch the goods'
 * spec list and open a ChooseSpecView, whose confirm posts the chosen SKU counts. A successful
 * removal or cart add sends a cart broadcast.
 */
package com.evvetra.cloudorder.business.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseActivity;
import com.evvetra.cloudorder.base.network.HttpCompleteListener;
import com.evvetra.cloudorder.base.widget.RefreshLayout;
import com.evvetra.cloudorder.base.widget.dialog.ConfirmDialog;
import com.evvetra.cloudorder.business.mall.activity.MallGoodsInfoActivity;
import com.evvetra.cloudorder.business.mall.request.MallRequest;
import com.evvetra.cloudorder.business.mall.request.SpecRequest;
import com.evvetra.cloudorder.business.mall.view.ChooseSpecView;
import com.evvetra.cloudorder.business.mine.adapter.FavoriteAdapter;
import com.evvetra.cloudorder.business.mine.request.FavRequest;
import com.evvetra.cloudorder.business.order.request.CartRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏
 * 
 */
public class FavoriteActivity extends BaseActivity {

	/**
	 * Holds this activity as the Context for the requests, dialogs and toasts made inside the
	 * anonymous listeners.
	 */
	private Activity act;

	private RefreshLayout swipeLayout;
	private ListView lvFav;
	private FavoriteAdapter favoriteAdapter;

	/**
	 * Next page to request; reset to 1 on refresh and advanced only after a successful reply, so a
	 * failed load-more asks for the same page again.
	 */
	private int pageNo = 1;
	private int pageSize = 5;

	/**
	 * Maps goods id to status from the status query; filled asynchronously and never cleared, so
	 * entries from earlier pages stay and a repeated id takes the latest reply's value.
	 */
	private Map<String,Integer> goodsStatusMap = new HashMap<String,Integer>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		act = this;

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_favorite);

		setTitleTop();

		swipeLayout = (RefreshLayout) findViewById(R.id.swipe_container);

		lvFav = (ListView) findViewById(R.id.lv_fav);
		lvFav.setDividerHeight(0);

		favoriteAdapter = new FavoriteAdapter(act, adapterViewListener);
		lvFav.setAdapter(favoriteAdapter);
		lvFav.setOnItemClickListener(itemClickListener);

		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				initFavoriteData(true, false);
			}
		});
		swipeLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
			@Override
			public void onLoad() {
				initFavoriteData(false, true);
			}
		});

		// Loads the first page on open, by the same path as a pull-to-refresh.
		initFavoriteData(true, false);

	}

	private void setTitleTop() {
		findViewById(R.id.layout_back).setOnClickListener(clicklistener);
		findViewById(R.id.layout_other).setOnClickListener(clicklistener);

		TextView title = (TextView) findViewById(R.id.title_txt);
		title.setText("我的收藏");

		findViewById(R.id.btn_shopping).setOnClickListener(clicklistener);

	}

	View.OnClickListener clicklistener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.layout_back:
				act.finish();
				break;
			case R.id.btn_shopping:
				// Opens MineMainActivity with fragmentIndex 2 and finishes this screen, so Back
				// does not return here.
				intent = new Intent(act, MineMainActivity.class);
				intent.putExtra("fragmentIndex", 2);
				startActivity(intent);
				act.finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Requests page pageNo: refresh restarts at page 1 and replaces the rows, while loadmore
	 * appends. The flags also decide which loading indicator is cleared when the reply arrives,
	 * whether or not the request succeeded.
	 */
	private void initFavoriteData(final boolean refresh, final boolean loadmore) {
		if (refresh)
			pageNo = 1;

		// 收藏列表
		FavRequest.getLikesList(act, pageNo, pageSize, "", new HttpCompleteListener() {
			@Override
			public void onHttpComplete(int what, Object obj) {
				if (what == 1) {
					try {
						JSONObject result = (JSONObject) obj;
						if (result.optInt("returnCode") == 1) {
							JSONArray jsonArr = result.optJSONObject("data").optJSONArray("dataKey");
							// Rows are cleared only once a successful reply arrives, so a failed
							// refresh keeps the old rows on screen.
							if (refresh)
								favoriteAdapter.list.clear();
							// Collects this page's goods ids only, sent as a JSON array string to
							// the status query.
							final JSONArray array = new JSONArray();
							for (int i = 0; i < jsonArr.length(); i++) {
								JSONObject item = jsonArr.optJSONObject(i);
								String goodsId = item.optString("dgcGoodsId");
								array.put(goodsId);
								favoriteAdapter.list.add(item);
							}
							// Not awaited: until its reply fills goodsStatusMap, check() finds no
							// entry for these ids and treats them as status 1.
							queryDealerShopGoodsAreaStatusForApp(array.toString(), new GoodsStatusQueryCompleteInterface() {
								@Override
								public void complete() {
								}
							});

							favoriteAdapter.notifyDataSetChanged();
							// For example, after pages 1 and 2 load, pageNo is 3 and the next
							// load-more asks for page 3.
							pageNo++;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				// The empty view is toggled only on refresh, so a load-more that returns nothing
				// leaves the list visible. This also runs after a failed request, so the refresh
				// spinner always stops.
				if (refresh) {
					if (favoriteAdapter.list.size() == 0) {
						findViewById(R.id.layout_empty).setVisibility(View.VISIBLE);
						swipeLayout.setVisibility(View.GONE);
					} else {
						findViewById(R.id.layout_empty).setVisibility(View.GONE);
						swipeLayout.setVisibility(View.VISIBLE);
					}
					swipeLayout.setRefreshing(false);
				}
				if (loadmore)
					swipeLayout.setLoading(false);
			}
		});
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Expects the row view to carry its item JSON under tag R.id._data; position and id
			// are not used.
			JSONObject json = (JSONObject) view.getTag(R.id._data);
			Intent intent = new Intent(act, MallGoodsInfoActivity.class);
			intent.putExtra("goodsId", json.optString("dgcGoodsId"));
			startActivity(intent);

		}
	};

	View.OnClickListener adapterViewListener = new View.OnClickListener() {
		public void onClick(View v) {
			JSONObject json  = (JSONObject) v.getTag(R.id._data);
			switch (v.getId()) {
				case R.id.tv_cancel:
					final String goodsId = json.optString("dgcGoodsId");
					ConfirmDialog dialog = new ConfirmDialog(act, R.id.layout_main, "是否取消收藏?",
							new ConfirmDialog.Confirm() {
								@Override
								public void sure() {
									// 取消收藏
									FavRequest.removeLikes(goodsId, act, new HttpCompleteListener() {
										@Override
										public void onHttpComplete(int what, Object obj) {
											if (what == 1) {
												if (obj != null && ((JSONObject) obj).optInt("returnCode") == 1) {
													// After a successful removal the whole list is
													// reloaded from page 1 instead of one row being
													// removed.
													initFavoriteData(true, false);
													Intent intent = new Intent("com.evvetra.business.mall.cart");
													sendBroadcast(intent);
												}
											}
										}
									});
								}

								@Override
								public void cancel() {
									return;
								}
							});
					dialog.show();

					break;
				case R.id.tv_addcart:
					check(json);
					break;
			}
		}
	};

	/**
	 * The spec confirm callback posts to the cart only while this is 1.
	 */
	int buttonType = 1;
	/**
	 * Kept as a field so the cart reply can close the picker after a successful add.
	 */
	ChooseSpecView sureView;

	/**
	 * Reads the goods status from goodsStatusMap and defaults to 1 when there is no entry. Only
	 * status 2 fetches the spec list; any other status shows the invalid-goods toast.
	 */
	private void check(final JSONObject json){
		String goodsId = json.optString("dgcGoodsId");
		int goodsStatusFlag = 1;
		if (goodsStatusMap.get(goodsId) != null ){
			goodsStatusFlag = goodsStatusMap.get(goodsId);
		}
		if (goodsStatusFlag == 2){
			SpecRequest.getSpecProList(act, goodsId, new HttpCompleteListener() {
				@Override
				public void onHttpComplete(int what, Object obj) {
					if (what == 1 && obj != null) {
						try {
							JSONObject result = (JSONObject) obj;
							if (result.optInt("returnCode") == 1) {
								JSONArray results = result.getJSONArray("data");

								if (results != null) {
									// 0 also means unset, so any status-2 price replaces high or
									// low while it is still 0. For example, status-2 prices 12.5,
									// 10 and 15 give low 10 and high 15. Entries with another
									// status are skipped here but are still added to list.
									double high = 0;
									double low = 0;
									List<JSONObject> list = new ArrayList<JSONObject>();

									int dskInventory = 0;
									for (int i = 0; i < results.length(); i++) {
										JSONObject o = results.getJSONObject(i);
										double price = o.optDouble("dskSalePrice");
										list.add(o);
										if (i == 0) {
											// Stock is read from the first spec entry only; if
											// that is 0 or missing, the no-stock toast shows even
											// when later entries have stock.
											dskInventory = o.optInt("dskInventory", 0);
										}
										if (o.optInt("dskStatus", 0) == 2) {
											if (price >= high || high == 0) {
												high = price;
											}
											if (price <= low || low == 0) {
												low = price;
											}
										}
									}
									if (dskInventory <= 0) {
										Toast.makeText(act, "该商品没有库存", Toast.LENGTH_SHORT).show();
									} else {
										sureView = new ChooseSpecView(act, R.id.layout_main, low + "", high +
												"", list, json.optString("goodsMainPhotoId"), new ChooseSpecView
												.Confirm() {
											@Override
											public void sure(Map<String, Integer> map, Map<String, String> skuMap){
												try{
													// Keeps only SKUs with a count above zero, each with
													// goodsSkuId, goodsSku from skuMap and goodsCount;
													// if every count is 0 the select-goods toast shows
													// and nothing is sent.
													JSONArray array = new JSONArray();
													for (String key : map.keySet()) {
														JSONObject obj = new JSONObject();
														obj.put("goodsSkuId",key);
														obj.put("goodsSku",skuMap.get(key));
														obj.put("goodsCount",map.get(key));
														if (map.get(key)>0){
															array.put(obj);
														}

													}
													if (buttonType == 1){
														if (array.length()>0){
															CartRequest.updateGoodsSkuCart(array,"add",act,new HttpCompleteListener
																	() {
																@Override
																public void onHttpComplete(int what, Object obj) {
																	if (what == 1 &&
																			obj!= null){
																		if (((JSONObject)obj).optInt("returnCode") == 1){
																			Toast.makeText(act,"添加进货单成功",Toast.LENGTH_SHORT).show();
																			Intent intent = new Intent("com.evvetra.business.mall.cart");
																			sendBroadcast(intent);
																			// The picker closes only on a successful add; on
																			// failure it stays open and the failure toast shows.
																			if (sureView!=null){
																				sureView.close();
																			}
																		}else {
																			Toast.makeText(act,"添加进货单失败",Toast.LENGTH_SHORT).show();
																		}
																	}
																}
															});

														} else {
															Toast.makeText(act,"请选择商品",Toast.LENGTH_SHORT).show();
														}

													}

												}catch (JSONException e){
													e.printStackTrace();
												}
											}
											@Override
											public void cancel(Map<String, Integer> map, Map<String, String> skuMap){
											}
										},3,json.optString("dgcGoodsName"));
										sureView.show();
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}else {
			Toast.makeText(act,"该商品已失效",Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Posts the goods id array string. On returnCode 1 it stores each returned goodsId with its
	 * goodsIdStatus and then calls complete; on any other reply, complete is not called.
	 */
	private void queryDealerShopGoodsAreaStatusForApp(String goodsIds, final GoodsStatusQueryCompleteInterface
			goodsStatusQueryCompleteInterface) {
		MallRequest.queryDealerShopGoodsAreaStatusForApp(goodsIds, act, new HttpCompleteListener() {
			@Override
			public void onHttpComplete(int what, Object obj) {
				if (what == 1 && obj != null) {
					JSONObject result = (JSONObject)obj;
					if (result.optInt("returnCode",0) == 1){
						JSONArray data = result.optJSONArray("data");
						for (int i =0;i<data.length();i++){
							JSONObject item = data.optJSONObject(i);
							goodsStatusMap.put(item.optString("goodsId"),item.optInt("goodsIdStatus"));
						}
						goodsStatusQueryCompleteInterface.complete();
					}
				}
			}
		});

	}

	/**
	 * Callback run only after a successful status reply has filled goodsStatusMap.
	 */
	private interface GoodsStatusQueryCompleteInterface{
		void complete();
	}

}
