/*
 * Shows a letter-indexed list that is either a store's staff or its subordinate service providers,
 * chosen by the int "type" extra: 1 means staff and any other value means providers. onCreate sets
 * titles and controls for that mode, builds a SortAdapter over the shared list field and calls
 * initUserList. That method clears the list, requests the matching endpoint, then rebuilds, sorts
 * and counts entries in the response callback. Touching a SideBar letter scrolls to that letter's
 * first entry, and tapping a row opens the staff editor or the provider screen with the row's id.
 * A refresh broadcast registered in onCreate reloads the list, and onDestroy unregisters it.
 */
package com.evvetra.cloudorder.business.mine.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseActivity;
import com.evvetra.cloudorder.base.network.HttpCompleteListener;
import com.evvetra.cloudorder.base.util.StringUtil;
import com.evvetra.cloudorder.business.mine.request.MineRequest;
import com.evvetra.cloudorder.business.mine.util.PinYinUtil;
import com.evvetra.cloudorder.business.mine.util.SideBar;
import com.evvetra.cloudorder.business.mine.util.SortAdapter;
import com.evvetra.cloudorder.business.mine.util.StaffComparator;
import com.evvetra.cloudorder.business.mine.util.StaffModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录用户列表页
 */

public class StaffListActivity extends BaseActivity {
    /**
     * Kept so the anonymous listeners and callbacks can build intents and toasts with this
     * activity as their context.
     */
    private Activity act;

    private SideBar sideBar;
    private TextView dialogTxt;
    private TextView staffNum;
    private SortAdapter adapter;
    private ListView sortListView;
    private TextView ivOther;

    /**
     * The same list object is handed to both SortAdapter constructors; each load edits it in place
     * and then calls notifyDataSetChanged instead of making a new adapter.
     */
    private List<StaffModel> list = new ArrayList<>();

