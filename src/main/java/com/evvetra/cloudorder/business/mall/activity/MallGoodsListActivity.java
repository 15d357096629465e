/*
 * Shows a paged, pull-to-refresh list of mall goods narrowed by a search keyword, a tag, a sort
 * order and the drawer filters. Launch extras seed the keyword, the tag and the class filter.
 * Every query then goes through searchGoodsData, which reads the drawer's current filter map from
 * FilterFragment, sends the request through MallRequest, and replaces or appends rows in the list
 * shared with GoodsListAdapter. Refresh, load-more, sort changes and new keyword intents all
 * funnel into that one method, and pageNo is the paging cursor they share.
 */
package com.evvetra.cloudorder.business.mall.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseActivity;
import com.evvetra.cloudorder.base.network.HttpCompleteListener;
import com.evvetra.cloudorder.base.util.StringUtil;
import com.evvetra.cloudorder.base.widget.RefreshLayout;
import com.evvetra.cloudorder.business.mall.adapter.GoodsListAdapter;
import com.evvetra.cloudorder.business.mall.fragment.FilterFragment;
import com.evvetra.cloudorder.business.mall.request.MallRequest;
import com.evvetra.cloudorder.business.mall.view.CursorLinearLayout;
import com.evvetra.cloudorder.business.mall.view.FilterLinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商城子模块：商品列表
 */
public class MallGoodsListActivity extends BaseActivity{

