/*
 * Shows the dealer's receiving addresses in a pull-to-refresh list, fetched by initAddressData
 * through AddressRequest and kept in the adapter's list. Row views either mark an address as
 * default on the server or open AddressEditActivity, and the add button opens the same editor with
 * an empty JSON object. Every editor launch uses REQ_CODE_ADDRESS_UPDATE, and an OK result
 * triggers a full reload, as does a successful default change. When started with the "forselect"
 * extra set to true, tapping a row hands that row's JSON back to the caller and closes the screen.
 */
package com.evvetra.cloudorder.business.mall.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseActivity;
import com.evvetra.cloudorder.base.network.HttpCompleteListener;
import com.evvetra.cloudorder.base.util.ToastUtil;
import com.evvetra.cloudorder.base.widget.RefreshLayout;
import com.evvetra.cloudorder.business.mall.adapter.AddressAdapter;
import com.evvetra.cloudorder.business.mall.request.AddressRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收货地址界面
 */
public class AddressActivity extends BaseActivity {
	/**
	 * Request code shared by the add and edit launches, so onActivityResult reloads only when one
	 * of those editor screens returns.
	 */
	private static final int REQ_CODE_ADDRESS_UPDATE = 100;

	private Activity act;
	private RefreshLayout swipeLayout;
	private ListView lvAddr;
	
	/**
	 * Read from the "forselect" intent extra; it stays false when the extra is absent, and then
	 * row taps do nothing.
	 */
	boolean forselect = false;
	
	private AddressAdapter addressAdapter;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        act = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_address);
        if (getIntent() != null) {
            forselect = getIntent().getBooleanExtra("forselect", false);
        }

        setTitleTop();
        swipeLayout = (RefreshLayout) findViewById(R.id.swipe_container);

        lvAddr = (ListView) findViewById(R.id.lv_addr);
        lvAddr.setDividerHeight(0);
        
        // The adapter receives itemViewClicklistener for the default and edit views inside each
        // row, while whole-row taps go to onItemClickListener.
        addressAdapter = new AddressAdapter(act, itemViewClicklistener);
        lvAddr.setAdapter(addressAdapter);
        lvAddr.setOnItemClickListener(onItemClickListener);

        // 设置刷新监听器
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initAddressData(true, false);
            }
        });

        // 设置加载更多监听器
        swipeLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
            	// Load-more has no further page to fetch here, so it only clears the loading
            	// indicator straight away.
            	swipeLayout.setLoading(false);
            }
        });

        // First load runs with refresh true, so the list is cleared and the refresh indicator is
        // reset once the request completes.
        initAddressData(true, false);
	}
	
	private void setTitleTop() {
        findViewById(R.id.layout_back).setOnClickListener(clicklistener);
        findViewById(R.id.layout_other).setOnClickListener(clicklistener);
        ((TextView) findViewById(R.id.title_txt)).setText("收货地址");
        findViewById(R.id.btn_add).setOnClickListener(clicklistener);
	}
	
	View.OnClickListener clicklistener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_back:
                    act.finish();
                    break;
                case R.id.btn_add:
                	Intent intent = new Intent(act, AddressEditActivity.class);
        			intent.putExtra("addressinfo", new JSONObject().toString());
        			// The editor saves a new address as default only when this count is 0; a null
        			// list is sent as 0.
        			intent.putExtra("addressCount", (addressAdapter.list != null ? addressAdapter.list.size() : 0));
        			startActivityForResult(intent, REQ_CODE_ADDRESS_UPDATE);
                    break;
            }
        }
    };
    
    View.OnClickListener itemViewClicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The address JSON is read from the clicked view's R.id._data tag, and the same object
			// is sent to the editor on edit.
			JSONObject json = (JSONObject) v.getTag(R.id._data);
			switch(v.getId()) {
				case R.id.layout_default:
					// Skips the request when dIsDefault is already 2, the value sent below to make
					// an address default.
					if(json.optInt("dIsDefault", 0) != 2){
		        		AddressRequest.updateDealerReceiverAddress(json.optString("dOrderReceiverId"), "", "", "", "", "", "", "", "", "2", act, new HttpCompleteListener() {
							@Override
							public void onHttpComplete(int what, Object obj) {
								if (what == 1) {
		                            try {
		                            	JSONObject result = (JSONObject) obj;
										if (result.optInt("returnCode") == 1) {
											ToastUtil.showMessage(act, "设置成功");
											// A full reload also refreshes the row that was
											// default before, whose flag the server changes.
											initAddressData(true, false);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						});
		        	}
					break;
				case R.id.layout_edit:
					Intent intent = new Intent(act, AddressEditActivity.class);
        			intent.putExtra("addressinfo", json.toString());
        			intent.putExtra("addressCount", (addressAdapter.list != null ? addressAdapter.list.size() : 0));
        			startActivityForResult(intent, REQ_CODE_ADDRESS_UPDATE);
					break;
			}
		}
	};
	
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> av, View v, int postion, long id) {
            try {
            	JSONObject json = (JSONObject)(v.getTag(R.id._data));
            	// Outside selection mode a whole-row tap is ignored.
            	if(forselect){
            		Intent intent = new Intent(act, AddressEditActivity.class);
    				intent.putExtra("addressinfo",json.toString());
    				// The intent only carries the chosen address JSON back to the caller under
    				// "addressinfo".
    				act.setResult(Activity.RESULT_OK, intent);
    				act.finish();
            	}
            } catch (Exception e) {
                e.printStackTrace();
            }
        };
    };
    
    
	/** 获取默认地址列表 */
	private void initAddressData(final boolean refresh, final boolean loadmore) {
		// On returnCode 1 the "data" array replaces the list when refresh is true or is appended
		// otherwise. The refresh and loading indicators are cleared after every response,
		// including failed requests (what other than 1) and parse exceptions, which are caught
		// first.
		AddressRequest.queryDealerReceiverAddress("", "", act, new HttpCompleteListener() {
			@Override
			public void onHttpComplete(int what, Object obj) {
				if(what == 1) {
                    try {
                    	JSONObject result = (JSONObject) obj;
						if (result.optInt("returnCode") == 1) {
							JSONArray jsonArr = result.optJSONArray("data");
							if(refresh){
								addressAdapter.list.clear();
			            	}
							for (int i = 0; i < jsonArr.length(); i++) {
								addressAdapter.list.add(jsonArr.optJSONObject(i));
							}
							addressAdapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
                }
                if(refresh){
                	swipeLayout.setRefreshing(false);
                }
                if(loadmore){
                	swipeLayout.setLoading(false);
                }
            }
        });
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Editor exits without an OK result, such as the back button, leave the list unchanged.
        if (requestCode == REQ_CODE_ADDRESS_UPDATE && resultCode == RESULT_OK) {
        	initAddressData(true, false);
        }
	}
    
	
	
}
