/*
 * Lists delivery statistics per user under two tabs, staff (type 1) and dealers (type 2). The
 * static type picks which request initDealerList sends, and each tab keeps its own page counter.
 * Both responses fill the single dealerList: a totals row when the list is empty, then one row per
 * user, and both tab headcounts are updated. Pull-down resets the page and clears the list;
 * pull-up advances the page and appends. A response whose tab no longer matches type is dropped,
 * and a failed page load rolls its counter back.
 */
package com.evvetra.cloudorder.business.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseActivity;
import com.evvetra.cloudorder.base.Constants;
import com.evvetra.cloudorder.base.network.HttpCompleteListener;
import com.evvetra.cloudorder.base.refreshUtil.JingDongHeaderLayout;
import com.evvetra.cloudorder.base.util.SPUtil;
import com.evvetra.cloudorder.base.widget.RefreshLayout;
import com.evvetra.cloudorder.business.mine.adapter.SentCenterListAdapter;
import com.evvetra.cloudorder.business.mine.model.SentCenterListModel;
import com.evvetra.cloudorder.business.order.request.OrderRequset;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 配送统计
 */
public class SentCenterActivity extends BaseActivity {

	private Activity act;

	/**
	 * type is static, so it outlives one instance. onCreate resets type and initView creates
	 * dealerList, so each screen opens on the staff tab with a new list.
	 */
	private PullToRefreshListView mPullToRefreshListView;

	private RefreshLayout swipeLayout;
	private ListView mListView;

	/**
	 * Shared by both tabs: once a response is parsed, element 0 is the totals row and the rest are
	 * per-user rows.
	 */
	private List<SentCenterListModel> dealerList;
	private SentCenterListAdapter dealerAdapter;
	
	private static final int LOAD_COMPLETE = 1;
	private static final int REFRESH_COMPLETE = 0;

	private TextView tvStaffNum;// 员工人数
	private TextView tvDealerNum;// 经销商人数
	
	/**
	 * Callbacks and the detail handler read the value current when they run, not the value at the
	 * time the request was sent.
	 */
	private static int type = 1;// 1:员工 2:经销商
	
	/**
	 * Page numbers start at 1 and are tracked separately, so switching tabs never moves the other
	 * tab's page.
	 */
	private int dealerPageNo = 1;
	private int dealerPageSize = 10;
	private int netWorkPageNo = 1;
	private int netWorkPageSize = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		act = this;
		
		// Must come before initView, whose first load requests the tab selected by type.
		type = 1;

		setContentView(R.layout.activity_sent_center);

		findViewById(R.id.layout_back).setOnClickListener(clickListener);
		findViewById(R.id.layout_dealer).setOnClickListener(clickListener);
		findViewById(R.id.layout_staff).setOnClickListener(clickListener);
		((TextView) findViewById(R.id.title_txt)).setText("配送统计");
		
		int userType = SPUtil.getInt(Constants.SP_USER_TYPE, 0);
		if (userType == 1) {
			findViewById(R.id.button_line_left).setVisibility(View.VISIBLE);
		}
		// Runs before the adapter is built because it creates dealerList and mListView, which the
		// next lines use.
		initView();
		
		dealerAdapter = new SentCenterListAdapter(act, dealerList, new SentCenterListAdapter.SentCenterInterface() {
			
			@Override
			public void showDetail(String userId) {
				Intent intent = new Intent(act, StaffSentDetailActivity.class);
				intent.putExtra("userId", userId);
				// The value passed is the inverse of type: the staff tab sends "2" and the dealer
				// tab sends "1".
				intent.putExtra("userType", (type == 1) ? "2" : "1");
				startActivity(intent);
				
			}
		});
		mListView.setAdapter(dealerAdapter);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_back:
				act.finish();
				break;

			case R.id.layout_dealer:
				
				// Only the dealer counter resets here; the staff counter resets when the staff tab
				// is chosen.
				dealerPageNo = 1;
				type = 2;
				
				int userType1 = SPUtil.getInt(Constants.SP_USER_TYPE, 0);
				if (userType1 == 1) {
					findViewById(R.id.button_line_left).setVisibility(View.INVISIBLE);
					findViewById(R.id.button_line_right).setVisibility(View.VISIBLE);
				}
				
