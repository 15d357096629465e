/*
 * Browses product categories on two levels: a list of top-level categories and a container of
 * subcategory sections for the selected one. initClassData fetches the category tree through
 * SpecRequest, keeps the top-level entries in parentList and in the list adapter, and renders the
 * first entry. Selecting a row rebuilds the container through initClassChildData for that row's
 * "dscId". Tapping a section title or a grid item opens MallGoodsListActivity with a "dscId" in
 * the "classList" extra. The search control opens MallSearchActivity.
 */
package com.evvetra.cloudorder.business.mall.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseActivity;
import com.evvetra.cloudorder.base.network.HttpCompleteListener;
import com.evvetra.cloudorder.business.mall.adapter.SpecClassAdapter;
import com.evvetra.cloudorder.business.mall.adapter.SpecClassImageAdapter;
import com.evvetra.cloudorder.business.mall.request.SpecRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类名: MallGoodsClassActivity
 * <p/>
 * 功能描述: 商城-商品分类
 */

public class MallGoodsClassActivity extends BaseActivity {
    private Activity act;

    private ListView classlist;
    private SpecClassAdapter classAdapter;
    private LinearLayout layout_classContainer;

    /**
     * Top-level categories with their nested "children". initClassChildData searches this list by
     * "dscId", so it must be filled before that method runs.
     */
    private List<JSONObject> parentList = new ArrayList<JSONObject>();