    private ListView lvGoods;
    private GoodsListAdapter goodsListAdapter;
    private RefreshLayout swipeLayout;              //刷新
    private Activity act;
    /**
     * Static pointer to the live instance. It is set in onCreate and cleared in onDestroy only
     * while it still refers to this instance.
     */
    public static MallGoodsListActivity instanceActivity;
    /**
     * Static, so the list/grid layout choice is shared by all instances and outlives a single
     * activity; true pairs with icon_prolist1, false with icon_prolist2.
     */
    private static boolean listswitch = true;
    /**
     * initorder and type are the sort order and sort type sent with every search. They are reset
     * to 0 when a keyword, tag or class arrives by intent, and replaced by CursorLinearLayout
     * callbacks.
     */
    private int initorder = 0;  private int type = 0;  private String searchKey = ""; private String brand=""; private String brandname = "";
    /**
     * pageNo is the next page to request, pageSize rows at a time. It is reset to 1 on refresh and
     * advanced only after a successful response.
     */
    private String category = ""; private String categoryname = ""; private int pageNo = 1; private int pageSize = 6;
    /**
     * list holds the raw goods JSON elements and is handed to GoodsListAdapter at construction.
     * Afterwards it is only cleared or appended in place, followed by notifyDataSetChanged.
     */
    private List list = new ArrayList(); private View fragment; private DrawerLayout mDrawerLayout; private CursorLinearLayout cursorLinearLayout;
    /**
     * Holds at most the single tagType extra and is sent unchanged with every request.
     */
    private List typeList = new ArrayList();//标签

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        act = this;
        instanceActivity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_goodslist);
        typeList.clear();
        if(getIntent() != null){
        	// Filter selections live in static collections on FilterLinearLayout. They are emptied
        	// here so an earlier screen's choices do not leak into this query before the extras
        	// below add to them.
        	FilterLinearLayout.classList.clear();//清空Filter过滤条件
        	FilterLinearLayout.brandList.clear();//清空Filter过滤条件
        	FilterLinearLayout.propertyList.clear();//清空Filter过滤条件
        	// Each recognised extra resets the sort order and type to 0. When several are present
        	// they combine; for example, searchKey plus tagType sends both a keyword and a tag.
        	if(getIntent().hasExtra("searchKey")){//关键字查询
                searchKey = getIntent().getStringExtra("searchKey");
                initorder=0;
                type = 0;
            }
            if(getIntent().hasExtra("tagType")){//标签
            	typeList.add(getIntent().getStringExtra("tagType"));
            	initorder=0;
            	type = 0;
            }
            if(getIntent().hasExtra("classList")){//类别
            	String classList = getIntent().getStringExtra("classList");
            	FilterLinearLayout.classList.put(classList, null);
            	initorder=0;
            	type = 0;
            }
        }

        // Runs after the extras are read, because the title shows searchKey and the sort cursor is
        // initialised from initorder.
        setTitleTop();//头部

        swipeLayout = (RefreshLayout) findViewById(R.id.swipe_container);
        lvGoods = (ListView) findViewById(R.id.lv_goods);
        lvGoods.setDividerHeight(0);
        LayoutInflater mInflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = mInflater.inflate(R.layout.view_separator, null);//分隔空白
        // The separator is added as a list header, so it takes list position 0 and the first goods
        // row sits below it.
        lvGoods.addHeaderView(v);
        goodsListAdapter = new GoodsListAdapter(act, adapterClicklistener, list);
        lvGoods.setAdapter(goodsListAdapter);
        //数据加载
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-down restarts from page 1 and replaces the rows.
                searchGoodsData(true, false);
            }
        });

        swipeLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Load-more requests the page held in pageNo and appends it.
                searchGoodsData(false, true);
            }
        });
        //屏幕滚动监听
        swipeLayout.setOnScrollListener(new RefreshLayout.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                // The return-to-top button appears once scrollY passes 250 and hides again at 250
                // or less.
                if(scrollY>250){
                    findViewById(R.id.iv_returntop).setVisibility(View.VISIBLE);
                }else{
                    findViewById(R.id.iv_returntop).setVisibility(View.GONE);
                }
            }
        });

        // The first query fetches page 1, using whatever the intent extras set.
        searchGoodsData(true,false);
    }

    /**
     * 搜索关键字刷新
     * @param intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only a new keyword triggers a reload. The sort is reset and the list restarts from page
        // 1, while the tag and filter collections keep their current content.
        if(intent.hasExtra("searchKey")){
            searchKey = intent.getStringExtra("searchKey");
            initorder=0;
            type = 0;
            searchGoodsData(true,false);
        }
    }

    private void setTitleTop(){
        findViewById(R.id.layout_back).setOnClickListener(clicklistener);
        findViewById(R.id.layout_other).setOnClickListener(clicklistener);
        findViewById(R.id.layout_title).setOnClickListener(clicklistener);
        ((TextView) findViewById(R.id.title_txt)).setText("全部商品"); //初始化标题
        if(StringUtil.isNotEmpty(searchKey)){
            ((TextView) findViewById(R.id.title_txt)).setText(searchKey);
        }
        findViewById(R.id.iv_returntop).setOnClickListener(clicklistener);

        //排序回调
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Locked closed so the filter drawer cannot be swiped open; it opens only through the
        // cursor bar's onFilter callback.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        fragment = findViewById(R.id.navigation_drawer);
        // Set up the cursorLinearLayout, including the drawer
        cursorLinearLayout = (CursorLinearLayout) findViewById(R.id.layout_cursor);
        cursorLinearLayout.initCursorView(initorder);
        cursorLinearLayout.setCurosrListener(cursorlistener);
    }

    /**
     * 标题点击事件
     */
    View.OnClickListener clicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_back:
                    act.finish();
                    break;
                case R.id.layout_other://列表点击
                    // Flips the shared layout flag and its icon, then has the adapter redraw the
                    // same rows in the other layout.
                    if(listswitch){
                        listswitch = false;
                        ((ImageView)findViewById(R.id.iv_other)).setImageResource(R.drawable.icon_prolist2);
                    }else{
                        listswitch = true;
                        ((ImageView)findViewById(R.id.iv_other)).setImageResource(R.drawable.icon_prolist1);
                    }
                    goodsListAdapter.setShowList(listswitch);
                    goodsListAdapter.notifyDataSetChanged();
                    break;
                case R.id.layout_title:
                    // The search screen reads this type 1 extra when it handles a submitted
                    // search.
                    Intent intent= new Intent(act, MallSearchActivity.class);
                    intent.putExtra("type",1);
                    startActivity(intent);
                    break;
                case R.id.iv_returntop:
                    // Position 0 is the separator header, so this jumps to the very top.
                    lvGoods.setSelection(0);
                    break;
            }
        }
    };

    /**
     * Closes the filter drawer if it is open and does nothing otherwise. It is public, so code
     * outside this class can call it.
     */
    public void colseDrawer() {
        if (mDrawerLayout.isDrawerOpen(fragment)) {
            mDrawerLayout.closeDrawer(fragment);
        }
    }

    /**
     * Goods item点击事件
     */
    View.OnClickListener adapterClicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try{
                // Each row view carries its goods JSON under the R.id._data tag. A missing tag or
                // a value of another type ends in the catch, so the tap does nothing.
                JSONObject json = (JSONObject) v.getTag(R.id._data);
                //商品详情
                Intent intent=new Intent(act, MallGoodsInfoActivity.class);
                intent.putExtra("goodsId", json.optString("goodsId"));
                startActivity(intent);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * 筛选监听
     */
    CursorLinearLayout.OnCursorListener cursorlistener = new CursorLinearLayout.OnCursorListener() {
        @Override
        public void onCursorChange(int order, int sortType) {
            // A new sort order or type always restarts from page 1.
            initorder = order;
            type = sortType;
            searchGoodsData(true,false);
        }

        @Override
        public void onFilter() {
            mDrawerLayout.openDrawer(fragment);
        }
    };

    /**
     * Queries one page of goods. refresh=true restarts at page 1 and replaces the rows;
     * loadmore=true appends the page in pageNo. The flags also pick which spinner to stop.
     */
    public void searchGoodsData(final boolean refresh,final boolean loadmore) {
        //属性
        Map<String,List<String>> map = FilterFragment.instanceFragment.getFilterJSONObject();
        if(refresh){
            // Reset before the request, so a failed refresh leaves pageNo at 1 while the old rows
            // stay on screen.
            pageNo = 1;
        }
        //请求商品搜索数据
        MallRequest.getGoodsSearchList(searchKey, map.get("brandList"),map.get("classList"),map.get("propertyList"),
                typeList, initorder, 0, 0, pageNo, pageSize, type, act, new HttpCompleteListener() {
            @Override
            public void onHttpComplete(int what, Object obj) {
                // Spinners stop before any status check, so a failed response, or any what other
                // than 1, still ends the refresh or load animation.
                if(refresh){
                    swipeLayout.setRefreshing(false);
                }
                if(loadmore){
                    swipeLayout.setLoading(false);
                }
                // Any what other than 1 is ignored apart from stopping the spinners.
                if (what == 1) {
                    if(null != obj){
                        JSONObject result = (JSONObject) obj;
                        if (result.optInt("ReturnCode", 0) == 1) {
                            // Advanced only on ReturnCode 1. For example, a refresh sets pageNo to
                            // 1 and success makes it 2. The next load-more requests page 2 and
                            // moves it to 3, and a failed load leaves it at 2 so the same page is
                            // asked for again.
                            pageNo++;
                            if(refresh){
                                // Cleared only once a refresh succeeds, so old rows stay visible
                                // until new ones arrive.
                                list.clear();
                            }
                            JSONObject data = result.optJSONObject("data");
                            if(data != null){
                                // Filter options are rebuilt only from refresh responses that
                                // include goodsBrandName; load-more pages leave the drawer as it
                                // is.
                                if(refresh && data.has("goodsBrandName")){
                                    FilterFragment.instanceFragment.init(data); //筛选条件
                                }
                                JSONArray goodslist = data.optJSONArray("goodsList"); //商品 JSONArray
                                if(goodslist != null){
                                    for(int i=0;i<goodslist.length();i++){
                                        try {
                                            // Elements are added exactly as the JSONArray returns
                                            // them, with no conversion.
                                            list.add(goodslist.get(i));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // Set on every non-empty page; an empty page leaves the
                                    // adapter flag as it was.
                                    if(goodslist.length()>0){
                                        goodsListAdapter.setIsButtom(true);
                                    }
                                }
                                goodsListAdapter.notifyDataSetChanged();
                                if(refresh){
                                    // The empty state is decided only on refresh, so an empty
                                    // load-more page keeps the current rows.
                                    if(list.size() == 0){
                                        findViewById(R.id.layout_empty).setVisibility(View.VISIBLE);
                                        findViewById(R.id.layout_list).setVisibility(View.GONE);
                                    }else{
                                        findViewById(R.id.layout_empty).setVisibility(View.GONE);
                                        findViewById(R.id.layout_list).setVisibility(View.VISIBLE);
                                    }
                                    swipeLayout.setRefreshing(false);
                                }
                                if(loadmore){
                                    swipeLayout.setLoading(false);
                                }
                            }
                        } else {
                            Toast.makeText(act, "网络请求失败", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(act, "网络请求失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static pointer only if it still names this instance. A newer instance created
        // before this one was destroyed therefore keeps its reference.
        if (instanceActivity == this) {
            instanceActivity = null;
        }
    }
}
