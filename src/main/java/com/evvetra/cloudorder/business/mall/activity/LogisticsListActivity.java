/*
 * Shows the outbound and shipping records of one order in a list. onCreate reads the order id from
 * the launching intent and builds the list view with an adapter backed by the shared list field.
 * It then asks OrderRequset for the records, and the callback fills that same list and tells the
 * adapter to redraw. The back control closes the screen.
 */
package com.evvetra.cloudorder.business.mall.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseActivity;
import com.evvetra.cloudorder.base.network.HttpCompleteListener;
import com.evvetra.cloudorder.business.mall.adapter.LogisticsListListAdapter;
import com.evvetra.cloudorder.business.order.request.OrderRequset;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类名: LogisticsListActivity
 * <p/>
 * 功能描述: 出库/发货记录
 */

public class LogisticsListActivity extends BaseActivity {

    private Activity act;
    private ListView lv_sent_list;
    private LogisticsListListAdapter adapter;
    /**
     * Backing store shared with the adapter. The request callback appends into it, so the adapter
     * sees the new rows without being handed a new list.
     */
    private List<JSONObject> list = new ArrayList<JSONObject>();
    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = this;
        setContentView(R.layout.activity_logistics_list);

        orderId = getIntent().getStringExtra("orderId");
        // initView must run before the request so that the adapter exists by the time the callback
        // calls notifyDataSetChanged on it.
        initView();
        initSentList();
    }

    private void initSentList() {
        OrderRequset.outAndSendRecord(act, orderId, new HttpCompleteListener() {
            @Override
            public void onHttpComplete(int what, Object obj) {
                // Only a reply with what == 1, a body and returnCode 1 is handled. Any other reply
                // leaves both views as the layout set them.
                if (what == 1 && obj != null) {
                    JSONObject result = (JSONObject) obj;
                    if (result.optInt("returnCode") == 1) {
                        JSONArray sentlist = result.optJSONArray("data");
                        if (sentlist != null) {
                            // An empty array swaps the list for the ll_no_record placeholder. A
                            // missing "data" array changes neither view.
                            if (sentlist.length() > 0) {
                                findViewById(R.id.lv_sent_list).setVisibility(View.VISIBLE);
                                findViewById(R.id.ll_no_record).setVisibility(View.GONE);
                                // Rows are appended, not replaced. The request runs once per
                                // screen, so the list starts empty here.
                                for (int i = 0; i < sentlist.length(); i++) {
                                    list.add(sentlist.optJSONObject(i));
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                findViewById(R.id.lv_sent_list).setVisibility(View.GONE);
                                findViewById(R.id.ll_no_record).setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        });

    }

    private void initView() {
        ((TextView) findViewById(R.id.title_txt)).setText("出库/发货记录");
        findViewById(R.id.layout_back).setOnClickListener(clickListener);
        lv_sent_list = (ListView) findViewById(R.id.lv_sent_list);
        adapter = new LogisticsListListAdapter(list, act);
        lv_sent_list.setAdapter(adapter);
    }


    /**
     * 点击监听
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_back:
                    act.finish();
                    break;
            }
        }
    };

}
