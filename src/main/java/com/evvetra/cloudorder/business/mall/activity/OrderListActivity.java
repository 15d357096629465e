/*
 * Shows orders in a paged list split into five status tabs and runs the actions offered on each
 * order row. The selected tab is held in type; initOrder turns it into a status, requests one page
 * of pageSize rows and appends the answer to list, which is the same list the adapter draws from.
 * Row buttons open dialogs or send requests, and on success post the tapped order id to handler,
 * which drops that row locally instead of reloading. A broadcast receiver registered in onCreate
 * and removed in onDestroy triggers a full reload on demand.
 */
package com.evvetra.cloudorder.business.mall.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseActivity;
import com.evvetra.cloudorder.base.network.HttpCompleteListener;
import com.evvetra.cloudorder.base.util.StringUtil;
import com.evvetra.cloudorder.base.widget.RefreshLayout;
import com.evvetra.cloudorder.base.widget.dialog.ConfirmDialog;
import com.evvetra.cloudorder.base.widget.dialog.ConfirmSingleBtnDialog;
import com.evvetra.cloudorder.business.mall.adapter.OrderListAdapter;
import com.evvetra.cloudorder.business.mall.request.MallRequest;
import com.evvetra.cloudorder.business.mine.activity.MineMainActivity;
import com.evvetra.cloudorder.business.order.request.CartRequest;
import com.evvetra.cloudorder.business.order.request.OrderRequset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 类说明：订单列表类
 * 
 */
public class OrderListActivity extends BaseActivity {

	/**
	 * Tab containers; clicks on them go to clickListener, which sets type to 1 through 5 in this
	 * order.
	 */
	private RelativeLayout rl_all, rl_no_pay, rl_no_sent, rl_no_receive,rl_complete;
	private TextView tv_no_receive, tv_no_sent, tv_no_pay,tv_complete;
	private ListView lv_order_list;
	private OrderListAdapter adapter;
	/**
	 * Selected tab, 1 to 5 as in tabChange. It is 0 when the intent carries no extra; then
	 * tabChange is not called and initOrder asks for whatever status OrderRequset.statusToInt(0)
	 * gives.
	 */
	private int type = 0;
	/**
	 * Id of the order whose row button was last tapped; dialog handlers and request callbacks read
	 * it when they run, not when they are built.
	 */
	private String orderId;
	private TextView tv_all;
	private View v_all, v_complete, v_no_receive, v_no_sent, v_no_pay;
	/**
	 * Swipe wrapper around the list; its refresh listener reloads page 1 and its load listener
	 * fetches the next page.
	 */
	private RefreshLayout rl_order_fresh;// 下拉刷新
	private MineReceive mineReceive;
	private Activity act;
	/**
	 * Next page to request, starting at 1; see initOrder for when it advances.
	 */
	private int pageNo = 1;
	private int pageSize = 6;

	/**
	 * Order rows currently shown. The adapter holds this same instance, so it is changed in place
	 * and followed by notifyDataSetChanged, never reassigned. Each row has a dealerOrder object
	 * whose dOrderId the handler matches.
	 */
	private List<JSONObject> list = new ArrayList<JSONObject>();

	private static final int MESSAGE_DELETE = 1;
	private static final int MESSAGE_CONFIRM = 1;// 确认收货
	private static final int MESSAGE_COLSE = 1;

