/*
 * Renders a goods item's parameter groups as rows of name and value inside layout_propertys. The
 * caller supplies the groups through setGoodsinfo. onCreateView inflates and fills the view only
 * on its first call and reuses it afterwards. The first group's rows go straight into the
 * container, while each later group is wrapped in a block with a header.
 */
package com.evvetra.cloudorder.business.mall.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvetra.cloudorder.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 宝贝参数
 */
public class GoodsParamFragment extends Fragment {

    private View view;
    private LayoutInflater inflater;
    /**
     * Array of group objects, each holding a "groupValue" array of rows; when it is null, nothing
     * is shown.
     */
    private JSONArray goodsinfo;
    private LinearLayout layout_propertys;
    /**
     * Takes effect only if called before the first onCreateView, because initGoodsInfo runs only
     * when the view is first inflated.
     */
    public void setGoodsinfo(JSONArray goodsinfo) {
        this.goodsinfo = goodsinfo;
    }

    public static GoodsParamFragment newInstance(){
        return new GoodsParamFragment();
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        if(view ==null){
            view = inflater.inflate(R.layout.fragment_mall_goodsparam,null);
            layout_propertys = (LinearLayout) view.findViewById(R.id.layout_propertys);
            initGoodsInfo();
        }
        // Detaching the cached view from its old parent avoids the IllegalStateException raised
        // when a view that still has a parent is added again.
        ViewGroup vg = (ViewGroup) view.getParent();
        if (vg != null) {
            vg.removeView(view);
        }
        return  view;
    }

    public void initGoodsInfo() {
        try {
            if(goodsinfo !=null){
                for (int i = 0; i < goodsinfo.length(); ++i) {
                    JSONObject object = goodsinfo.getJSONObject(i);
                    JSONArray arr = object.getJSONArray("groupValue");
                    // The first group is shown as bare rows with no heading; each later group gets
                    // a header view and its own row container.
                    if (i == 0) {
                        for (int j = 0; j < arr.length(); ++j) {
                            JSONObject jsonObject = arr.getJSONObject(j);
                            View rootView = inflater.inflate(R.layout.view_mail_property_info_item, null, false);
                            TextView tv_propertyname = (TextView) rootView.findViewById(R.id.tv_propertyname);
                            TextView tv_propertyval = (TextView) rootView.findViewById(R.id.tv_propertyval);
                            tv_propertyname.setText(jsonObject.optString("gpGoodsParamNameValue"));
                            tv_propertyval.setText(jsonObject.optString("gpGoodsParamValue"));
                            layout_propertys.addView(rootView);
                        }
                    } else {
                        View rootView = inflater.inflate(R.layout.view_mall_property_info, null, false);
                        TextView tv_head = (TextView) rootView.findViewById(R.id.tv_head);
                        LinearLayout propertyContainer = (LinearLayout) rootView.findViewById(R.id.property_container);
                        for (int j = 0; j < arr.length(); ++j) {
                            JSONObject jsonObject = arr.getJSONObject(j);
                            View v = inflater.inflate(R.layout.view_mail_property_info_item, null, false);
                            TextView tv_propertyname = (TextView) v.findViewById(R.id.tv_propertyname);
                            TextView tv_propertyval = (TextView) v.findViewById(R.id.tv_propertyval);

                            // The header is reset for every row, so it ends up showing the last
                            // row's gpGoodsParamGroupName; an empty group keeps the header text
                            // from the layout.
                            tv_head.setText(jsonObject.optString("gpGoodsParamGroupName"));
                            tv_propertyname.setText(jsonObject.optString("gpGoodsParamNameValue"));
                            tv_propertyval.setText(jsonObject.optString("gpGoodsParamValue"));
                            propertyContainer.addView(v);
                        }
                        layout_propertys.addView(rootView);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, such as a group without "groupValue", is logged and stops the
            // remaining groups, while groups added earlier stay on screen.
            e.printStackTrace();
        }

    }

}
