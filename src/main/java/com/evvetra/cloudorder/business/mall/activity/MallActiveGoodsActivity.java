/*
 * Shows the products of one marketing activity below a header with the activity's start time and
 * image. The activity JSON arrives in the "actJson" intent extra and supplies the title, the
 * header and the id sent to ActRequest.getActGoodsList. initActiveData pages through the products,
 * either refreshing or loading more, and advances pageNo after each good reply. A return-to-top
 * button appears once the list is scrolled past a threshold. Tapping a product that is in stock
 * opens MallGoodsInfoActivity.
 */
package com.evvetra.cloudorder.business.mall.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseActivity;
import com.evvetra.cloudorder.base.network.HttpCompleteListener;
import com.evvetra.cloudorder.base.widget.RefreshLayout;
import com.evvetra.cloudorder.base.widget.imageloader.ImageLoaderHelper;
import com.evvetra.cloudorder.business.mall.adapter.ActiveGoodsAdapter;
import com.evvetra.cloudorder.business.mall.request.ActRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名: MallActiveGoodsActivity
 * <p/>
 * 功能描述: 商城-营销活动（产品列表）
 */

public class MallActiveGoodsActivity extends BaseActivity {
    private Activity act;

    /**
     * Parsed from the intent in onCreate. setTitleTop, the header and every request read it, so it
     * must be set before any of them run.
     */
    private JSONObject actJson;

    private View headView;
    private ListView lvActiveGoods;
    private ActiveGoodsAdapter activeGoodsAdapter;

    private RefreshLayout swipeLayout;
    private int pageNo = 1;
    /**
     * Six products per page. A refresh fetches items 1–6 and sets pageNo to 2, so the next
     * load-more asks for items 7–12.
     */
    private int pageSize = 6;

    View.OnClickListener clicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_back:
                    act.finish();
                    break;
                case R.id.iv_returntop:
                    // Position 0 is the header view, so this scrolls to the very top of the list.
                    lvActiveGoods.setSelection(0);
                    break;
            }
        }
    };

    //  适配器点击
    View.OnClickListener adapterClicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                JSONObject json = (JSONObject) v.getTag(R.id._data);
                // Clicks from tv_buy are ignored here. Any other tagged view opens the details
                // screen, but only when goodsInventory is above 0, so a product with 0 in stock
                // does nothing.
                if (v.getId() != R.id.tv_buy) {
                    if (json.optInt("goodsInventory") > 0) { //查看详情
                        Intent intent = new Intent(act, MallGoodsInfoActivity.class);
                        intent.putExtra("goodsId", json.optString("goodsId"));
                        startActivity(intent);
                    }
                }
            } catch (Exception e) {
                // A failure while reading the tag or starting the screen is printed, and the tap
                // is dropped.
                e.printStackTrace();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        act = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_active_goods);
        if (getIntent() != null) {
            try {
                actJson = new JSONObject(getIntent().getStringExtra("actJson"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // setTitleTop runs after parsing because it takes the title from "discountname".
        setTitleTop();

        swipeLayout = (RefreshLayout) findViewById(R.id.swipe_container);
        lvActiveGoods = (ListView) findViewById(R.id.lv_active_goods);
        activeGoodsAdapter = new ActiveGoodsAdapter(act, adapterClicklistener);
        LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //头部
        headView = inflater.inflate(R.layout.view_active_goods_head, null);
        // The header is added before setAdapter, the order ListView requires on older Android
        // releases.
        lvActiveGoods.addHeaderView(headView);
        lvActiveGoods.setHeaderDividersEnabled(false);
        lvActiveGoods.setDividerHeight(0);

        lvActiveGoods.setAdapter(activeGoodsAdapter);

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
        swipeLayout.setOnScrollListener(new RefreshLayout.OnScrollListener() {
            @Override
            public void onScroll(int y) {
                // y is the scroll amount reported by RefreshLayout. Above 250 the return-top
                // button shows, so 300 shows it and 120 hides it.
                if (y > 250) {
                    findViewById(R.id.iv_returntop).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.iv_returntop).setVisibility(View.GONE);
                }

            }
        });

        ((TextView) headView.findViewById(R.id.tv_head_date)).setText(actJson.optString("starttime"));
        // The image id comes from "discountImgPath", and R.drawable.sale_default is passed as the
        // default drawable.
        ImageLoaderHelper.displayImage("http://203.0.113.10:8080/ImgBase/sys/DownFileServlet?id=" + actJson.optString("discountImgPath"), (ImageView) headView.findViewById(R.id.iv_head_image), ImageLoaderHelper.getRoundedImageOptions(0), R.drawable.sale_default);
        initActiveData(true, false);
    }

    private void setTitleTop() {
        findViewById(R.id.layout_back).setOnClickListener(clicklistener);
        findViewById(R.id.layout_other).setOnClickListener(clicklistener);
        ((TextView) findViewById(R.id.title_txt)).setText(actJson.optString("discountname"));
        findViewById(R.id.iv_returntop).setOnClickListener(clicklistener);
    }

    private void initActiveData(final boolean refresh, final boolean loadmore) {
        if (refresh) {
            pageNo = 1;
        }

        // The activity's "id" selects which products are returned. pageNo is 1 here after a
        // refresh.
        ActRequest.getActGoodsList(actJson.optString("id"), pageNo, pageSize, act, new HttpCompleteListener() {
            @Override
            public void onHttpComplete(int what, Object obj) {
                if (what == 1) {
                    try {

                        // Parsing failures inside this try are caught below, so the code that
                        // stops the spinners after it still runs.
                        JSONObject result = (JSONObject) obj;
                        if (result.optInt("returnCode") == 1) {
                            pageNo++;
                            if (refresh) {
                                activeGoodsAdapter.list.clear();
                            }

                            JSONArray goodsArr = result.optJSONObject("data").optJSONArray("dataKey");

                            for (int i = 0; i < goodsArr.length(); i++) {
                                activeGoodsAdapter.list.add(goodsArr.optJSONObject(i));
                            }
                            activeGoodsAdapter.notifyDataSetChanged();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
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
