/*
 * Lets the user pick a goods keyword from a text box, from a per-user search history kept in
 * shared preferences, or from server-provided hot keywords. Every pick ends the same way: a
 * broadcast with action index_goods_list_refresh carrying the key as searchKey, then finish().
 * getSearchHistorylist reads the history, capped at 11 entries, and saveSearchHistory writes it by
 * prepending new keys; the history rows are rebuilt from storage after each change. onCreate also
 * starts two requests, one for the hot keywords and one, through initKeyWord, for the default key
 * held in keyValue.
 */
package com.evvetra.cloudorder.business.mall.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseActivity;
import com.evvetra.cloudorder.base.Constants;
import com.evvetra.cloudorder.base.network.HttpCompleteListener;
import com.evvetra.cloudorder.base.util.HtmlRegexpUtil;
import com.evvetra.cloudorder.base.util.SPUtil;
import com.evvetra.cloudorder.base.util.StringUtil;
import com.evvetra.cloudorder.base.widget.AutoWrapView;
import com.evvetra.cloudorder.business.mall.request.MallRequest;
import com.evvetra.cloudorder.business.mall.view.FilterLinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商城子模块：商品搜索Activity
 */
public class MallSearchActivity extends BaseActivity {

    private LinearLayout layoutSearchContainer;                //标签容器
    private AutoWrapView hotSearchContainer;              //热搜容器
    private List<String> list = new ArrayList();
    private Activity act;
    /**
     * Starting value of the default keyword. It is replaced by the first DName in initKeyWord's
     * response when that arrives.
     */
    String keyValue = "骆驼";