    /**
     * Set once from the launching intent; it selects the title, the add button, the adapter mode,
     * the request and the screen a row opens.
     */
    private int type;
    /**
     * Registered in onCreate and unregistered in onDestroy, so each instance is paired with
     * exactly one registration.
     */
    UserListRecriver recriver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.staff_list);

        act = this;
        recriver = new UserListRecriver();
        registerReceiver(recriver, new IntentFilter("com.evvetra.business.userlist.refresh"));

        ivOther = (TextView) findViewById(R.id.iv_other);
        Intent forwardIntent = getIntent();
        // getExtras() returns null when the intent carries no extras, so launching without any
        // throws here; a bundle lacking "type" gives 0, which takes the provider branch.
        type = forwardIntent.getExtras().getInt("type");
        if (type == 1) {
            ((TextView) findViewById(R.id.title_txt)).setText("门店员工列表");
            ((TextView) findViewById(R.id.search_key)).setText("请输入员工姓名");
            // Only staff mode wires the add button; provider mode hides it, so its click case
            // never fires there.
            ivOther.setOnClickListener(onClickListener);
        } else {
            ((TextView) findViewById(R.id.title_txt)).setText("下属服务商列表");
            ((TextView) findViewById(R.id.search_key)).setText("搜索服务商");
            ivOther.setVisibility(View.GONE);
        }
        findViewById(R.id.layout_back).setOnClickListener(onClickListener);
        // The search box on this screen acts as a button that opens StaffSearchActivity rather
        // than taking input.
        findViewById(R.id.search_key).setOnClickListener(onClickListener);

        sideBar = (SideBar) findViewById(R.id.sild_bar);
        dialogTxt = (TextView) findViewById(R.id.txt_dialog);
        sideBar.setmTextDialog(dialogTxt);
        staffNum = (TextView) findViewById(R.id.staff_num);
        // adapter and sortListView are assigned further down in onCreate; this listener reads them
        // only when a letter is touched.
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                // A -1 result leaves the list where it is rather than jumping to the top.
                if (position != -1) {
                    sortListView.setSelection(position);
                }
            }
        });

        sortListView = (ListView) findViewById(R.id.list_view_user_list);
        // A fully transparent color drawable as the selector removes the pressed-row highlight.
        sortListView.setSelector(new ColorDrawable(0));
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For providers the id stored in the model came from "dUserId", but it travels
                // under the same "userId" key as a staff id.
                StaffModel model = (StaffModel) adapter.getItem(position);
                Bundle bundle = new Bundle();
                bundle.putString("userId", model.getId());
                if (type == 1) {
                    Intent intent = new Intent(act, StaffEditActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(act, ServiceProviderActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        // The adapter mode passed in mirrors type: 1 for staff rows, 2 for provider rows, which
        // use the extra contact name and phone.
        if (type == 1) {
            adapter = new SortAdapter(getApplicationContext(), list, 1);
            sortListView.setAdapter(adapter);
        } else {
            adapter = new SortAdapter(getApplicationContext(), list, 2);
            sortListView.setAdapter(adapter);
        }
        initUserList();
    }

    /**
     * Clears the rows at once so stale entries vanish while the request runs; if the callback
     * reports what other than 1, nothing else happens and the list stays empty with the old count
     * label. Each request here passes an empty key, so the full list is asked for.
     */
    private void initUserList() {
        if (type == 1) {
            list.clear();
            adapter.notifyDataSetChanged();
            MineRequest.getDealerUserList(act, "", new HttpCompleteListener() {
                @Override
                public void onHttpComplete(int what, Object obj) {
                    if (what == 1) {
                        JSONObject object = (JSONObject) obj;
                        try {
                            //对数据源进行操作
                            JSONArray dealerList = object.getJSONArray("data");
                            // Clearing again inside the callback means that when two loads
                            // overlap, the later response replaces the earlier one instead of
                            // being appended to it.
                            list.clear();
                            for (int i = 0; i < dealerList.length(); i++) {
                                JSONObject dealer = (JSONObject) dealerList.get(i);
                                StaffModel model = new StaffModel();
                                model.setId(dealer.optString("userId"));
                                model.setName(dealer.optString("userTrueName"));
                                model.setInfo(dealer.optString("userStatus"));
                                model.setPicId(dealer.optString("userImgId"));
                                // The sort letters come from the staff member's real name, the
                                // same text shown as the row name.
                                model.setSortLetters(PinYinUtil.sortDealer(dealer.optString("userTrueName")));
                                list.add(model);
                            }
                            //根据A-Z排序
                            Collections.sort(list, new StaffComparator());
                            // The label is built from the final size, e.g. twelve parsed entries
                            // give "门店员工总数（12人)".
                            staffNum.setText("门店员工总数（" + list.size() + "人)");
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            adapter.notifyDataSetChanged();
                            staffNum.setText("门店员工总数（" + list.size() + "人)");
                            Toast.makeText(act, "数据加载失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        } else {
            list.clear();
            adapter.notifyDataSetChanged();
            MineRequest.getDealerList(act, "", new HttpCompleteListener() {
                @Override
                public void onHttpComplete(int what, Object obj) {
                    if (what == 1) {
                        JSONObject object = (JSONObject) obj;
                        try {
                            //对数据源进行操作
                            JSONArray dealerList = object.getJSONArray("data");
                            list.clear();
                            for (int i = 0; i < dealerList.length(); i++) {
                                JSONObject dealer = (JSONObject) dealerList.get(i);
                                StaffModel model = new StaffModel();
                                model.setId(dealer.optString("dUserId"));
                                // The shown name is the remark when it is non-empty, otherwise the
                                // shop name.
                                if (dealer.optString("dNameRemark") != null && !"".equals(dealer.optString("dNameRemark"))) {
                                    model.setName(dealer.optString("dNameRemark"));
                                } else {
                                    model.setName(dealer.optString("dShopName"));
                                }
                                // Contact name and mobile are filled only in provider mode, for
                                // the mode-2 adapter rows.
                                model.setTrueName(dealer.optString("dContactName"));
                                model.setUserPhone(dealer.optString("dContactMobile"));
                                model.setInfo(dealer.optString("userStatus"));
                                model.setPicId(dealer.optString("userImgId"));
                                // The sort letters fall back to the dShopName shown, so an entry
                                // without a remark is filed under the first letter of its
                                // displayed name.
                                if (StringUtil.isEmpty(dealer.optString("dNameRemark"))) {
                                    model.setSortLetters(PinYinUtil.sortDealer(dealer.optString("dShopName")));
                                } else {
                                    model.setSortLetters(PinYinUtil.sortDealer(dealer.optString("dNameRemark")));
                                }
                                list.add(model);
                            }
                            //根据A-Z排序
                            Collections.sort(list, new StaffComparator());
                            staffNum.setText("下级经销商总数（" + list.size() + "人)");
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            adapter.notifyDataSetChanged();
                            staffNum.setText("下级经销商总数（" + list.size() + "人)");
                            Toast.makeText(act, "数据加载失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
    }

    /**
     * As a field initializer this listener exists before onCreate runs, so it is ready when
     * onCreate attaches it to the views.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.layout_back:
                    //返回
                    act.finish();
                    break;
                case R.id.iv_other:
                    //添加
                    Intent addIntent = new Intent(act, StaffEditActivity.class);
                    Bundle bundle = new Bundle();
                    // A string "type" of "add" asks StaffEditActivity for a new staff member,
                    // whereas a row tap passes "userId" for an existing one.
                    bundle.putString("type", "add");
                    addIntent.putExtras(bundle);
                    startActivity(addIntent);
                    break;
                case R.id.search_key:
                    Intent searchIntent = new Intent(act, StaffSearchActivity.class);
                    Bundle searchBundle = new Bundle();
                    // The int type is forwarded so the search screen queries and opens the same
                    // kind of entry as this list.
                    searchBundle.putInt("type", type);
                    searchIntent.putExtras(searchBundle);
                    startActivity(searchIntent);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the registration from onCreate would outlive the destroyed activity.
        unregisterReceiver(recriver);
    }

    /**
     * Non-static so it can read the outer type and call initUserList on the visible list.
     */
    public class UserListRecriver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // The filter already limits delivery to this action; the check also guards against any
            // other intent reaching onReceive.
            if ("com.evvetra.business.userlist.refresh".equals(action)) {

                // Only a refresh of this screen's own list reloads it; one without a type (a remark
                // saved on a dealer) refreshes whichever list is open.
                if (intent.getIntExtra("type", type) == type) {
                    initUserList();
                }
            }
        }
    }
}
