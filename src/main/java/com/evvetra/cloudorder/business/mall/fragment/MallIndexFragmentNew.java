/*
 * Shows a paged list of goods from MallRequest.getGoodsSearchList, filtered by a search key and
 * sorted by the selected tab. onCreateView sets up the RefreshLayout callbacks and click
 * listeners. After that, every data change goes through searchGoodsData, which either resets to
 * page 1 and clears the shared list or appends the next page to it. A broadcast with action
 * index_goods_list_refresh replaces the search key and reloads. The display-mode toggle is kept in
 * a static flag and handed to the adapter.
 */
package com.evvetra.cloudorder.business.mall.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.network.HttpCompleteListener;
import com.evvetra.cloudorder.base.util.StringUtil;
import com.evvetra.cloudorder.base.widget.RefreshLayout;
import com.evvetra.cloudorder.business.mall.activity.MallGoodsInfoActivity;
import com.evvetra.cloudorder.business.mall.activity.MallSearchActivity;
import com.evvetra.cloudorder.business.mall.adapter.GoodsListAdapter;
import com.evvetra.cloudorder.business.mall.request.MallRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MallIndexFragmentNew extends Fragment{
	private View view;
	private Activity act;
	
	private MineReceive mineReceive;
	
	/**
	 * Static, so the display mode chosen with the layout_other toggle is shared by every instance
	 * of this fragment; it starts as true.
	 */
	private static boolean listswitch=true;
	private RefreshLayout swipeLayout;
	private RelativeLayout rl_frist;
	private RelativeLayout rl_secend;
	private TextView tv_first;
	private TextView tv_secend;
	private ListView lvGoods;
	//排序规则
	private int initorder=0;
	/**
	 * Never changed in this class, so every search request sends 0 here.
	 */
	private int type=0;
	//搜索关键字
	private String searchKey="";
	/**
	 * The next page to request. A refreshing search resets it to 1, and it advances only after a
	 * page parses successfully, so a failed load-more retries the same page. For example, after
	 * the first page it is 2, and the next onLoad asks for page 2 with 6 items per page.
	 */
	private int pageNo = 1;
	private int pageSize = 6;
	/**
	 * The adapter receives this object at construction and is only notified after that, so the
	 * list is cleared and appended in place and never reassigned.
	 */
	private List list=new ArrayList();
	/**
	 * Stays empty in this class and is passed with every search request.
	 */
	private List typeList=new ArrayList();
	
	private GoodsListAdapter goodsListAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		act = getActivity();
		// The inflated view is cached in the field and reused when the fragment's view is
		// recreated. Because a view can have only one parent, it must be detached from its
		// previous parent below before it is returned again.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_mail_index_new, null);
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		setTitleTop();//自定义标题栏
		swipeLayout=(RefreshLayout)view.findViewById(R.id.swipe_container);
		lvGoods=(ListView)view.findViewById(R.id.lv_goods);
		
		lvGoods.setDividerHeight(0);
		
		//初始化adapter
		goodsListAdapter=new GoodsListAdapter(act,adapterClicklistener,list);
		//设置适配器
		lvGoods.setAdapter(goodsListAdapter);
		
		// Pull-down reloads page 1, and searchGoodsData stops the refreshing indicator when the
		// response arrives.
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				searchGoodsData(true, false); // 向下拉刷新
			}
		});
		
		// Load-more appends the next page, and searchGoodsData stops the loading indicator when
		// the response arrives.
		swipeLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
			@Override
			public void onLoad() {
				searchGoodsData(false, true); // 向上滚动加载
			}
		});
		
		// The back-to-top button appears once the reported scroll length exceeds 250; for example,
		// 300 shows it and 200 hides it.
		swipeLayout.setOnScrollListener(new RefreshLayout.OnScrollListener() {
			@Override
			public void onScroll(int scrolllength) {
				if(scrolllength>250){
					view.findViewById(R.id.iv_returntop).setVisibility(View.VISIBLE);
				}else{
					view.findViewById(R.id.iv_returntop).setVisibility(View.GONE);
				}
			}
		});
		
		// Every view creation loads page 1 again with the current key and sort order.
		searchGoodsData(true, false);
		
		// The null check keeps a recreated view from registering a second receiver; this single
		// receiver is unregistered in onDestroy.
		if (mineReceive == null) {
			mineReceive = new MineReceive();
			getActivity().registerReceiver(mineReceive, new IntentFilter("index_goods_list_refresh"));
		}
		
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(mineReceive);
	}

	/**
	 * 设置自定义标题
	 */
	private void setTitleTop(){
		view.findViewById(R.id.layout_other).setOnClickListener(clicklistener);
		view.findViewById(R.id.layout_title).setOnClickListener(clicklistener);
		((TextView)view.findViewById(R.id.title_txt)).setText("全部商品");
		// A non-empty search key replaces the default title, so a reused view keeps showing the
		// active search.
		if(StringUtil.isNotEmpty(searchKey)){
			((TextView)view.findViewById(R.id.title_txt)).setText(searchKey);
		}
		view.findViewById(R.id.iv_returntop).setOnClickListener(clicklistener);
		
		rl_frist=(RelativeLayout)view.findViewById(R.id.rl_first);
		rl_secend=(RelativeLayout)view.findViewById(R.id.rl_secend);
		rl_frist.setOnClickListener(clicklistener);
		rl_secend.setOnClickListener(clicklistener);
		tv_first=(TextView)view.findViewById(R.id.tv_first);
		tv_secend=(TextView)view.findViewById(R.id.tv_secend);
	}
	
	/**
	 * Resets both tabs to grey, then highlights tab 1 when btnNum is 1 and tab 2 for any other
	 * value.
	 */
	private void tabColorChange(int btnNum){
		tv_first.setTextColor(Color.parseColor("#666666"));
		tv_secend.setTextColor(Color.parseColor("#666666"));
		if(btnNum==1){
			tv_first.setTextColor(Color.parseColor("#ed1236"));
		}else{
			tv_secend.setTextColor(Color.parseColor("#ed1236"));
		}
	}
	
	View.OnClickListener clicklistener=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_back:
				//关闭页面
                act.finish();
                break;
			case R.id.layout_title:
				Intent intent=new Intent(act,MallSearchActivity.class);
				intent.putExtra("type", 1);
				startActivity(intent);
				break;
            case R.id.iv_returntop:
            	lvGoods.setSelection(0);
            	break;
            case R.id.layout_other:
            	// Flips the shared static flag and swaps the icon. The adapter then redraws the
            	// existing rows in the new mode without a new request.
            	if(listswitch){
            		listswitch=false;
            		((ImageView)view.findViewById(R.id.iv_other)).setImageResource(R.drawable.icon_prolist2);
            	}else{
            		listswitch=true;
            		((ImageView)view.findViewById(R.id.iv_other)).setImageResource(R.drawable.icon_prolist1);
            	}
            	goodsListAdapter.setShowList(listswitch);
            	goodsListAdapter.notifyDataSetChanged();
            	break;
            case R.id.rl_first:
            	// Each tab sets the sort order sent as initorder (0 or 1) and restarts from page
            	// 1.
            	initorder=0;
            	tabColorChange(1);
				searchGoodsData(true, false);
            	break;
            case R.id.rl_secend:
            	initorder=1;
            	tabColorChange(2);
				searchGoodsData(true, false);
            	break;
	        }
		}
	};
	
	View.OnClickListener adapterClicklistener=new View.OnClickListener(){
		@Override
		public void onClick(View view) {
			//跳转商品详情
			try{
				// Each row carries its goods JSON under the _data tag. If the tag is missing, json
				// is null, and the resulting exception is caught and only logged.
				JSONObject json=(JSONObject)view.getTag(R.id._data);
				Intent intent=new Intent(act,MallGoodsInfoActivity.class);
				intent.putExtra("goodsId",""+json.optString("goodsId"));
				startActivity(intent);
			}catch(Exception e){
				e.printStackTrace();
			}
        	
		}
	};
	
	/**
	 * 广播通知更新
	 */
	private class MineReceive extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
        	if("index_goods_list_refresh".equals(intent.getAction())){
        		// The new key replaces the old one even when it is empty, and a broadcast without
        		// the extra sets it to null. The reload then starts from page 1 with that key.
        		searchKey = intent.getStringExtra("searchKey");
        		if(StringUtil.isNotEmpty(searchKey)){
        			((TextView)view.findViewById(R.id.title_txt)).setText(searchKey);
        		}else{
        			((TextView)view.findViewById(R.id.title_txt)).setText("");
        		}
        		searchGoodsData(true, false);
        	}
		}
	}
	
	
	/**
	 * 搜索商品数据
	 */
	public void searchGoodsData(final boolean isRefreshPage, final boolean isHeaderRefresh){
		// A refresh restarts at page 1, so results from an earlier search or sort order are not
		// mixed with the new ones.
		if(isRefreshPage){
			pageNo = 1;
			// The list is cleared before the request and the adapter is notified at once.
			list.clear();
			goodsListAdapter.notifyDataSetChanged();
		}

		// Only searchKey, initorder and pageNo vary between calls. Three new empty lists,
		// typeList, 0.0 for both doubles, page size 6 and type 0 are the same every time.
		MallRequest.getGoodsSearchList(searchKey, new ArrayList(), new ArrayList(), new ArrayList(), typeList, initorder, 0.0, 0.0, pageNo, pageSize, type, act, new HttpCompleteListener() {
			
			@Override
			public void onHttpComplete(int mark, Object obj){
				// Parsing and advancing pageNo run only when mark is 1 and obj is non-null; the
				// indicators are always stopped.
				if(mark==1&& obj != null){
					if (mark == 1) {
						try {
							JSONObject json = (JSONObject) obj;
							if(json!=null){
								// Only returnCode 1 is parsed. Any other code shows the server's
								// rmk text and leaves list and pageNo unchanged.
								if(json.optInt("returnCode",0)==1){
									// getJSONObject throws when data is absent, which lands in the
									// catch and shows the failure toast.
									JSONObject jbData = json.getJSONObject("data");
									if(jbData !=null){
										JSONArray goodslist=jbData.optJSONArray("goodsList");
										if(goodslist!=null){
											for (int i = 0; i < goodslist.length(); i++) {
												list.add(goodslist.get(i));
											}
											if(goodslist.length()>0){
												goodsListAdapter.setIsButtom(true);
											}
											//有数据显示列表，否则显示空视图
											if(list.size()>0){
												// The empty view is chosen from the whole list, not
												// from the page just received, so an empty later
												// page keeps earlier items visible.
												view.findViewById(R.id.swipe_container).setVisibility(View.VISIBLE);
												view.findViewById(R.id.layout_empty).setVisibility(View.GONE);
											}else{
												view.findViewById(R.id.swipe_container).setVisibility(View.GONE);
												view.findViewById(R.id.layout_empty).setVisibility(View.VISIBLE);
											}
											goodsListAdapter.notifyDataSetChanged();
											//第几页+1
											pageNo++;
										}
									}
								}else{
									Toast.makeText(getActivity(), json.optString("rmk"), Toast.LENGTH_SHORT).show();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(getActivity(), "网络请求失败", Toast.LENGTH_SHORT).show();
						}
					}
				}
				// isRefreshPage stops the pull-down indicator. isHeaderRefresh is true only from
				// the load-more callback, so it stops the loading indicator.
				if(isRefreshPage){
					swipeLayout.setRefreshing(false);
				}
				if(isHeaderRefresh){
					swipeLayout.setLoading(false);
				}
			}
		});

	}
	
}