    View.OnClickListener clicklistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_back:
                    act.finish();
                    break;
                case R.id.layout_search:
                    startActivity(new Intent(act, MallSearchActivity.class));
                    break;
                case R.id.layout_other:
                    break;
            }
        }
    };

    //  查看分类
    View.OnClickListener goodsClassClicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the child category JSON set in initClassChildData. A section title sends
            // that child's "dscId".
            JSONObject json = (JSONObject) v.getTag(R.id._data);
            Intent intent = new Intent(act, MallGoodsListActivity.class);
            intent.putExtra("classList", json.optString("dscId"));
            act.startActivity(intent);
        }
    };

    AdapterView.OnItemClickListener listItemClicklistener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> av, View v, int postion,
                                long id) {
            // The row's R.id._data tag holds that top-level category's JSON.
            JSONObject json = (JSONObject) v.getTag(R.id._data);
            initClassChildData(json.optString("dscId"));
            // The new position goes to the adapter, and notifyDataSetInvalidated makes every row
            // redraw with the new selection.
            classAdapter.setSelectedPosition(postion);
            classAdapter.notifyDataSetInvalidated();
        }
    };

    AdapterView.OnItemClickListener imageItemclicklistener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> av, View v, int postion,
                                long id) {
            JSONObject json = (JSONObject) v.getTag(R.id._data);
            Intent intent = new Intent(act, MallGoodsListActivity.class);
            // A grid item sends its own "dscId", as a section title does.
            intent.putExtra("classList", json.optString("dscId"));
            act.startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        act = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_goodsclass);
        setTitleTop();

        classlist = (ListView) findViewById(R.id.list_class);
        classAdapter = new SpecClassAdapter(act);
        classlist.setAdapter(classAdapter);
        classlist.setOnItemClickListener(listItemClicklistener);

        layout_classContainer = (LinearLayout) findViewById(R.id.layout_classContainer);
        // The tree is loaded once here. parentList is only appended to and never cleared.
        initClassData();
    }

    private void setTitleTop() {
        findViewById(R.id.layout_back).setOnClickListener(clicklistener);
        findViewById(R.id.layout_other).setOnClickListener(clicklistener);
        ((TextView) findViewById(R.id.title_txt)).setText("商品分类");
        findViewById(R.id.layout_search).setOnClickListener(clicklistener);
    }

    private void initClassData() {
        SpecRequest.getSpecList(act, new HttpCompleteListener() {
            @Override
            public void onHttpComplete(int what, Object obj) {
                if (what == 1) {
                    try {
                        JSONObject result = (JSONObject) obj;
                        if (result.optInt("returnCode") == 1) {
                            // getJSONArray throws when "children" is missing, unlike the opt
                            // calls. The catch below then leaves the list empty.
                            JSONArray specs = result.optJSONObject("data").getJSONArray("children");
                            for (int i = 0; i < specs.length(); i++) {
                                JSONObject json = specs.optJSONObject(i);
                                parentList.add(json);
                            }
                            // Entries go to the adapter in server order. The first is selected and
                            // its subcategories are rendered at once, so the screen opens with
                            // content. For example, with three entries, entry 0 is selected and
                            // rendered.
                            for (int i = 0; i < parentList.size(); i++) {
                                JSONObject child = parentList.get(i);
                                classAdapter.list.add(child);
                                if (i == 0) {
                                    initClassChildData(child.optString("dscId"));
                                    classAdapter.setSelectedPosition(i);
                                }
                            }
                            classAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the container for parentId. It finds the matching entry in parentList and splits
     * that entry's children into branches, which have a non-empty "children" array, and leaves.
     * For example, if A has [a1,a2], B has no "children" and C has [], then noneChilds gets B and
     * C and hasChilds gets A. That gives one untitled grid showing B and C, then a section titled
     * A whose grid shows a1 and a2.
     */
    private void initClassChildData(String parentId) {
        // Old sections are removed first so that the previous selection's grids do not pile up.
        layout_classContainer.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (final JSONObject pclass : parentList) {
            if (pclass.optString("dscId").equals(parentId)) {
                final JSONArray childs = pclass.optJSONArray("children");
                final JSONArray hasChilds = new JSONArray();
                final JSONArray noneChilds = new JSONArray();
                // A matched category without a "children" array adds no sections.
                for (int i = 0; childs != null && i < childs.length(); i++) {
                    JSONObject child = childs.optJSONObject(i);
                    // A child counts as a branch only if its own "children" array exists and is
                    // non-empty; an empty array makes it a leaf.
                    if (child.optJSONArray("children") != null && child.optJSONArray("children").length() > 0) {
                        hasChilds.put(child);
                    } else {
                        noneChilds.put(child);
                    }
                }
                // Leaves share a single grid with its title bar hidden, because there is no
                // subgroup to name.
                if (noneChilds.length() > 0) {
                    View noneview = inflater.inflate(R.layout.view_spec_class_gridview, null);
                    noneview.findViewById(R.id.layout_goodsclass).setVisibility(View.GONE);
                    final GridView nonegridview = (GridView) noneview.findViewById(R.id.gv_imagegrid);
                    final SpecClassImageAdapter noneimageAdapter = new SpecClassImageAdapter(act, nonegridview);
                    nonegridview.setAdapter(noneimageAdapter);
                    nonegridview.setOnItemClickListener(imageItemclicklistener);
                    //  延迟加载
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            List<JSONObject> childchilds = new ArrayList<JSONObject>();
                            for (int j = 0; j < noneChilds.length(); j++) {
                                childchilds.add(noneChilds.optJSONObject(j));
                            }
                            noneimageAdapter.setImageData(childchilds);
                            noneimageAdapter.notifyDataSetChanged();
                        }
                    }, 100);
                    // The leaf grid is added before any branch section, so it appears first.
                    layout_classContainer.addView(noneview);
                }

                for (int i = 0; i < hasChilds.length(); i++) {
                    final JSONObject child = hasChilds.optJSONObject(i);
                    View view = inflater.inflate(R.layout.view_spec_class_gridview, null);
                    RelativeLayout layout_goodsclass = (RelativeLayout) view.findViewById(R.id.layout_goodsclass);
                    // The title carries the branch JSON so that goodsClassClicklistener can send
                    // that branch's "dscId".
                    layout_goodsclass.setTag(R.id._data, child);
                    layout_goodsclass.setOnClickListener(goodsClassClicklistener);
                    TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
                    tv_name.setText(child.optString("dscClassName"));
                    final GridView gridview = (GridView) view.findViewById(R.id.gv_imagegrid);
                    final SpecClassImageAdapter imageAdapter = new SpecClassImageAdapter(act, gridview);
                    gridview.setAdapter(imageAdapter);
                    gridview.setOnItemClickListener(imageItemclicklistener);
                    //  延迟加载
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            JSONArray childsArr = child.optJSONArray("children");
                            List<JSONObject> childchilds = new ArrayList<JSONObject>();
                            if (childsArr != null && childsArr.length() > 0) {
                                for (int j = 0; j < childsArr.length(); j++) {
                                    childchilds.add(childsArr.optJSONObject(j));
                                }
                            }
                            imageAdapter.setImageData(childchilds);
                            imageAdapter.notifyDataSetChanged();
                        }
                    }, 100);
                    layout_classContainer.addView(view);
                }
            }
        }
    }

}
