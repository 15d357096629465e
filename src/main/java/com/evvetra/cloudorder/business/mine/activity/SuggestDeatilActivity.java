/*
 * Shows the user's submitted feedback as a paged list with pull-to-refresh and load-more. search
 * requests page pageNo of pageSize items and appends the parsed rows to list, which the adapter
 * displays directly. onRefresh clears list, resets the page to 1 and increments requestSeq, so
 * responses to earlier requests are dropped. The count passed in from the intent decides, only at
 * creation, whether the empty view or the list is shown.
 */
package com.evvetra.cloudorder.business.mine.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseActivity;
import com.evvetra.cloudorder.base.network.HttpCompleteListener;
import com.evvetra.cloudorder.base.widget.RefreshLayout;
import com.evvetra.cloudorder.business.mine.adapter.SuggestDetailAdapter;
import com.evvetra.cloudorder.business.mine.model.SuggestDetailModel;
import com.evvetra.cloudorder.business.mine.request.SuggestRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的反馈
 */
public class SuggestDeatilActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
	private Activity act;
	private RefreshLayout swipeRefreshLayout;
	private ListView listView;
	private SuggestDetailAdapter adapter;
	private List<SuggestDetailModel> list = new ArrayList<>();
	private static final int SUGGEST_REFRESH_COMPLETE   = 1;
	private static final int SUGGEST_LOADING_COMPLETE   = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggest_detail);
		act = this;
		((TextView)findViewById(R.id.title_txt)).setText("我的反馈");
		findViewById(R.id.layout_back).setOnClickListener(clickListener);

		// Defaults to 0 when the extra is absent, which shows the empty view.
		int totalCount = getIntent().getIntExtra("backTotal",0);
		swipeRefreshLayout = (RefreshLayout) findViewById(R.id.id_swipe_ly);
		if(totalCount == 0){
			findViewById(R.id.rl_noreact).setVisibility(View.VISIBLE);
			swipeRefreshLayout.setVisibility(View.GONE);
		}else{
			findViewById(R.id.rl_noreact).setVisibility(View.GONE);
			swipeRefreshLayout.setVisibility(View.VISIBLE);
		}
		listView = (ListView) findViewById(R.id.lv_list);
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
			@Override
			public void onLoad() {
				// The page is advanced before the request. search moves it back if the load fails.
				pageNo ++;
				search();
				// This message is sent as soon as the request starts, not when it completes, so
				// the loading indicator stops at once. The callback notifies the adapter again
				// once rows arrive.
				mHandler.sendEmptyMessage(SUGGEST_LOADING_COMPLETE);
			}
		});
		adapter = new SuggestDetailAdapter(act,list);
		listView.setAdapter(adapter);
		search();
	}

	/**
	 * 点击事件
	 */
	View.OnClickListener clickListener =new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				//返回
				case R.id.layout_back:
					act.finish();
					break;
			}
		}
	};

	/**
	 * Runs on the main thread, refreshing the adapter and stopping whichever indicator the message
	 * names.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case SUGGEST_REFRESH_COMPLETE:
				adapter.notifyDataSetChanged();
				swipeRefreshLayout.setRefreshing(false);
				break;
			case SUGGEST_LOADING_COMPLETE:
				adapter.notifyDataSetChanged();
				swipeRefreshLayout.setLoading(false);
				break;
			}
		}
	};

	int	pageNo		= 1;
	int	pageSize	= 10;
	/**
	 * Incremented on each refresh; responses from requests issued before it are ignored.
	 */
	private int requestSeq = 0;

	private void search(){
		// The current sequence is captured so the callback can tell whether a refresh has happened
		// since this request was made.
		final int seq = requestSeq;
		SuggestRequest.querySuggestionByPage(act, pageNo, pageSize, new HttpCompleteListener() {
			@Override
			public void onHttpComplete(int what, Object obj) {
				if (seq != requestSeq) {
					return;
				}
				boolean loaded = false;
				if (what == 1 && obj != null) {
					JSONObject json = (JSONObject) obj;
					int returnCode = json.optInt("returnCode");
					if (1 == returnCode) {
						loaded = true;
						try {
							JSONObject jsonObject = json.getJSONObject("data");
							if (jsonObject != null) {
								JSONArray array = jsonObject.getJSONArray("dataKey");
								for (int i = 0; i < array.length(); i++) {
									Object object = array.get(i);
									// Skips null entries, JSONObject.NULL and the literal string
									// "null" rather than casting them.
									if (object == null || JSONObject.NULL.equals(object) || "null".equals(object)) {
										continue;
									}
									JSONObject obj1 = (JSONObject) object;
									SuggestDetailModel model = new SuggestDetailModel();
									model.setLlPic1(obj1.optString("sImgId1"));
									model.setLlPic2(obj1.optString("sImgId2"));
									model.setLlPic3(obj1.optString("sImgId3"));
									model.setRecallContent(obj1.optString("sReplyContent"));
									model.setRecallTime(obj1.optString("sReplyTime"));
									model.setSuggestContent(obj1.optString("sSuggestionConten"));
									model.setSuggestTime(obj1.optString("sAddTime"));

									list.add(model);
								}
								adapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				// A failed load rolls the page back so the next load asks for the same page again.
				// Example: if page 3 fails, pageNo returns to 2. Page 1 is never decremented.
				if (!loaded && pageNo > 1) {
					pageNo--;
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		// The list is cleared and requestSeq is incremented before the new search, so a late
		// response from an older page cannot append stale rows.
		list.clear();
		pageNo = 1;
		requestSeq++;
		search();

		mHandler.sendEmptyMessage(SUGGEST_REFRESH_COMPLETE);
	}
}
