/*
 * Builds a filter panel of brand, class and property sections from a JSON object and returns the
 * chosen filter values as lists of IDs. init schedules loadFilterData after a 500 ms delay.
 * loadFilterData clears the container and the shared FilterLinearLayout.map, then adds one
 * FilterLinearLayout per section, with divider views between them. Selection state lives in
 * FilterLinearLayout's static brandList, classList and propertyList maps: the reset button
 * restyles and empties them, and getFilterJSONObject reads them. The confirm button asks
 * MallGoodsListActivity's static instance to search again and close its drawer.
 */
package com.evvetra.cloudorder.business.mall.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.business.mall.activity.MallGoodsListActivity;
import com.evvetra.cloudorder.business.mall.view.FilterLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterFragment extends Fragment {

    /**
     * Set on every attach, so it points at the most recently attached instance; nothing here sets
     * it back to null.
     */
    public static FilterFragment instanceFragment;
    private View view;
    private LayoutInflater inflater;
    private FilterLinearLayout filter_brand,filter_class;
    private LinearLayout layout_container ,divideLinearLayout;
    /**
     * Written by setDefault; loadFilterData passes class_ to the class section through
     * setCheckJson.
     */
    private String brand ="",class_ = "",property ="";
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        instanceFragment =this;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // The inflated view is cached across calls, so initView runs only once per fragment
        // instance and the built sections survive view recreation.
        if(view ==null){
            view = inflater.inflate(R.layout.fragment_mall_filter,null);
            initView();
        }
        // A cached view can still belong to its previous container; detaching it avoids the
        // IllegalStateException Android throws when a child that already has a parent is added.
        ViewGroup vg = (ViewGroup) view.getParent();
        if (vg != null) {
            vg.removeView(view);
        }
        return  view;
    }

    private void initView() {
        view.findViewById(R.id.tv_reset).setOnClickListener(clicklistener);
        view.findViewById(R.id.tv_sure).setOnClickListener(clicklistener);
        layout_container = (LinearLayout) view.findViewById(R.id.layout_container);
    }

    /**
     * Must run before loadFilterData for class_ to take effect, because class_ is read only while
     * the class section is built.
     */
    public void setDefault(String brand,String class_,String property){
        this.brand = brand;
        this.class_ = class_;
        this.property = property;
    }

    View.OnClickListener clicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.tv_reset:                    //重置
                    // Each stored view gets the grid border and #333333 text back before its map
                    // is cleared, since clearing first would drop the references. Every non-null
                    // value must be a TextView because of the cast.
                    for(View v: FilterLinearLayout.brandList.values()){
                        if (v == null) continue;
                        v.setBackground(getResources().getDrawable(R.drawable.base_auto_view_border_grid));
                        ((TextView) v).setTextColor(Color.parseColor("#333333"));
                    }
                    FilterLinearLayout.brandList.clear();

                    for(View v: FilterLinearLayout.classList.values()){
                        if (v == null) continue;
                        v.setBackground(getResources().getDrawable(R.drawable.base_auto_view_border_grid));
                        ((TextView) v).setTextColor(Color.parseColor("#333333"));
                    }
                    FilterLinearLayout.classList.clear();

                    for(View v: FilterLinearLayout.propertyList.values()){
                        if (v == null) continue;
                        v.setBackground(getResources().getDrawable(R.drawable.base_auto_view_border_grid));
                        ((TextView) v).setTextColor(Color.parseColor("#333333"));
                    }
                    FilterLinearLayout.propertyList.clear();
                    break;

                case R.id.tv_sure:                     //确定
                    // Without a live list activity the press does nothing; otherwise the search is
                    // started before the drawer closes.
                    if(MallGoodsListActivity.instanceActivity !=null){
                        MallGoodsListActivity.instanceActivity.searchGoodsData(true,false);
                        MallGoodsListActivity.instanceActivity.colseDrawer();
                    }
                    break;
            }
        }
    };

    /**
     * Keys equal to "" or "0" are dropped, so the keys {"", "12", "0", "7"} give a list holding
     * "12" and "7" in the map's iteration order. An empty map still yields an empty list under its
     * name.
     */
    public  Map<String, List <String>> getFilterJSONObject(){
        Map<String, List<String>> map = new HashMap<String, List<String>>();

        List classLists =new ArrayList();
        for(String key:FilterLinearLayout.classList.keySet()){
            if(!"".equals(key) && !"0".equals(key)){
                classLists.add(key);
            }
        }
        map.put("classList", classLists);

        List brandLists =new ArrayList();
        for(String key:FilterLinearLayout.brandList.keySet()){
            if(!"".equals(key) && !"0".equals(key)){
                brandLists.add(key);
            }
        }
        map.put("brandList", brandLists);

        List propertyLists =new ArrayList();
        for(String key:FilterLinearLayout.propertyList.keySet()){
            if(!"".equals(key) && !"0".equals(key) ){
                propertyLists.add(key);
            }
        }
        map.put("propertyList", propertyLists);


        return map;
    }

    public void init(final JSONObject data) {
        // new Handler() binds to the calling thread's looper, so init must be called from a looper
        // thread. Each call schedules its own load.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                loadFilterData(data);
            }
        }, 500);
    }

    private void loadFilterData(JSONObject data) {
        try {
            // Starting from an empty container and an empty FilterLinearLayout.map keeps repeated
            // loads from stacking sections. The three selection maps are left untouched.
            layout_container.removeAllViews();
            FilterLinearLayout.map.clear();

            // A missing or non-array key makes getJSONArray throw, which skips every later section
            // and leaves the views already added in place.
            JSONArray goodsBrandName = data.getJSONArray("goodsBrandName");
            filter_brand = new FilterLinearLayout(getActivity());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // This one LayoutParams object, with 15 px margins on each side, is shared by every
            // section below.
            layoutParams.setMargins(15, 15, 15, 15);
            filter_brand.setLayoutParams(layoutParams);
            filter_brand.setTitle("品牌");
            layout_container.addView(filter_brand);
            divideLinearLayout = (LinearLayout) inflater.inflate(R.layout.divide_line_layout, null);
            layout_container.addView(divideLinearLayout);
            JSONArray bransArr =new JSONArray();
            for(int i=0;i<goodsBrandName.length();i++){
                JSONObject json = goodsBrandName.optJSONObject(i);
                bransArr.put(FilterLinearLayout.createItem(json.optString("effectName"), json.optString("effectID"), "brandList", ""));

            }
            filter_brand.initItem(bransArr,0);



            /**
             * 类别
             */
            JSONArray goodsShopClassName = data.getJSONArray("goodsShopClassName");
            filter_class = new FilterLinearLayout(getActivity());
            filter_class.setLayoutParams(layoutParams);
            filter_class.setTitle("分类");
            layout_container.addView(filter_class);
            divideLinearLayout = (LinearLayout) inflater.inflate(R.layout.divide_line_layout, null);
            layout_container.addView(divideLinearLayout);
            JSONArray classArr = new JSONArray();
            for(int i=0;i< goodsShopClassName.length();i++){
                JSONObject json = goodsShopClassName.optJSONObject(i);
                classArr.put(FilterLinearLayout.createItem(json.optString("effectName"), json.optString("effectID"), "classList", ""));

            }
            filter_class.initItem(classArr,0);
            // Checks the class whose ID is class_ by passing an item with an empty name.
            filter_class.setCheckJson(FilterLinearLayout.createItem("", class_, "classList", ""));



            /**
             * 属性
             */
            JSONArray propertyArray = data.getJSONArray("propertyArray");
            // In each property group, the object's first key serves both as the section title and
            // as the name of its value array. A divider follows every group except the last.
            for (int j = 0; j < propertyArray.length(); ++j) {
                JSONObject object = propertyArray.getJSONObject(j);
                String key = object.keys().next().toString();
                FilterLinearLayout layout = new FilterLinearLayout(getActivity());
                layout.setLayoutParams(layoutParams);
                layout_container.addView(layout);
                if (j != propertyArray.length() - 1) {
                    divideLinearLayout = (LinearLayout) inflater.inflate(R.layout.divide_line_layout, null);
                    layout_container.addView(divideLinearLayout);
                }
                layout.setTitle(key);

                JSONArray arr = object.getJSONArray(key);
                JSONArray proArr = new JSONArray();
                for (int n = 0; n < arr.length(); n++) {
                    JSONObject json = arr.optJSONObject(n);
                    proArr.put(FilterLinearLayout.createItem(json.optString("effectName"), json.optString("effectID"), "propertyList", json.optString("groupId")));
                }
                layout.initItem(proArr, 0);
            }
        }catch (JSONException e){
            // The error is only logged, and the panel keeps whatever sections were built before
            // it.
            e.printStackTrace();
        }

    }

}
