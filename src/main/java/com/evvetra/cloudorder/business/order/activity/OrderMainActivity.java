/*
 * Acts as a hub screen that lists delivery and service categories with count badges. Each category
 * row opens SentActivity with a server page path, and the refund row opens RefundServiceActivity.
 * The counts come from two OrderRequset calls. These run in onCreate, again in every onResume, and
 * whenever the "com.evvetra.business.order.send.num.refresh" broadcast reaches the receiver that
 * is registered in onCreate and unregistered in onDestroy. Every path shares the same four query
 * parameters read from SPUtil.
 */
package com.evvetra.cloudorder.business.order.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseActivity;
import com.evvetra.cloudorder.base.Constants;
import com.evvetra.cloudorder.base.network.HttpCompleteListener;
import com.evvetra.cloudorder.base.util.SPUtil;
import com.evvetra.cloudorder.business.mine.activity.RefundServiceActivity;
import com.evvetra.cloudorder.business.order.request.OrderRequset;

import org.json.JSONObject;

public class OrderMainActivity extends BaseActivity {
	private Activity act;
	private LinearLayout ll_pifa,ll_refund;
	private RelativeLayout rl_send_service, rl_shop_service,
			rl_mend_service,rl_refund_service, rl_psend_service, rl_pmend_service;
	private TextView tv_send_service, tv_shop_service, tv_mend_service,
			tv_psend_service, tv_pmend_service,tv_refund_service;
	private MineReceive mineReceive;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_main_layout);
		act = this;

		// initView has to run before the requests are started, because their callbacks write into
		// the badge TextViews that it looks up.
		initView();
		mineReceive = new MineReceive();
		// The receiver is registered on this activity and must stay paired with the
		// unregisterReceiver call in onDestroy.
		act.registerReceiver(mineReceive, new IntentFilter(
				"com.evvetra.business.order.send.num.refresh"));
		// onResume also runs right after onCreate, so on first display both count queries are sent
		// twice.
		initSendTotal();
		queryFaultOrderCount();
	}

	private void initView() {
		findViewById(R.id.layout_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						act.finish();
					}
				});
		((TextView) findViewById(R.id.title_txt)).setText("配送单");

		rl_send_service = (RelativeLayout) findViewById(R.id.rl_send_service);
		rl_send_service.setOnClickListener(clickListener);
		rl_shop_service = (RelativeLayout) findViewById(R.id.rl_shop_service);
		rl_shop_service.setOnClickListener(clickListener);
		rl_mend_service = (RelativeLayout) findViewById(R.id.rl_mend_service);
		rl_mend_service.setOnClickListener(clickListener);
		rl_psend_service = (RelativeLayout) findViewById(R.id.rl_psend_service);
		rl_psend_service.setOnClickListener(clickListener);
		rl_pmend_service = (RelativeLayout) findViewById(R.id.rl_pmend_service);
		rl_pmend_service.setOnClickListener(clickListener);
		ll_pifa=(LinearLayout) findViewById(R.id.ll_pifa);
		ll_refund=(LinearLayout) findViewById(R.id.ll_refund);
		rl_refund_service=(RelativeLayout) findViewById(R.id.rl_refund_service);
		rl_refund_service.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent requestTask = new Intent(act, RefundServiceActivity.class);
				// This builds the same query as the shared listener below, but the page is fixed
				// and the target is RefundServiceActivity.
				StringBuffer buffer = new StringBuffer("http://203.0.113.10:8080/");
				buffer.append("app/fault/fault.list.app.jsp");
				buffer.append("?userid=" + SPUtil.getString(Constants.SP_LOGIN_USERID));
				buffer.append("&dealerid=" + SPUtil.getString(Constants.SP_DEALER_DID));
				buffer.append("&dealerlvl=" + SPUtil.getString(Constants.SP_DEALER_LEVEL));
				buffer.append("&dlTopDealerStatus=" + SPUtil.getString(Constants.SP_DEALER_TOP));
				requestTask.putExtra("path",buffer.toString());
				startActivity(requestTask);
			}
		});
		tv_send_service = (TextView) findViewById(R.id.tv_send_service);
		tv_shop_service = (TextView) findViewById(R.id.tv_shop_service);
		tv_mend_service = (TextView) findViewById(R.id.tv_mend_service);
		tv_pmend_service = (TextView) findViewById(R.id.tv_pmend_service);
		tv_psend_service = (TextView) findViewById(R.id.tv_psend_service);
		tv_refund_service=(TextView) findViewById(R.id.tv_refund_service);
		// Only the exact string "1" shows the ll_pifa and ll_refund sections; any other stored
		// value, including none, hides both.
		if ("1".equals(SPUtil.getString(Constants.SP_DEALER_TOP))) {
			ll_pifa.setVisibility(View.VISIBLE);
			ll_refund.setVisibility(View.VISIBLE);
		}else{
			ll_pifa.setVisibility(View.GONE);
			ll_refund.setVisibility(View.GONE);
		}
	};
	
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The path is the host, then a page picked by the row id and SP_USER_TYPE, then the
			// common query. For example, user type 3 tapping rl_send_service produces
			// "…/app/delivery/delivery.c.ps.psy.jsp?userid=…&dealerid=…&dealerlvl=…&dlTopDealerStatus=…".
			Intent requestTask = new Intent(act, SentActivity.class);
			StringBuffer buffer = new StringBuffer("http://203.0.113.10:8080/");
			switch (v.getId()) {
			case R.id.rl_shop_service:
				// User types 1 and 2 share the jxs pages, while type 3 gets the psy page for this
				// row.
				if (SPUtil.getInt(Constants.SP_USER_TYPE, 0) == 1
						|| SPUtil.getInt(Constants.SP_USER_TYPE, 0) == 2) {
					buffer.append("app/delivery/delivery.c.dd.jxs.jsp");
				} else if (SPUtil.getInt(Constants.SP_USER_TYPE, 0) == 3) {
					buffer.append("app/delivery/delivery.c.dd.psy.jsp");
				}
				break;
			case R.id.rl_send_service:
				if (SPUtil.getInt(Constants.SP_USER_TYPE, 0) == 1
						|| SPUtil.getInt(Constants.SP_USER_TYPE, 0) == 2) {
					buffer.append("app/delivery/delivery.c.ps.jxs.jsp");
				} else if (SPUtil.getInt(Constants.SP_USER_TYPE, 0) == 3) {
					buffer.append("app/delivery/delivery.c.ps.psy.jsp");
				}
				break;
			// The two mend rows have a page only for user types 1 and 2.
			case R.id.rl_mend_service:
				if (SPUtil.getInt(Constants.SP_USER_TYPE, 0) == 1
						|| SPUtil.getInt(Constants.SP_USER_TYPE, 0) == 2) {
					buffer.append("app/delivery/delivery.c.sh.jxs.jsp");
				}
				break;
			case R.id.rl_pmend_service:
				if (SPUtil.getInt(Constants.SP_USER_TYPE, 0) == 1
						|| SPUtil.getInt(Constants.SP_USER_TYPE, 0) == 2) {
					buffer.append("app/delivery/delivery.b.sh.jxs.jsp");
				}
				break;
			case R.id.rl_psend_service:
				if (SPUtil.getInt(Constants.SP_USER_TYPE, 0) == 1
						|| SPUtil.getInt(Constants.SP_USER_TYPE, 0) == 2) {
					buffer.append("app/delivery/delivery.b.ps.jxs.jsp");
				} else if (SPUtil.getInt(Constants.SP_USER_TYPE, 0) == 3) {
					buffer.append("app/delivery/delivery.b.ps.psy.jsp");
				}
				break;
			default:
				break;
			}
			// The common parameters are appended after the switch, so every row sends the same
			// user, dealer, level and top-dealer values.
			buffer.append("?userid=" + SPUtil.getString(Constants.SP_LOGIN_USERID));
			buffer.append("&dealerid=" + SPUtil.getString(Constants.SP_DEALER_DID));
			buffer.append("&dealerlvl=" + SPUtil.getString(Constants.SP_DEALER_LEVEL));
			 buffer.append("&dlTopDealerStatus=" + SPUtil.getString(Constants.SP_DEALER_TOP));
			requestTask.putExtra("path",buffer.toString());
			startActivity(requestTask);
		}
	};

	private void initSendTotal() {
		OrderRequset.queryDistributeTotalNumByCategory(act,
				new HttpCompleteListener() {

					@Override
					public void onHttpComplete(int what, Object obj) {
						// A callback code of 1 together with a non-null result counts as a reply,
						// and the fields are read only when returnCode is also 1.
						if (what == 1 && obj != null) {
							JSONObject reslut = (JSONObject) obj;
							if (reslut.optInt("returnCode") == 1) {
								JSONObject data = reslut.optJSONObject("data");
								// Each badge shows the count text only when it is positive. Zero,
								// a missing key, or text that cannot be read as a number all fall
								// back to 0 and hide the badge.
								if (data.optInt("c_daodian", 0) > 0) {
									tv_shop_service.setText(data.optString("c_daodian"));
									tv_shop_service.setVisibility(View.VISIBLE);
								} else {
									tv_shop_service.setVisibility(View.GONE);
								}
								if (data.optInt("c_peisong", 0) > 0) {
									tv_send_service.setText(data.optString("c_peisong"));
									tv_send_service.setVisibility(View.VISIBLE);
								} else {
									tv_send_service.setVisibility(View.GONE);
								}
								if (data.optInt("c_shouhou", 0) > 0) {
									tv_mend_service.setText(data.optString("c_shouhou"));
									tv_mend_service.setVisibility(View.VISIBLE);
								} else {
									tv_mend_service.setVisibility(View.GONE);
								}
								if (data.optInt("b_shouhou", 0) > 0) {
									tv_pmend_service.setText(data.optString("b_shouhou"));
									tv_pmend_service.setVisibility(View.VISIBLE);
								} else {
									tv_pmend_service.setVisibility(View.GONE);
								}
								if (data.optInt("b_peisong", 0) > 0) {
									tv_psend_service.setText(data.optString("b_peisong"));
									tv_psend_service.setVisibility(View.VISIBLE);
								} else {
									tv_psend_service.setVisibility(View.GONE);
								}
							}

						}
					}
				});
	}
	public void queryFaultOrderCount(){
		OrderRequset.queryFaultOrderCount(act, new HttpCompleteListener() {
			
			@Override
			public void onHttpComplete(int what, Object obj) {
				// Unlike initSendTotal, this callback does not check the what code, only that the
				// result is present.
				if (obj!=null) {
					JSONObject result=(JSONObject)obj;
					if (result.optInt("returnCode", 0)==1) {
						JSONObject data=result.optJSONObject("data");
						// The waitService count follows the same show-if-positive rule as the
						// delivery badges.
						if (data.optInt("waitService", 0)>0) {
							tv_refund_service.setVisibility(View.VISIBLE);
							tv_refund_service.setText(data.optString("waitService"));
						}else{
							tv_refund_service.setVisibility(View.GONE);
						}
						
					}
				}
				
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The counts are refreshed every time the screen comes back into view, for example after
		// returning from SentActivity.
		initSendTotal();
		queryFaultOrderCount();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering here balances the registration made in onCreate.
		act.unregisterReceiver(mineReceive);
	}
	/**
	 * The class is non-static so it can call this activity's refresh methods directly.
	 */
	public class MineReceive extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {
			// Checking the action keeps the refresh limited to the one action named in the
			// IntentFilter.
			if ("com.evvetra.business.order.send.num.refresh".equals(intent
					.getAction())) {
				initSendTotal();
				queryFaultOrderCount();
			}
		}
	}
}
