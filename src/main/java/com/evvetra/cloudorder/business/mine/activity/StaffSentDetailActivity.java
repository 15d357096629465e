/*
 * Shows a paged, pull-to-refresh list of delivery records for one user, split into two tabs: order
 * deliveries and after-sales deliveries. Opening a tab, pulling down, or pulling up calls
 * initView, which asks the server for one page and appends the parsed rows to the shared list
 * behind the adapter. The type, dealerPageNo and listGeneration fields hold the current tab, page
 * and request batch, and every request and response reads them. A one-second handler loop moves
 * each row's server time forward and redraws the list, and it runs until onDestroy.
 */
package com.evvetra.cloudorder.business.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseActivity;
import com.evvetra.cloudorder.base.Constants;
import com.evvetra.cloudorder.base.network.HttpCompleteListener;
import com.evvetra.cloudorder.base.refreshUtil.JingDongHeaderLayout;
import com.evvetra.cloudorder.base.util.DateUtil;
import com.evvetra.cloudorder.base.util.SPUtil;
import com.evvetra.cloudorder.business.mine.adapter.StaffSentListAdapter;
import com.evvetra.cloudorder.business.mine.model.StaffSentListModel;
import com.evvetra.cloudorder.business.order.activity.OrderDetailActivity;
import com.evvetra.cloudorder.business.order.request.OrderRequset;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaffSentDetailActivity extends BaseActivity {
	private Activity act;
	/**
	 * These fields belong to this instance and are assigned in onCreate.
	 */
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private TextView tvStaffNum;
	private TextView tvDealerNum;
	private List<StaffSentListModel> list;
	private StaffSentListAdapter adapter;
	private String userId;
	private String userType="2";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sent_center);
		act = this;
		// Each new screen starts on the first tab.
		type = "1";

		((TextView) findViewById(R.id.netStaff)).setText("订单配送");
		((TextView) findViewById(R.id.netDealer)).setText("售后单配送");
		((TextView) findViewById(R.id.title_txt)).setText("配送明细");
		tvStaffNum = (TextView) findViewById(R.id.tv_staff_num);
		tvStaffNum.setText("0份");
		tvDealerNum = (TextView) findViewById(R.id.tv_dealer_num);
		tvDealerNum.setText("0份");
		findViewById(R.id.layout_back).setOnClickListener(clickListener);
		findViewById(R.id.layout_dealer).setOnClickListener(clickListener);
		findViewById(R.id.layout_staff).setOnClickListener(clickListener);

		findViewById(R.id.button_line_left).setVisibility(View.VISIBLE);
		
		
		Intent intent =getIntent();
		userId = intent.getStringExtra("userId");
		// A missing extra means the screen shows the logged-in user's own records.
		if(userId==null){
			userId=SPUtil.getString(Constants.SP_LOGIN_USERID);
		}
		userType = intent.getStringExtra("userType");
		
		
		// 初始化下拉
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		mPullToRefreshListView.setHeaderLayout(new JingDongHeaderLayout(this));
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH); // 支持下拉，也支持上拉刷新
		mListView = mPullToRefreshListView.getRefreshableView();
		// 下拉事件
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
		// The list must exist before the first request, because the response callback appends
		// straight into it.
		list = new ArrayList<StaffSentListModel>();
		initView(dealerPageNo, dealerPageSize);
		adapter = new StaffSentListAdapter(act, list,
				new StaffSentListAdapter.Refresh() {

					@Override
					public void refresh(String dId,String orderType) {
						// Tapping a row opens that delivery's detail, passing the row's id and the
						// tab type it was loaded under.
						Intent i = new Intent(act, OrderDetailActivity.class);
						i.putExtra("dId", dId);
						i.putExtra("orderType", orderType);
						startActivity(i);
					}
				});

		mListView.setAdapter(adapter);
		// 启动定时器
		myHandler.postDelayed(runnable, 1000);
	}

	/**
	 * strPage is 1-based. Page 1 starts a new batch, so any response still in flight from an
	 * earlier tab or refresh is dropped when it arrives.
	 */
	private void initView(int strPage, int limit) {
		if (strPage == 1) {
			listGeneration++;
		}
		// Each request keeps the batch number it was sent in. A response is used only while that
		// number is still current.
		final int generation = listGeneration;

		OrderRequset.getAistributeListByNetWorkUserId(act, strPage, limit, type, userId,userType,
				new HttpCompleteListener() {
					@Override
					public void onHttpComplete(int what, Object obj) {
						try {
							// Only what == 1 with returnCode 1 changes the list. Any other
							// response leaves it as it was.
							// A failed page is asked for again by the next pull-up.
							if (generation == listGeneration && strPage > 1
									&& (what != 1 || obj == null || ((JSONObject) obj).optInt("returnCode") != 1)) {
								// The page number is rolled back, so the next pull-up asks for the
								// same page again. For example, if page 3 fails, dealerPageNo goes
								// from 3 to 2, and the next pull-up requests 3 again.
								dealerPageNo--;
							}
							if (what == 1 && obj != null && generation == listGeneration) {
								if (((JSONObject) obj).getInt("returnCode") == 1) {
									JSONObject result = ((JSONObject) obj).getJSONObject("data");
									String nowTime = result.optString("nowTime");
									
									// The tab headers show server totals, for example "(5)份", not
									// the number of rows loaded so far.
									tvStaffNum.setText("("+result.optString("orderTotalCount")+")份");
									tvDealerNum.setText("("+result.optString("refundTotalCount")+")份");
									JSONArray array = result.getJSONArray("list");

									for (int i = 0; i < array.length(); i++) {
										JSONObject dto = array.getJSONObject(i);
										StaffSentListModel model = new StaffSentListModel();
										model.setdStatus(dto.optString("dStatus"));
										model.setLimitTime(dto.optString("dOverTime"));
										model.setOrderId(dto.optString("dOrderOutId"));
										// Every row in this response gets the same server time,
										// which the timer then advances locally.
										model.setScTime(nowTime);
										model.setStartTime(dto.optString("dAcceptTime"));
										model.setOrderType(""+type);
										model.setEndTime(dto.optString("dDistributeFinishTime"));
										// Unlike the optString reads, a missing dId throws. The
										// catch then drops the rest of the page and skips
										// notifyDataSetChanged, but rows already added stay in the
										// list.
										model.setDid(dto.getString("dId"));
										model.setDealerLimitTime(dto.optString("dOverTimeUser"));
										list.add(model);
									}
									adapter.notifyDataSetChanged();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_back:
				act.finish();
				break;
			// Switching tabs resets to page 1 and empties the list. The notify below shows the
			// empty list until the new page arrives.
			case R.id.layout_staff:
				type = "1";
				dealerPageNo = 1;
				findViewById(R.id.button_line_left).setVisibility(View.VISIBLE);
				findViewById(R.id.button_line_right).setVisibility(View.INVISIBLE);
				list.clear();
				initView(dealerPageNo, dealerPageSize);
				adapter.notifyDataSetChanged();
				break;
			case R.id.layout_dealer:
				type = "2";
				dealerPageNo = 1;
				findViewById(R.id.button_line_left).setVisibility(View.INVISIBLE);
				findViewById(R.id.button_line_right).setVisibility(View.VISIBLE);
				list.clear();
				initView(dealerPageNo, dealerPageSize);
				adapter.notifyDataSetChanged();

				break;
			default:
				break;
			}
		}
	};

	/**
	 * The current tab, "1" or "2". It is sent with every request and copied onto each parsed row.
	 */
	private String type = "1";
	private int listGeneration = 0;
	/**
	 * A single page counter shared by both tabs. Every tab switch and pull-down resets it to 1.
	 */
	private int dealerPageNo = 1;
	private int dealerPageSize = 10;

	/**
	 * The background step does no work. onPostExecute runs on the UI thread, resets paging and
	 * reloads page 1. onRefreshComplete closes the header at once, without waiting for the server.
	 */
	private class GetDataTask extends
			AsyncTask<Void, Void, List<StaffSentListModel>> {
		@Override
		protected List<StaffSentListModel> doInBackground(Void... params) {
			return list;
		}

		@Override
		protected void onPostExecute(List<StaffSentListModel> result) {
			dealerPageNo = 1;
			list.clear();
			initView(dealerPageNo, dealerPageSize);
			adapter.notifyDataSetChanged();
			mPullToRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	private class GetDataTask2 extends
			AsyncTask<Void, Void, List<StaffSentListModel>> {

		@Override
		protected List<StaffSentListModel> doInBackground(Void... params) {
			return list;
		}

		@Override
		protected void onPostExecute(List<StaffSentListModel> result) {
			// The counter moves forward before the request goes out. initView moves it back if the
			// page fails.
			dealerPageNo = dealerPageNo + 1;
			initView(dealerPageNo, dealerPageSize);
			adapter.notifyDataSetChanged();
			mPullToRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	final Handler myHandler = new Handler();

	Runnable runnable = new Runnable() {
		@Override
		public void run() {

			// Each row's time is parsed as "yyyy-MM-dd HH:mm:ss" and pushed forward one second.
			// For example, 10:00:59 becomes 10:01:00, so rows can show live elapsed or remaining
			// time between server refreshes.
			for (StaffSentListModel model : list) {
				Date date = DateUtil
						.strToDate(model.getScTime(), "yyyy-MM-dd HH:mm:ss");
				model.setScTime(DateUtil.dateToStr(new Date(date.getTime()
						+ 1000), "yyyy-MM-dd HH:mm:ss"));
			}
			adapter.notifyDataSetChanged(); // 定时调用adapter刷新列表

			// The runnable schedules itself again, so it runs once a second until onDestroy
			// removes it.
			myHandler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 关闭定时器
		myHandler.removeCallbacks(runnable);
	}
}
