/*
 * Paged list of refunds or after-sales records, optionally limited to one order by an orderId
 * extra. Pull to refresh reloads from page 1, and scroll-to-load asks for the next page. Both go
 * through initRefund, which stamps each request so only the latest response changes the list. Rows
 * are stored as raw JSONObjects in a list shared with RefundListAdapter, and an empty result swaps
 * the list for a placeholder view.
 */
package com.evvetra.cloudorder.business.mall.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseActivity;
import com.evvetra.cloudorder.base.network.HttpCompleteListener;
import com.evvetra.cloudorder.base.widget.RefreshLayout;
import com.evvetra.cloudorder.business.mall.adapter.RefundListAdapter;
import com.evvetra.cloudorder.business.order.request.RefundRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 退款/售后列表页
 */
public class RefundListActivity extends BaseActivity {
	private Activity act;
	/**
	 * Null when the extra is absent; it is sent with every list query.
	 */
	private String orderId;

	private LinearLayout ll_default;
	
	private ListView lv_refund;

	/**
	 * The adapter holds this same list, so rows are changed in place and followed by
	 * notifyDataSetChanged rather than the list being replaced.
	 */
	private List<JSONObject> list=new ArrayList<JSONObject>();

	private RefundListAdapter adapter;

	/**
	 * Next page to request; it advances only when a response is applied.
	 */
	private int pageNo=1;

	/**
	 * Rows requested per page.
	 */
	private int pageSize=6;

	/**
	 * Number of the latest request; responses to earlier requests are ignored.
	 */
	private int requestSeq=0;

	private RefreshLayout rl_refund_fresh;

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_back:// 返回
				act.finish();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = this;
		setContentView(R.layout.activity_refund_list);
		Intent intent=getIntent();
		if(intent.hasExtra("orderId")){
			orderId=intent.getStringExtra("orderId");
		}
		initView();
		initRefund(true,false);
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		this.findViewById(R.id.layout_back).setOnClickListener(clickListener);
		((TextView) findViewById(R.id.title_txt)).setText("退款/售后");

		rl_refund_fresh = (RefreshLayout) findViewById(R.id.rl_refund_fresh);
		ll_default = (LinearLayout) findViewById(R.id.ll_default);

		rl_refund_fresh.setOnLoadListener(new RefreshLayout.OnLoadListener() {
			@Override
			public void onLoad() {
				initRefund(false,true);
			}
		});
		rl_refund_fresh
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						initRefund(true,false);
					}
				});

		lv_refund = (ListView) findViewById(R.id.lv_refund);

		adapter=new RefundListAdapter(act, list);
		lv_refund.setAdapter(adapter);
	}

	/**
	 * 退款/售后列表
	 */
	private void initRefund(boolean refresh,boolean loadmore){
		// A refresh resets to page 1; the old rows are replaced when the page 1 response arrives.
		if(refresh){
			pageNo=1;
		}
		// The page is captured so the callback knows whether it answers page 1, even if pageNo
		// changes meanwhile.
		final int page=pageNo;
		final int seq=++requestSeq;
		RefundRequest.queryDealerRefundListApp(act, pageNo, pageSize, orderId, new HttpCompleteListener() {
			
			@Override
			public void onHttpComplete(int what, Object obj) {
				// For example, two load-mores fired before any reply both ask for the same page,
				// and only the second reply is applied.
				if(seq!=requestSeq){
					return;
				}
				if(what==1){
					if(obj!=null){
						JSONObject json=(JSONObject) obj;
						if(json.optInt("returnCode")==1){
							JSONArray jarry=json.optJSONArray("data");
							if(jarry!=null){
								if(page==1){
									list.clear();
								}
								// pageNo advances even when the page is empty; with 6 rows per
								// page, full pages 1 and 2 and an empty page 3 give 12 rows and
								// pageNo 4.
								pageNo=page+1;
								for (int i = 0; i < jarry.length(); i++) {
									list.add(jarry.optJSONObject(i));
								}
								// The placeholder shows only when the whole list is empty after
								// applying the response; an empty later page keeps the rows
								// already loaded.
								if(list.size()<=0){
									ll_default.setVisibility(View.VISIBLE);
									rl_refund_fresh.setVisibility(View.GONE);
								}else{
									ll_default.setVisibility(View.GONE);
									rl_refund_fresh.setVisibility(View.VISIBLE);
								}
								adapter.notifyDataSetChanged();
							}
						}
					}
				}
			}
		});
		if (refresh) {
			rl_refund_fresh.setRefreshing(false);
		}
		if (loadmore) {
			rl_refund_fresh.setLoading(false);
		}
	}
}