	/**
	 * Pairs of goodsId and goodsIdStatus filled by queryDealerShopGoodsAreaStatusForApp; a
	 * repeated goodsId keeps the last status received.
	 */
	private Map<String, Integer> goodsStatusMap = new HashMap<String, Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.act = this;
		setContentView(R.layout.activity_order_list);
		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra leaves type at 0.
			this.type = intent.getIntExtra("type", 0);
		}
		// initView already starts the first page load, so the list request is in flight before the
		// receiver below is registered.
		initView();

		// 更新本页面
		mineReceive = new MineReceive();
		// Registered here and unregistered in onDestroy; the pair must stay matched, because
		// unregistering a receiver that was never registered throws.
		registerReceiver(mineReceive, new IntentFilter(
				"com.evvetra.business.orderList.refresh"));

	}

	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mineReceive);

	};

	/**
	 * 初始化订单页面
	 */
	private void initView() {
		((View) findViewById(R.id.layout_back)).setOnClickListener(clickListener);
		((TextView) findViewById(R.id.title_txt)).setText("订单列表");

		rl_all = (RelativeLayout) findViewById(R.id.rl_all);
		rl_all.setOnClickListener(clickListener);
		rl_no_pay = (RelativeLayout) findViewById(R.id.rl_no_pay);
		rl_no_pay.setOnClickListener(clickListener);
		rl_no_sent = (RelativeLayout) findViewById(R.id.rl_no_sent);
		rl_no_sent.setOnClickListener(clickListener);
		rl_no_receive = (RelativeLayout) findViewById(R.id.rl_no_receive);
		rl_no_receive.setOnClickListener(clickListener);
		rl_complete = (RelativeLayout) findViewById(R.id.rl_complete);
		rl_complete.setOnClickListener(clickListener);

		tv_no_receive = (TextView) findViewById(R.id.tv_no_receive);
		tv_no_sent = (TextView) findViewById(R.id.tv_no_sent);
		tv_no_pay = (TextView) findViewById(R.id.tv_no_pay);

		v_complete = findViewById(R.id.v_complete);
		v_no_receive = findViewById(R.id.v_no_receive);
		v_no_sent = findViewById(R.id.v_no_sent);
		v_no_pay = findViewById(R.id.v_no_pay);
		v_all = findViewById(R.id.v_all);
		tv_all = (TextView) findViewById(R.id.tv_all);

		tv_no_pay = (TextView) findViewById(R.id.tv_no_pay);
		tv_no_sent = (TextView) findViewById(R.id.tv_no_sent);
		tv_no_receive = (TextView) findViewById(R.id.tv_no_receive);
		tv_complete = (TextView) findViewById(R.id.tv_complete);

		lv_order_list = (ListView) findViewById(R.id.lv_order_list);

		rl_order_fresh = (RefreshLayout) findViewById(R.id.rl_order_fresh);
		// Pull-down reloads from page 1 and makes older answers be ignored; load-more keeps the
		// current rows and appends the next page.
		rl_order_fresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				initOrder(true, false);
			}
		});
		rl_order_fresh.setOnLoadListener(new RefreshLayout.OnLoadListener() {
			public void onLoad() {
				initOrder(false, true);
			}
		});
		// The first load runs before the adapter is created below, which is why initOrder checks
		// adapter for null before notifying it.
		initOrder(true, false);

		// Adapter and activity share the list instance; one click listener serves every row button
		// and switches on the view id.
		adapter = new OrderListAdapter(list, act, new View.OnClickListener() {

			public void onClick(View v) {
				// Each action button carries its order id as its tag. The id is kept in a field
				// because the dialog and request callbacks below read it later; the handler gets
				// it with each message.
				final String clickedId = v.getTag().toString();
				orderId = clickedId;
				switch (v.getId()) {
				// 支付
				case R.id.tv_pay_order:
					// Before paying, the server checks the goods in this order. returnCode 1 opens
					// PayOnlineActivity with the order id; any other code shows the server's rmk
					// text in a one-button dialog. A failed request or null answer does nothing.
					OrderRequset.queryDealerOrderGoodsStatus(act, orderId,
							new HttpCompleteListener() {
								public void onHttpComplete(int what, Object obj) {
									if (what == 1 && obj != null) {
										JSONObject result = (JSONObject) obj;
										if (result.optInt("returnCode") == 1) {
											Intent payOrderIntent = new Intent(
													act,
													PayOnlineActivity.class);
											payOrderIntent.putExtra("orderId",
													orderId);
											startActivity(payOrderIntent);
										} else {
											ConfirmSingleBtnDialog dialog = new ConfirmSingleBtnDialog(
													act,
													result.optString("rmk"),
													"我知道了",
													new ConfirmSingleBtnDialog.PriorityListener() {

														@Override
														public void refreshPriorityUI() {
														}
													});
											dialog.show();

										}
									}
								}
							});

					break;
				// 取消订单
				case R.id.tv_cancel_order: {
					// CLOSE, CONFIRM and DELETE all go through closeDealerOrderByOrderId; sure()
					// reads methodType and orderId from fields when the user confirms.
					methodType = "CLOSE";
					ConfirmDialog dialog = new ConfirmDialog(act,
							R.id.ll_order_list, "确定要取消订单吗？", new ConfirmDialog.Confirm() {
								public void sure() {

									OrderRequset.closeDealerOrderByOrderId(
											methodType, orderId, act,
											new HttpCompleteListener() {
												public void onHttpComplete(
														int what, Object obj) {
													if (what == 1) {
														if (obj != null) {
															JSONObject result = (JSONObject) obj;
															if (result
																	.optInt("returnCode") != 1) {
																Toast.makeText(
																		act,
																		"取消订单失败!",
																		Toast.LENGTH_SHORT)
																		.show();
															} else {
																// On success the row is removed locally through
																// handler instead of reloading the page, and a
																// broadcast with the statistics refresh action goes
																// to any receiver of it.
																handler.sendMessage(handler.obtainMessage(MESSAGE_COLSE, clickedId));
																Intent intent = new Intent(
																		"com.evvetra.business.orders.statistics.refresh");
																sendBroadcast(intent);
															}
														}
													}
												}
											});
								}

								public void cancel() {
								}
							});
					dialog.show();
					break;
				}
				// 确认收货
				case R.id.tv_check_order: {
					methodType = "CONFIRM";
					ConfirmDialog dialog = new ConfirmDialog(act,
							R.id.ll_order_list,
							"确认收货后，全部商品都确认收货，确定要继续操作吗？", new ConfirmDialog.Confirm() {
								public void sure() {

									OrderRequset.closeDealerOrderByOrderId(
											methodType, orderId, act,
											new HttpCompleteListener() {
												public void onHttpComplete(
														int what, Object obj) {
													if (what == 1) {
														if (obj != null) {
															JSONObject result = (JSONObject) obj;
															if (result
																	.optInt("returnCode") != 1) {
																// A failure shows the server's rmk when it is not
																// empty, otherwise a fixed message about after-sale
																// requests.
																if (!StringUtil
																		.isEmpty(result
																				.optString("rmk"))) {
																	Toast.makeText(
																			act,
																			result.optString("rmk"),
																			Toast.LENGTH_SHORT)
																			.show();
																} else {
																	Toast.makeText(
																			act,
																			"该订单有商品正在申请售后，无法确认收货!",
																			Toast.LENGTH_SHORT)
																			.show();
																}
															} else {
																handler.sendMessage(handler.obtainMessage(MESSAGE_CONFIRM, clickedId));
																Intent intent = new Intent(
																		"com.evvetra.business.orders.statistics.refresh");
																sendBroadcast(intent);
															}
														}
													}
												}
											});
								}

								public void cancel() {
								}
							});
					dialog.show();
					break;
				}
				// 删除订单
				case R.id.tv_delete_order: {
					ConfirmDialog dialog = new ConfirmDialog(act,
							R.id.ll_order_list, "确认删除订单吗?", new ConfirmDialog.Confirm() {
								public void sure() {

									// DELETE is passed as a literal, so methodType is left as it
									// was.
									OrderRequset.closeDealerOrderByOrderId(
											"DELETE", orderId, act,
											new HttpCompleteListener() {
												public void onHttpComplete(
														int what, Object obj) {
													if (what == 1) {
														if (obj != null) {
															JSONObject result = (JSONObject) obj;
															if (result
																	.optInt("returnCode") != 1) {
																Toast.makeText(
																		act,
																		"删除订单失败!",
																		Toast.LENGTH_SHORT)
																		.show();
															} else {
																handler.sendMessage(handler.obtainMessage(MESSAGE_DELETE, clickedId));
																Intent intent = new Intent(
																		"com.evvetra.business.orders.statistics.refresh");
																sendBroadcast(intent);
															}
														}
													}
												}
											});

								}

								public void cancel() {

								}
							});
					dialog.show();
					break;
				}

				case R.id.tv_service:
					// ACTION_DIAL only opens the dialer with the number filled in; the user still
					// places the call.
					Intent intentTele = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:400-000-0000"));
					intentTele.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intentTele);
					break;

				case R.id.tv_buy_again:
					// On success opens MineMainActivity with fragmentIndex 3 and finishes this
					// screen; a server refusal shows rmk in a one-button dialog, and a null answer
					// shows a toast.
					CartRequest.insertDealerOrderAgain(orderId, act,
							new HttpCompleteListener() {
								public void onHttpComplete(int what, Object obj) {
									if (what == 1) {
										if (obj != null) {
											JSONObject result = (JSONObject) obj;
											if (result.optInt("returnCode") == 1) {
												Intent intent = new Intent(act,
														MineMainActivity.class);
												intent.putExtra(
														"fragmentIndex", 3);
												startActivity(intent);
												act.finish();
											} else {
												ConfirmSingleBtnDialog dialog = new ConfirmSingleBtnDialog(
														act,
														result.optString("rmk"),
														"我知道了",
														new ConfirmSingleBtnDialog.PriorityListener() {

															@Override
															public void refreshPriorityUI() {
															}
														});
												dialog.show();
											}
										} else {
											Toast.makeText(act, "再次进货失败",
													Toast.LENGTH_SHORT).show();
										}
									}
								}
							});
					break;

				// 支付信息
				case R.id.tv_paymessage:
					// Opens ConfirmRemitActivity for the tapped order with no server check first.
					Intent paymessage = new Intent(act,
							ConfirmRemitActivity.class);
					paymessage.putExtra("orderId", orderId);
					startActivity(paymessage);
					break;

				}
			}
		});
		lv_order_list.setAdapter(adapter);

		// Only a type passed in the intent needs restyling here; with type 0 the layout's own tab
		// styling stays.
		if (type != 0) {
			tabChange();
		}
	}

	/**
	 * Tab切换
	 */
	private void tabChange() {
		// Hides all five indicator bars and sets all labels to the default color, then shows and
		// colors only the tab matching type; a type outside 1 to 5 leaves every tab in this reset
		// state.
		this.v_all.setBackgroundColor(Color.parseColor("#333333"));
		this.v_all.setVisibility(View.GONE);
		this.tv_all.setTextColor(Color.parseColor("#333333"));
		this.v_no_pay.setBackgroundColor(Color.parseColor("#333333"));
		this.v_no_pay.setVisibility(View.GONE);
		this.tv_no_pay.setTextColor(Color.parseColor("#333333"));
		this.v_no_sent.setBackgroundColor(Color.parseColor("#333333"));
		this.v_no_sent.setVisibility(View.GONE);
		this.tv_no_sent.setTextColor(Color.parseColor("#333333"));
		this.v_no_receive.setBackgroundColor(Color.parseColor("#333333"));
		this.v_no_receive.setVisibility(View.GONE);
		this.tv_no_receive.setTextColor(Color.parseColor("#333333"));
		this.v_complete.setBackgroundColor(Color.parseColor("#333333"));
		this.v_complete.setVisibility(View.GONE);
		this.tv_complete.setTextColor(Color.parseColor("#333333"));

		if (this.type == 1) {
			this.v_all.setBackgroundColor(Color.parseColor("#ed1236"));
			this.tv_all.setTextColor(Color.parseColor("#ed1236"));
			this.v_all.setVisibility(View.VISIBLE);
		}
		if (this.type == 2) {
			this.v_no_pay.setBackgroundColor(Color.parseColor("#ed1236"));
			this.tv_no_pay.setTextColor(Color.parseColor("#ed1236"));
			this.v_no_pay.setVisibility(View.VISIBLE);
		}
		if (this.type == 3) {
			this.v_no_sent.setBackgroundColor(Color.parseColor("#ed1236"));
			this.tv_no_sent.setTextColor(Color.parseColor("#ed1236"));
			this.v_no_sent.setVisibility(View.VISIBLE);
		}
		if (this.type == 4) {
			this.v_no_receive.setBackgroundColor(Color.parseColor("#ed1236"));
			this.tv_no_receive.setTextColor(Color.parseColor("#ed1236"));
			this.v_no_receive.setVisibility(View.VISIBLE);
		}
		if (this.type == 5) {
			this.v_complete.setBackgroundColor(Color.parseColor("#ed1236"));
			this.tv_complete.setTextColor(Color.parseColor("#ed1236"));
			this.v_complete.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Each tab sets type, restyles the tabs and reloads from page 1; tapping the tab that is
	 * already selected also reloads.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_back:
				finish();
				break;
			case R.id.rl_all:
				type = 1;
				tabChange();
				initOrder(true, false);
				break;
			case R.id.rl_no_pay:
				type = 2;
				tabChange();
				initOrder(true, false);
				break;
			case R.id.rl_no_sent:
				type = 3;
				tabChange();
				initOrder(true, false);
				break;
			case R.id.rl_no_receive:
				type = 4;
				tabChange();
				initOrder(true, false);
				break;
			case R.id.rl_complete:
				type = 5;
				tabChange();
				initOrder(true, false);
				break;
			}
		}
	};

	/**
	 * 初始化订单列表
	 */
	private void initOrder(boolean refresh, boolean loadmore) {
		// status is derived from type on every call, so switching tabs only needs type changed
		// beforehand.
		String status = OrderRequset.statusToInt(this.type);

		// A refresh empties the list at once and increments querySeq, so any answer still pending
		// from an earlier tab or refresh is dropped in the callback. Example: querySeq is 4, the
		// user switches tabs and it becomes 5; a late reply captured with seq 4 returns without
		// touching list.
		if (refresh) {
			this.pageNo = 1;
			this.list.clear();
			this.querySeq++;
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		// A load-more keeps the current querySeq, so its answer is accepted unless a refresh
		// happens before it arrives.
		final int seq = this.querySeq;

		OrderRequset.queryAllDealerOrderForApp(this.pageNo, this.pageSize,
				status, act, new HttpCompleteListener() {
					public void onHttpComplete(int what, Object obj) {
						if (seq != querySeq) {
							return;
						}
						// Only returnCode 1 changes anything; other outcomes leave the list, the
						// page number and the empty view as they were.
						if (what == 1) {
							if (obj != null) {
								JSONObject result = (JSONObject) obj;
								if (result.optInt("returnCode") == 1) {
									try {
										data = result.getJSONArray("data");
										for (int i = 0; i < data.length(); i++) {
											list.add(data.getJSONObject(i));
										}
										pageNo++;

										// Chooses between the list and the ll_default placeholder
										// by the size of the whole list, not of this page.
										if (list.size() > 0) {
											rl_order_fresh.setVisibility(View.VISIBLE);
											findViewById(R.id.ll_default).setVisibility(
													View.GONE);
										} else {
											rl_order_fresh.setVisibility(View.GONE);
											findViewById(R.id.ll_default).setVisibility(
													View.VISIBLE);

										}
										adapter.notifyDataSetChanged();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
				});

		// pageNo moves forward when a page's answer arrives successfully, not when the request is
		// sent. With pageSize 6, the first load asks for page 1 and the next load-more asks for
		// page 2; a refresh sets it back to 1 first.
		if (refresh) {
			// The spinners are cleared as soon as the request is issued, before its answer
			// arrives.
			this.rl_order_fresh.setRefreshing(false);
		}
		if (loadmore) {
			this.rl_order_fresh.setLoading(false);
		}
	}

	/**
	 * 判断商品是否可售
	 * 
	 * @param goodsIds
	 */
	private void queryDealerShopGoodsAreaStatusForApp(String goodsIds,
			final GoodsStatusQueryCompleteInterface goodsStatusQueryCompleteInterface) {

		// Sends goodsIds as given. On returnCode 1 it records each returned goodsId's status in
		// goodsStatusMap and then calls complete(); on any other outcome complete() is not called.
		MallRequest.queryDealerShopGoodsAreaStatusForApp(goodsIds, act,
				new HttpCompleteListener() {
					public void onHttpComplete(int what, Object obj) {
						if (what == 1) {
							if (obj != null) {
								JSONObject result = (JSONObject) obj;
								if (result.optInt("returnCode", 0) == 1) {
									JSONArray data = result.optJSONArray("data");
									JSONObject item;

									for (int i = 0; i < data.length(); i++) {
										item = data.optJSONObject(i);
										goodsStatusMap.put(
												item.optString("goodsId"),
												item.optInt("goodsIdStatus"));
									}
									goodsStatusQueryCompleteInterface.complete();
								}
							}
						}
					}
				});
	}

	/**
	 * Callback run by queryDealerShopGoodsAreaStatusForApp after goodsStatusMap has been filled.
	 */
	private interface GoodsStatusQueryCompleteInterface {
		void complete();
	}

	/**
	 * 更新我的相关的广播接收
	 */
	private class MineReceive extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			if ("com.evvetra.business.orderList.refresh".equals(intent
					.getAction())) {
				// A full reload: page 1, list emptied, older pending answers ignored.
				initOrder(true, false);
			}
		}
	}

	/**
	 * Every success message (delete, confirm, close) lands here, and the message code is never
	 * read. The row removed is the one whose dealerOrder.dOrderId equals the order id carried in
	 * message.obj, which is the id of the order whose button was tapped.
	 */
	Handler handler = new Handler() {
		public void handleMessage(final Message message) {
			super.handleMessage(message);
			// Rebuilds the list without the matching row. Example: rows with ids A, B, C and obj B
			// give temp [A, C] and flag 1. A row lacking dealerOrder throws before it is added, so
			// it is dropped as well.
			List<JSONObject> temp = new ArrayList<JSONObject>();
			JSONObject object;
			String orderid;
			int flag = 0;
			for (int i = 0; i < list.size(); i++) {
				try {
					object = list.get(i);
					orderid = object.getJSONObject("dealerOrder").optString(
							"dOrderId");
					if (message.obj.equals(orderid)) {
						flag = i;
						continue;
					} else {
						temp.add(object);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			// Cleared and refilled in place because the adapter holds this list instance.
			list.clear();
			list.addAll(temp);
			if (list.size() == 0) {
				rl_order_fresh.setVisibility(View.GONE);
				findViewById(R.id.ll_default).setVisibility(View.VISIBLE);
			} else {
				rl_order_fresh.setVisibility(View.VISIBLE);
				findViewById(R.id.ll_default).setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				// flag is the index of the last matching row, or 0 if none matched, and is used as
				// the scroll position.
				lv_order_list.setSelection(flag);
			}
		}
	};

	/**
	 * Page array from the latest successful list answer; each success overwrites it.
	 */
	JSONArray data;
	/**
	 * Counter of full reloads, compared in initOrder's callback to discard stale answers.
	 */
	private int querySeq;
	/**
	 * Action name read by the close and confirm dialogs when the user confirms.
	 */
	private String methodType;
	private ConfirmDialog dialog;
}
