/*
 * Lists marketing activities page by page, with pull-to-refresh and load-more. The first load and
 * both gestures call initActiveData, which requests page pageNo of pageSize items through
 * ActRequest. A good reply advances pageNo, replaces or extends the adapter's list, and toggles
 * the empty view. Tapping a row opens MallActiveGoodsActivity with that row's activity JSON as a
 * string extra.
 */
package com.evvetra.cloudorder.business.mall.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseActivity;
import com.evvetra.cloudorder.base.network.HttpCompleteListener;
import com.evvetra.cloudorder.base.widget.RefreshLayout;
import com.evvetra.cloudorder.business.mall.adapter.ActiveAdapter;
import com.evvetra.cloudorder.business.mall.request.ActRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类名: MallActiveActivity
 * <p/>
 * 功能描述: 商城-营销活动
 */

public class MallActiveActivity extends BaseActivity {
    private Activity act;

    private RelativeLayout layout_empty;
    private ListView lvActive;
    private ActiveAdapter activeAdapter;

    private RefreshLayout swipeLayout;
    /**
     * Next page to request. It is 1-based, is reset by a refresh, and advances only after a
     * successful reply.
     */
    private int pageNo = 1;
    /**
     * Items per page. With 5, a refresh loads items 1–5 and leaves pageNo at 2, so the next
     * load-more asks for items 6–10.
     */
    private int pageSize = 5;

    View.OnClickListener clicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_back:
                    act.finish();
                    break;
                case R.id.layout_other:
                    break;
            }
        }
    };

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // ActiveAdapter tags each row with its activity under R.id._data.
            JSONObject json = (JSONObject) view.getTag(R.id._data);
            Intent intent = new Intent(act, MallActiveGoodsActivity.class);
            // The JSON is passed as text, and MallActiveGoodsActivity parses it back from the
            // "actJson" extra.
            intent.putExtra("actJson", json.toString());
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        act = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_active);
        setTitleTop();

        swipeLayout = (RefreshLayout) findViewById(R.id.swipe_container);
        lvActive = (ListView) findViewById(R.id.lv_active);
        lvActive.setDividerHeight(0);
        activeAdapter = new ActiveAdapter(act);
        lvActive.setAdapter(activeAdapter);
        lvActive.setOnItemClickListener(itemClickListener);

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initActiveData(true, false);
            }
        });
        swipeLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                initActiveData(false, true);
            }
        });

        initActiveData(true, false);
    }

    private void setTitleTop() {
        findViewById(R.id.layout_back).setOnClickListener(clicklistener);
        findViewById(R.id.layout_other).setOnClickListener(clicklistener);
        ((TextView) findViewById(R.id.title_txt)).setText("营销活动");
        // layout_empty is looked up here, so setTitleTop must run before any reply reaches the
        // callback that toggles it.
        layout_empty = (RelativeLayout) findViewById(R.id.layout_empty);
    }

    /**
     * With refresh set, paging restarts at page 1 and the list is replaced; with loadmore set, the
     * next page is appended. Each flag also tells the callback which spinner to stop.
     */
    private void initActiveData(final boolean refresh, final boolean loadmore) {
        if (refresh) {
            pageNo = 1;
        }

        ActRequest.getActList(pageNo, pageSize, act, new HttpCompleteListener() {
            @Override
            public void onHttpComplete(int what, Object obj) {
                if (what == 1 && obj != null && ((JSONObject) obj).optInt("returnCode") == 1) {
                    // pageNo advances only on success, so a failed load-more asks for the same
                    // page again next time.
                    pageNo++;
                    if (refresh) {
                        // The list is cleared only when the reply arrives, so old rows stay on
                        // screen during a refresh and remain if the refresh fails.
                        activeAdapter.list.clear();
                    }
                    JSONObject data = ((JSONObject) obj).optJSONObject("data");
                    // A missing "data" object or "dataKey" array adds no rows, but pageNo has
                    // still advanced.
                    JSONArray arr = data == null ? null : data.optJSONArray("dataKey");
                    for (int i = 0; arr != null && i < arr.length(); i++) {
                        activeAdapter.list.add(arr.optJSONObject(i));
                    }
                    activeAdapter.notifyDataSetChanged();
                    layout_empty.setVisibility(activeAdapter.list.size() == 0 ? View.VISIBLE : View.GONE);
                }
                // Spinners stop whatever the outcome, so a failed request does not leave the
                // indicator running.
                if (refresh) {
                    swipeLayout.setRefreshing(false);
                }
                if (loadmore) {
                    swipeLayout.setLoading(false);
                }
            }
        });
    }

}