				// Emptying the list first means the next response passes the size() == 0 check and
				// puts a fresh totals row at element 0.
				dealerList.clear();
				initDealerList(type);
				dealerAdapter.notifyDataSetChanged();
				break;

			case R.id.layout_staff:
				netWorkPageNo = 1;
				type = 1;
				int userType = SPUtil.getInt(Constants.SP_USER_TYPE, 0);
				if (userType == 1) {
					findViewById(R.id.button_line_left).setVisibility(View.VISIBLE);
					findViewById(R.id.button_line_right).setVisibility(View.INVISIBLE);
				}
				
				dealerList.clear();
				initDealerList(type);
				dealerAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	};
	
	private void initView(){
		
		int userType = SPUtil.getInt(Constants.SP_USER_TYPE, 0);
		// The dealer tab is hidden for user type 2, and for user type 1 unless SP_DEALER_TOP is
		// "1".
		if (userType == 1 && !"1".equals(SPUtil.getString(Constants.SP_DEALER_TOP))) {
			findViewById(R.id.layout_dealer).setVisibility(View.INVISIBLE);
			findViewById(R.id.middle_divide).setVisibility(View.INVISIBLE);
		}
		if (userType == 2) {
			findViewById(R.id.layout_dealer).setVisibility(View.INVISIBLE);
			findViewById(R.id.middle_divide).setVisibility(View.INVISIBLE);
		}
		
		tvStaffNum = (TextView) findViewById(R.id.tv_staff_num);
		tvDealerNum = (TextView) findViewById(R.id.tv_dealer_num);

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		
		JingDongHeaderLayout mHeaderView = new JingDongHeaderLayout(this);
		mPullToRefreshListView.setHeaderLayout(mHeaderView);
		// BOTH enables pull-down (reload the first page) and pull-up (fetch the next page).
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView = mPullToRefreshListView.getRefreshableView();
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						new GetDataTask().execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						new GetDataTask2().execute();
					}
				});

		dealerList = new ArrayList<SentCenterListModel>();
		initDealerList(type);
	}
	
	private void initDealerList(int type) {
		
		if (type == 2) {// 经销商
			OrderRequset.queryDealerUserList(act, dealerPageNo, dealerPageSize,
					new HttpCompleteListener() {
						@Override
						public void onHttpComplete(int what, Object obj) {
							// The type check drops the reply if the user switched to the staff tab
							// while the request was pending.
							if (what == 1
									&& null != obj && SentCenterActivity.type == 2) {
								try {
									JSONObject jObjectaAll = (JSONObject) obj;

									JSONObject data = jObjectaAll
											.getJSONObject("data");
									JSONArray jArray = data
											.getJSONArray("list");

									// getString throws JSONException when a total is missing,
									// which sends control to the catch block before any row is
									// added.
									String dealerTotal = data
											.getString("dealerTotal");
									tvDealerNum
											.setText("(" + dealerTotal + "人)");
									String networkTotal = data
											.getString("networkTotal");
									tvStaffNum
											.setText("(" + networkTotal + "人)");

									String orderTotalCount = data
											.getString("orderTotalCount");
									String refundTotalCount = data
											.getString("refundTotalCount");
									
									// The totals row is added only to an empty list. Example: page
									// 1 with 10 users gives 11 entries, and page 2 with 10 more
									// gives 21.
									if (dealerList.size() == 0) {
										SentCenterListModel listItem = new SentCenterListModel();
										listItem.setTotalRefundSum(refundTotalCount);
										listItem.setTotalOrderSum(orderTotalCount);
										dealerList.add(listItem);
									}

									for (int i = 0; i < jArray.length(); i++) {

										SentCenterListModel listItem = new SentCenterListModel();

										JSONObject itemNode = (JSONObject) jArray
												.get(i);
										
										// optString returns an empty string for a missing count,
										// so the row reads "售后单 份".
										listItem.setRefundSum("售后单 " + itemNode.optString("refundCount") + "份");
										listItem.setOrderSum("订单量 " + itemNode.optString("orderCount") + "份");
										listItem.setUserName(itemNode.optString("userTrueName"));
										listItem.setUserId(itemNode.optString("userId"));
										
										dealerList.add(listItem);
									}
									
									dealerAdapter.notifyDataSetChanged();

								} catch (JSONException e) {
									e.printStackTrace();
									// Rolling the page back lets the next pull-up request the same
									// page again; the guard keeps the counter at 1 or above.
									if (dealerPageNo > 1) {
										dealerPageNo--;
									}
								}
							} else if (SentCenterActivity.type == 2 && dealerPageNo > 1) {
								dealerPageNo--;
							}
						}
					});
		} else {// 员工
			
			OrderRequset.queryNetWorkUserList(act, netWorkPageNo, netWorkPageSize,
					new HttpCompleteListener() {
						@Override
						public void onHttpComplete(int what, Object obj) {
							if (what == 1
									&& null != obj && SentCenterActivity.type != 2) {
								try {
									JSONObject jObjectaAll = (JSONObject) obj;

									JSONObject data = jObjectaAll
											.getJSONObject("data");
									JSONArray jArray = data
											.getJSONArray("list");

									String dealerTotal = data
											.getString("dealerTotal");
									tvDealerNum
											.setText("(" + dealerTotal + "人)");
									String networkTotal = data
											.getString("networkTotal");
									tvStaffNum
											.setText("(" + networkTotal + "人)");
									
									String orderTotalCount = data
											.getString("orderTotalCount");
									String refundTotalCount = data
											.getString("refundTotalCount");
									
									if (dealerList.size() == 0) {
										SentCenterListModel listItem = new SentCenterListModel();
										listItem.setTotalRefundSum(refundTotalCount);
										listItem.setTotalOrderSum(orderTotalCount);
										dealerList.add(listItem);
									}

									for (int i = 0; i < jArray.length(); i++) {

										SentCenterListModel listItem = new SentCenterListModel();

										JSONObject itemNode = (JSONObject) jArray
												.get(i);
										
										listItem.setRefundSum("售后单 " + itemNode.optString("refundCount") + "份");
										listItem.setOrderSum("订单量 " + itemNode.optString("orderCount") + "份");
										listItem.setUserName(itemNode.optString("userTrueName"));
										listItem.setUserId(itemNode.optString("userId"));
										
										dealerList.add(listItem);
									}
									
									dealerAdapter.notifyDataSetChanged();

								} catch (JSONException e) {
									e.printStackTrace();
									if (netWorkPageNo > 1) {
										netWorkPageNo--;
									}
								}
							} else if (SentCenterActivity.type != 2 && netWorkPageNo > 1) {
								netWorkPageNo--;
							}
						}
					});
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	/**
	 * Handles pull-up. doInBackground does no work, so the task only moves the page increment and
	 * the request into onPostExecute on the UI thread.
	 */
	private class GetDataTask2 extends
			AsyncTask<Void, Void, List<SentCenterListModel>> {

		@Override
		protected List<SentCenterListModel> doInBackground(Void... params) {

			return dealerList;
		}

		@Override
		protected void onPostExecute(List<SentCenterListModel> result) {
			if (type == 2) {
				// For example, dealerPageNo goes from 1 to 2, and the rows of page 2 are appended
				// after those already in the list.
				dealerPageNo++;
			} else {
				netWorkPageNo++;
			}
			
			initDealerList(type);
			dealerAdapter.notifyDataSetChanged();
			mPullToRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * Handles pull-down: resets the current tab to page 1 and rebuilds the list from scratch,
	 * including a new totals row.
	 */
	private class GetDataTask extends
			AsyncTask<Void, Void, List<SentCenterListModel>> {

		@Override
		protected List<SentCenterListModel> doInBackground(Void... params) {

			return dealerList;
		}

		@Override
		protected void onPostExecute(List<SentCenterListModel> result) {
			if (type == 2) {
				dealerPageNo = 1;
			} else {
				netWorkPageNo = 1;
			}
			// Clearing before the request makes the reply take the size() == 0 path and add the
			// totals row again.
			dealerList.clear();
			initDealerList(type);
			dealerAdapter.notifyDataSetChanged();
			mPullToRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

}
