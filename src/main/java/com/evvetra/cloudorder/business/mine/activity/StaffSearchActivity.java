/*
 * Searches the same staff or provider endpoints as the list screen, using the text typed into
 * et_searchkey as the key, with mode taken from the int "type" extra (1 for staff, anything else
 * for providers). A search runs only when layout_search is tapped: the click hides the
 * empty-result hint and calls initUserList, which clears the shared list and fills it in the
 * response callback. A response needs both what == 1 and returnCode == 1; a server error shows the
 * "rmk" text and an empty result shows the hint. Tapping a result opens StaffEditActivity for
 * staff or BasicInformation for providers. dispatchTouchEvent may hide the soft keyboard on each
 * touch-down before normal dispatch.
 */
package com.evvetra.cloudorder.business.mine.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseActivity;
import com.evvetra.cloudorder.base.network.HttpCompleteListener;
import com.evvetra.cloudorder.base.util.HidenKeyBoardUtil;
import com.evvetra.cloudorder.base.util.ToastUtil;
import com.evvetra.cloudorder.business.mine.request.MineRequest;
import com.evvetra.cloudorder.business.mine.util.PinYinUtil;
import com.evvetra.cloudorder.business.mine.util.SortAdapter;
import com.evvetra.cloudorder.business.mine.util.StaffComparator;
import com.evvetra.cloudorder.business.mine.util.StaffModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaffSearchActivity extends BaseActivity {
    private Activity act;

    private EditText searchKey;
    private ListView sortListView;
    private SortAdapter adapter;

    /**
     * Shared with the adapter; each search edits it in place, and the empty-result path builds a
     * new adapter over this same list.
     */
    private List<StaffModel> list = new ArrayList<>();

    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_search);
        act = this;
        Intent intent = getIntent();
        // As on the list screen, missing extras throw here and a missing "type" gives 0, the
        // provider mode.
        type = intent.getExtras().getInt("type");
        if (type == 1) {
            ((EditText) findViewById(R.id.et_searchkey)).setHint(" 请输入员工姓名");
        } else {
            ((EditText) findViewById(R.id.et_searchkey)).setHint(" 请输入服务商网点名称或备注");
        }
        findViewById(R.id.layout_back).setOnClickListener(onClickListener);
        searchKey = (EditText) findViewById(R.id.et_searchkey);
        // Typing alone never searches; only a tap on this view starts a request.
        findViewById(R.id.layout_search).setOnClickListener(onClickListener);
        sortListView = (ListView) findViewById(R.id.list_view_user_list);
        sortListView.setSelector(new ColorDrawable(0));
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StaffModel model = (StaffModel) adapter.getItem(position);
                Bundle bundle = new Bundle();
                bundle.putString("userId", model.getId());
                if (type == 1) {
                    Intent intent = new Intent(act, StaffEditActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    // Provider results open BasicInformation with an int "type" of 2 added to the
                    // bundle next to "userId".
                    Intent intent = new Intent(act, BasicInformation.class);
                    bundle.putInt("type", 2);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        if (type == 1) {
            adapter = new SortAdapter(getApplicationContext(), list, 1);
            sortListView.setAdapter(adapter);
        } else {
            adapter = new SortAdapter(getApplicationContext(), list, 2);
            sortListView.setAdapter(adapter);
        }
    }

    /**
     * Clearing before the request means each search replaces the previous results rather than
     * adding to them, and the view empties while waiting.
     */
    private void initUserList(String key) {
        list.clear();
        adapter.notifyDataSetChanged();
        if (type == 1) {
            MineRequest.getDealerUserList(act, key, new HttpCompleteListener() {
                @Override
                public void onHttpComplete(int what, Object obj) {
                    if (what == 1) {
                        try {
                            JSONObject result = (JSONObject) obj;
                            // Success needs both what == 1 from the transport and returnCode == 1
                            // in the body; any other code shows the server's "rmk" text.
                            if (result.optInt("returnCode") == 1) {
                                JSONArray dealerList = result.optJSONArray("data");
                                // A missing or empty "data" array shows the no-result hint and
                                // sets a fresh mode-1 adapter over the already cleared list.
                                if (dealerList == null || dealerList.length() == 0) {
                                    findViewById(R.id.txt_dialog).setVisibility(View.VISIBLE);
                                    adapter = new SortAdapter(getApplicationContext(), list, 1);
                                    sortListView.setAdapter(adapter);
                                } else {
                                    //对数据源进行操作
                                    for (int i = 0; i < dealerList.length(); i++) {
                                        JSONObject dealer = (JSONObject) dealerList.get(i);
                                        StaffModel model = new StaffModel();
                                        model.setId(dealer.optString("userId"));
                                        model.setName(dealer.optString("userTrueName"));
                                        model.setInfo(dealer.optString("userStatus"));
                                        model.setPicId(dealer.optString("userImgId"));
                                        model.setSortLetters(PinYinUtil.sortDealer(dealer.optString("userTrueName")));
                                        list.add(model);
                                    }
                                    // Staff results are shown in the order the response lists
                                    // them; only the provider branch sorts.
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                ToastUtil.showMessage(act, result.optString("rmk"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            MineRequest.getDealerList(act, key, new HttpCompleteListener() {
                @Override
                public void onHttpComplete(int what, Object obj) {
                    // Here the try also wraps the what check; the behaviour matches the staff
                    // branch.
                    try {
                        if (what == 1) {
                            JSONObject result = (JSONObject) obj;
                            if (result.optInt("returnCode") == 1) {
                                JSONArray dealerList = result.optJSONArray("data");
                                if (dealerList == null || dealerList.length() == 0) {
                                    // Same empty-result handling as the staff branch, but with a
                                    // mode-2 adapter.
                                    findViewById(R.id.txt_dialog).setVisibility(View.VISIBLE);
                                    adapter = new SortAdapter(getApplicationContext(), list, 2);
                                    sortListView.setAdapter(adapter);
                                } else {
                                    //对数据源进行操作
                                    for (int i = 0; i < dealerList.length(); i++) {
                                        JSONObject dealer = (JSONObject) dealerList.get(i);
                                        StaffModel model = new StaffModel();
                                        model.setId(dealer.optString("dUserId"));
                                        // The shown name is the remark when it is non-empty,
                                        // otherwise the shop name, the same choice the list screen
                                        // makes.
                                        if (dealer.optString("dNameRemark") != null && !"".equals(dealer.optString("dNameRemark"))) {
                                            model.setName(dealer.optString("dNameRemark"));
                                        } else {
                                            model.setName(dealer.optString("dShopName"));
                                        }
                                        model.setTrueName(dealer.optString("dContactName"));
                                        model.setUserPhone(dealer.optString("dContactMobile"));
                                        model.setInfo(dealer.optString("userStatus"));
                                        model.setPicId(dealer.optString("userImgId"));
                                        // The sort letters come from the name shown, as on the
                                        // list screen.
                                        model.setSortLetters(PinYinUtil.sortDealer(model.getName()));
                                        list.add(model);
                                    }
                                    //根据A-Z排序
                                    Collections.sort(list, new StaffComparator());
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                ToastUtil.showMessage(act, result.optString("rmk"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.layout_back:
                    //返回
                    act.finish();
                    break;
                case R.id.layout_search:
                    //搜索
                    String key = searchKey.getText().toString();
                    // Hiding the hint before each search means it reappears only if the new search
                    // comes back empty.
                    findViewById(R.id.txt_dialog).setVisibility(View.GONE);
                    initUserList(key);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            //获取当前得到焦点的View
            View v = getCurrentFocus();
            if (HidenKeyBoardUtil.isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // Flag 0 hides the keyboard with no extra conditions.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }
}