     int type = 0;  //为1时搜索后直接关闭

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        act = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_search);
        setTitleTop();
        // Read after setTitleTop, which has already sent the default-keyword request; type is only
        // consulted once a search is submitted.
        type = getIntent().getIntExtra("type",0);

        loadSearchHistoryData(); //获取历史记录
        loadSearchHotData(); //获取热搜数据
    }

    private void setTitleTop(){
        findViewById(R.id.layout_back).setOnClickListener(clicklistener);  //退出
        layoutSearchContainer = (LinearLayout) findViewById(R.id.layout_search_container);
        hotSearchContainer = (AutoWrapView) findViewById(R.id.ll_hot_container);
        findViewById(R.id.tv_clear).setOnClickListener(clicklistener);
        findViewById(R.id.layout_search).setOnClickListener(clicklistener);//搜索
        ((EditText)findViewById(R.id.et_searchkey)).setHint("请输入商品名称");
        initKeyWord();
    }

    /**
     * 基本事件
     */
    View.OnClickListener clicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_back://返回
                    act.finish();
                    break;
                case R.id.tv_clear://清除历史
                    clearHistory();
                    loadSearchHistoryData();
                    break;
                case R.id.layout_search:
                    // Submitting a typed search clears the three static filter collections, which
                    // drops earlier drawer selections.
                    FilterLinearLayout.propertyList.clear();
                    FilterLinearLayout.brandList.clear();
                    FilterLinearLayout.classList.clear();
                    String key = ((EditText)findViewById(R.id.et_searchkey)).getText().toString();
                    // Only a non-empty key is saved to history; an empty key is still broadcast,
                    // as an empty searchKey.
                    if(StringUtil.isNotEmpty(key)){//关键字查询
                        saveSearchHistory(key);
                    }
                    if(StringUtil.isEmpty(key)){
                        Intent intent = new Intent("index_goods_list_refresh");//查询广播通知刷新商品List页
                        intent.putExtra("searchKey", "");
                        sendBroadcast(intent);
                        act.finish();
                    }else{
                        Intent intent = new Intent("index_goods_list_refresh");//查询广播通知刷新商品List页
                        intent.putExtra("searchKey", key);
                        sendBroadcast(intent);
                        act.finish();
                    }

                    if(type == 1){//直接关闭
                    	act.finish();
                    }
                    break;
            }
        }
    };

    /**
     * 历史记录点击监听
     */
    View.OnClickListener searchkeylistener = new View.OnClickListener() {
        @Override//搜索
        public void onClick(View v) {
            // This listener is attached only to history TextViews, so the cast holds. History and
            // hot-keyword taps broadcast directly and never re-save, so they do not change the
            // history order.
            TextView tv = (TextView) v;
            String key = tv.getText().toString();
            if(StringUtil.isNotEmpty(key)){//关键字查询
            	Intent intent = new Intent("index_goods_list_refresh");//查询广播通知刷新商品List页
            	intent.putExtra("searchKey", key);
            	sendBroadcast(intent);
            	act.finish();
            }
        }
    };

    /**
     * 加载搜索历史记录
     */
    private void loadSearchHistoryData(){
        LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);//初始化

        // Rebuilt from storage on each call; removing the old rows first keeps repeated calls from
        // duplicating entries.
        layoutSearchContainer.removeAllViews();
        List<String> historylist = getSearchHistorylist();
        // The whole history section is hidden when storage yields no entries, for example right
        // after clearHistory.
        if(historylist.size() == 0){//没有历史记录则隐藏
            findViewById(R.id.layout_searchlist).setVisibility(View.GONE);
        }else{
            findViewById(R.id.layout_searchlist).setVisibility(View.VISIBLE);
        }
        for(String key : historylist){
            //初始化整个Item实体布局 详见view_mall_search_history_item
            View itemView = inflater.inflate(R.layout.view_mall_search_history_item, null);
            //填充数据
            TextView tvHistoryKey = (TextView) itemView.findViewById(R.id.tv_history_key);
            tvHistoryKey.setText(key);
            tvHistoryKey.setOnClickListener(searchkeylistener);
            layoutSearchContainer.addView(itemView);
        }
    }

    /**
     * 异步加载热搜列表
     */
    private void loadSearchHotData(){
        //请求搜索首页热索数据
        MallRequest.hotSearch(act, new HttpCompleteListener() {
            @Override
            public void onHttpComplete(int what, Object obj) {
                if (what == 1) {
                    JSONObject result = (JSONObject) obj;
                    // This response is read with the lower-case returnCode key. Any value other
                    // than 1, or any what other than 1, adds no hot keywords.
                    if (result.optInt("returnCode") == 1) {
                        JSONObject data = result.optJSONObject("data");
                        JSONArray hotConfig = data.optJSONArray("dataKey");

                        for(int i=0;i<hotConfig.length();i++){
                            try {
                                final JSONObject dto = hotConfig.getJSONObject(i);
                                TextView view = new TextView(act);
                                view.setText(dto.optString("dName"));
                                view.setTextSize(14);
                                // The height of 50 and padding of 20 are raw pixels while the text
                                // size of 14 is in sp, so chip proportions vary with screen
                                // density.
                                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 50));
                                view.setBackgroundResource(R.drawable.base_auto_view_border_grid);
                                view.setTextColor(Color.parseColor("#333333"));
                                view.setPadding(20, 20, 20, 20);
                                // dto is a fresh final variable in each iteration, so each chip
                                // broadcasts its own dName.
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    	Intent intent = new Intent("index_goods_list_refresh");//查询广播通知刷新商品List页
                        				intent.putExtra("searchKey", dto.optString("dName"));
                        				sendBroadcast(intent);
                                    	act.finish();
                                    }
                                });

                                hotSearchContainer.addView(view);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 保存搜索历史记录 暂存：SharePrefrences
     * @param searchKey
     */
    private void saveSearchHistory(String searchKey){
        // Example: with [b, a] stored, saving c gives [c, b, a], while saving a again leaves
        // storage untouched, so an existing key is not moved to the front. The old list comes from
        // getSearchHistorylist, so at most 11 old keys are rewritten after the new one.
        if(StringUtil.isNotEmpty(searchKey)){
            List<String> list = getSearchHistorylist();
            if(!list.contains(searchKey)){
                JSONArray json = new JSONArray();
                json.put(searchKey);
                for(String str : list){
                    json.put(str);
                }
                // The preference key is the history prefix plus the logged-in user id, so each
                // user has a separate history; getSearchHistorylist and clearHistory build the
                // same key.
                SPUtil.putString(Constants.SP_MALL_SEARCH_HISTORY_JSON + SPUtil.getString(Constants.SP_LOGIN_USERID), json.toString());
            }
        }
        // Runs even when nothing was saved, redrawing the history rows either way.
        loadSearchHistoryData();
    }

    /**
     * 获取搜索历史记录list
     * @return
     */
    private List<String> getSearchHistorylist(){
        List<String> historylist = new ArrayList();
        String jsonStr = SPUtil.getString(Constants.SP_MALL_SEARCH_HISTORY_JSON + SPUtil.getString(Constants.SP_LOGIN_USERID));
        // A missing or cleared value yields an empty list. Malformed JSON fails in the JSONArray
        // constructor, is caught, and also yields an empty list.
        if(StringUtil.isNotEmpty(jsonStr)){
            try {
                JSONArray jsonArray = new JSONArray(jsonStr);
                for(int i=0;i<jsonArray.length();i++){
                    String str = jsonArray.optString(i);
                    historylist.add(str);
                    // The break comes after the add, so indices 0 through 10 are kept, giving up
                    // to 11 entries.
                    if(i >= 10) break;  //限制返回的历史记录条数
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return historylist;
    }

    /**
     * 清空历史记录
     */
    private void clearHistory(){
        // Stores an empty string, which getSearchHistorylist treats as no history.
        SPUtil.putString(Constants.SP_MALL_SEARCH_HISTORY_JSON + SPUtil.getString(Constants.SP_LOGIN_USERID),"");
    }

    /**
     * 随机获取热搜列表
     * @return
     */
    private String[] randomKeyList(String keys){
        // Picks up to three keywords from a comma-separated string and passes each through
        // HtmlRegexpUtil.filterHtml; any slot left unfilled stays an empty string.
        String[] strs = keys.split(",");
        String[] randomKey = new String[3];
        randomKey[0] = "";
        randomKey[1] = "";
        randomKey[2] = "";

        // With more than three keys, three distinct indices are drawn, redrawing on collision. The
        // loops end because at least four indices exist.
        if(strs.length>3){
            Random random = new Random();
            int firstIndex = random.nextInt(strs.length);
            // secondIndex starts at 0 and is redrawn only while it equals firstIndex, so it stays
            // 0 unless firstIndex is 0.
            int secondIndex = 0;
            while(firstIndex == secondIndex){
                secondIndex = random.nextInt(strs.length);
            }
            int thirdIndex = 0;
            while(thirdIndex == secondIndex || thirdIndex == firstIndex){
                thirdIndex = random.nextInt(strs.length);
            }

            randomKey[0] = HtmlRegexpUtil.filterHtml(strs[firstIndex]);
            randomKey[1] = HtmlRegexpUtil.filterHtml(strs[secondIndex]);
            randomKey[2] = HtmlRegexpUtil.filterHtml(strs[thirdIndex]);
        }else{
            // Three or fewer keys are copied in order; for example, two keys fill slots 0 and 1
            // and slot 2 stays empty.
            for(int i=0;i<strs.length;i++){
                randomKey[i] = HtmlRegexpUtil.filterHtml(strs[i]);
            }
        }
        return randomKey;
    }

    /**
     * 初始化默认搜索词
     */
    private void initKeyWord(){
        //请求默认搜索词数据
    	MallRequest.defaultSearchKey(act, new HttpCompleteListener() {
            @Override
            public void onHttpComplete(int what, Object obj) {
                if (what == 1) {
                    if(null != obj){
                    	JSONObject data = ((JSONObject) obj).optJSONObject("data");
                    	if(data != null){
                    		JSONArray array = data.optJSONArray("dataKey");
                    		JSONObject keyObj = null;
							try {
								// Only the first dataKey entry is used, read with the capitalised
								// DName key. An empty array makes getJSONObject throw
								// JSONException, which is caught and leaves keyValue unchanged.
								keyObj = array.getJSONObject(0);
								keyValue = keyObj.optString("DName");
							} catch (JSONException e) {
								e.printStackTrace();
							}
                    	}
                    }
                }
            }
        });
    }
}
