/*
 * Lets the user pick delivery areas city by city, then returns the selection to the calling
 * activity. The incoming city list and id set are merged with the current city, expanded into
 * allCityList by loading each city's child areas from the local database, and drawn as one row per
 * city with a flow of area tags and a select-all toggle. Tapping tags or the toggle keeps each
 * city's all flag, the area checks and the submit button in step. Submitting rebuilds the list and
 * id set from the checked areas and returns them with result code 5.
 */
package com.evvetra.cloudorder.business.mine.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseActivity;
import com.evvetra.cloudorder.base.BaseDBHelper;
import com.evvetra.cloudorder.business.mine.adapter.AreaCodeAdapter;
import com.evvetra.cloudorder.business.mine.dao.AddressDao;
import com.evvetra.cloudorder.business.mine.model.Address;
import com.evvetra.cloudorder.business.mine.model.Peisong;
import com.evvetra.cloudorder.business.mine.view.FlowTagView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 选择配送范围
 */
public class ChoosePeisongActivity extends BaseActivity implements View.OnClickListener {
    private Activity act;
    /**
     * Obtained once per activity instance and passed to AddressDao for every area lookup.
     */
    private SQLiteDatabase db = BaseDBHelper.getDatabase();
    private LinearLayout ll_content;
    private TextView tv_submit;
    private TextView title_txt;
    private RelativeLayout layout_back;
    /**
     * Ids of selected provinces, cities and areas together, as received from the caller and
     * rebuilt on submit.
     */
    private Set<String> set;
    /**
     * Reused for each city's lookup in getAllList; afterwards it holds only the last city's areas.
     */
    private Address[] mAreaAddress;
    private AddressDao dao = new AddressDao();
    /**
     * Received from the intent; setSubmit1 clears and refills this same list object before it is
     * returned.
     */
    private List<Peisong.City> chooseList;
    /**
     * Working copies with their area children; every UI change edits these, not chooseList.
     */
    private List<Peisong.City> allCityList;
    /**
     * Refers only to the most recently inflated city row.
     */
    private View view;
    private String proviceCode;
    private String proviceName;
    private String cityCode;
    private String cityName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = this;
        setContentView(R.layout.activity_choose_peisong);
        // These empty collections are replaced at once by the intent extras, so a missing extra
        // leaves chooseList or set null.
        chooseList = new ArrayList<Peisong.City>();
        set = new LinkedHashSet<String>();
        allCityList = new ArrayList<Peisong.City>();

        chooseList = (List<Peisong.City>) getIntent().getSerializableExtra("chooseList");
        set = (Set<String>) getIntent().getSerializableExtra("set");
        proviceCode = getIntent().getStringExtra("proviceCode");
        proviceName = getIntent().getStringExtra("proviceName");
        cityCode = getIntent().getStringExtra("cityCode");
        cityName = getIntent().getStringExtra("cityName");
        // The current city counts as chosen when its code appears anywhere in the list's string
        // form; otherwise it is appended with all set to "0" and its province and city codes join
        // the set, so the city the caller opened for gets a row.
        if (!chooseList.toString().contains(cityCode)) {
            Peisong.City city = new Peisong().new City();
            city.setAid(cityCode);
            city.setCity(cityName);
            city.setPid(proviceCode);
            city.setCheck(false);
            city.setAll("0");
            chooseList.add(city);
            set.add(proviceCode);
            set.add(cityCode);
        }
        Log.e("chooseList", "chooseList" + chooseList.toString());
        Log.e("set", "set" + set.toString());
        getAllList();
        initView();
        // Must follow initView, where tv_submit is found, so the submit button starts grey and
        // inert when no area is checked.
        isOk(allCityList);
    }

    /**
     * Copies each chosen city so edits leave chooseList untouched, marking it checked only when
     * its all flag is "1", then asks AddressDao for the areas whose parent is that city's aid.
     * Each area becomes a Code tied to the city's pid and aid and is checked only if its aid is
     * already in set: with set {P, C, A1} and areas A1, A2 under C, A1 starts checked and A2 does
     * not.
     */
    private void getAllList() {
        for (int i = 0; i < chooseList.size(); i++) {
            Peisong.City city = new Peisong().new City();
            city.setCity(chooseList.get(i).getCity());
            city.setAid(chooseList.get(i).getAid());
            city.setAll(chooseList.get(i).getAll());
            if (chooseList.get(i).getAll().equals("1")) {
                city.setCheck(true);
            } else {
                city.setCheck(false);
            }
            city.setPid(chooseList.get(i).getPid());
            allCityList.add(city);
        }
        Log.e("!!!allCityList", allCityList.toString());
        for (Peisong.City city : allCityList) {
            mAreaAddress = dao.queryAddressByApid(city.getAid(), db);
            for (Address address : mAreaAddress) {
                Peisong.Code code = new Peisong().new Code();
                code.setArea(address.getName());
                code.setAid(address.getAid());
                code.setPid(city.getPid());
                code.setCid(city.getAid());
                if (set.contains(address.getAid())) {
                    code.setCheck(true);
                } else {
                    code.setCheck(false);
                }
                city.code.add(code);
            }
        }
        Log.e("!!!allCityList", allCityList.toString());
    }

    private void initView() {
        title_txt = (TextView) findViewById(R.id.title_txt);
        layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        title_txt.setText("选择配送范围");
        layout_back.setOnClickListener(this);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        tv_submit.setOnClickListener(this);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        for (final Peisong.City city : allCityList) {
            addView(city);
        }
    }

    /**
     * Inflates one row per city and binds its tags and toggle to that city's own objects, which
     * the listeners capture; the row is appended to ll_content last.
     */
    private void addView(final Peisong.City city) {
        view = LayoutInflater.from(act).inflate(R.layout.list_choose_peisong, null);
        final TextView tv_city = (TextView) view.findViewById(R.id.tv_city);
        final TextView tv_choose_all = (TextView) view.findViewById(R.id.tv_choose_all);
        final FlowTagView tg_code = (FlowTagView) view.findViewById(R.id.tg_code);
        tv_city.setText(city.getCity());
        setIsCity(city, tv_choose_all);
        final AreaCodeAdapter adapter = new AreaCodeAdapter(act, city.code);
        tg_code.setAdapter(adapter);
        adapter.setOnLLClickListener(new AreaCodeAdapter.onLLClickListener() {

            @Override
            public void onLLClick(int position) {
                // Toggling a tag flips one area, then IsCity recomputes the city flag, setIsCity
                // restyles the toggle and isOk rechecks submit; setIsCity must come after IsCity
                // because it reads the flag IsCity just wrote.
                Peisong.Code code = city.code.get(position);
                Log.e("!!!", code.getAid() + code.getArea());
                Log.e("!!!", code.isCheck() + "");
                if (code.isCheck()) {
                    code.setCheck(false);
                } else {
                    code.setCheck(true);
                }
                Log.e("!!!", code.isCheck() + "");
                adapter.notifyDataSetChanged();
                IsCity(city);
                setIsCity(city, tv_choose_all);
                isOk(allCityList);
            }
        });
        tv_choose_all.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.e("!!!", "tv_choose_all" + city.getCity());
                Log.e("!!!", "tv_choose_all" + city.getAll());
                // The styles set in either branch are replaced right after by setIsCity, which
                // reads the new flag: "1" ends red, "0" ends with the grid border.
                if (city.getAll().equals("0")) {
                    tv_choose_all.setBackground(act.getResources().getDrawable(R.drawable.base_auto_view_border_grid));
                    tv_choose_all.setTextColor(Color.parseColor("#333333"));
                    city.setAll("1");
                    city.setCheck(true);
                } else {
                    tv_choose_all.setBackground(act.getResources().getDrawable(R.drawable.base_auto_view_border_red));
                    tv_choose_all.setTextColor(Color.parseColor("#ed1236"));
                    city.setAll("0");
                    city.setCheck(false);
                }
                Log.e("!!!", "tv_choose_all" + city.getAll());
                // Pushes the new flag down to every area of this city before the toggle is
                // restyled and submit is rechecked.
                setIsCode(city, adapter);
                setIsCity(city, tv_choose_all);
                isOk(allCityList);
            }
        });

        ll_content.addView(view);
    }

    /**
     * 按钮状态更新
     *
     * @param city
     * @param tv_choose_all
     */
    private void setIsCity(Peisong.City city, TextView tv_choose_all) {
        // A flag of "0" gives the grid border with dark text; any other value gives the red border
        // with red text.
        if (city.getAll().equals("0")) {
            tv_choose_all.setBackground(act.getResources().getDrawable(R.drawable.base_auto_view_border_grid));
            tv_choose_all.setTextColor(Color.parseColor("#333333"));
        } else {
            tv_choose_all.setBackground(act.getResources().getDrawable(R.drawable.base_auto_view_border_red));
            tv_choose_all.setTextColor(Color.parseColor("#ed1236"));
        }
    }

    /**
     * 县级地区更新
     *
     * @param city
     * @param adapter
     */
    private void setIsCode(Peisong.City city, AreaCodeAdapter adapter) {
        // Sets every area's check to match the city flag, then redraws the tags so the change
        // shows.
        for (Peisong.Code code : city.code) {
            if (city.getAll().equals("1")) {
                code.setCheck(true);
            } else {
                code.setCheck(false);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 点击县级，对比更新上级地区
     *
     * @param city
     */
    private void IsCity(Peisong.City city) {
        // The city flag becomes "1" only when checked areas equal all areas: 3 areas with 2
        // checked gives "0", 3 of 3 gives "1". A city with no areas compares 0 with 0 and is
        // marked "1".
        int flag = 0;
        for (Peisong.Code code : city.code) {
            if (code.isCheck()) {
                flag++;
            }
        }
        if (flag == city.code.size()) {
            city.setAll("1");
            city.setCheck(true);
        } else {
            city.setAll("0");
            city.setCheck(false);
        }
        Log.e("!!!flag", flag + "");
        Log.e("!!!city.code.size()", city.code.size() + "");
    }

    /**
     * 按选中的县级地区数量更新确定按钮状态
     *
     * @param allCityList
     */
    private void isOk(List<Peisong.City> allCityList) {
        // Counts checked areas across every city; with none, the submit view turns grey and loses
        // its listener so taps do nothing, otherwise it turns red and listens again.
        int flag = 0;
        for (Peisong.City city : allCityList) {
            for (Peisong.Code code : city.code) {
                if (code.isCheck()) {
                    flag++;
                }
            }
        }
        Log.e("!!!flag", flag + "");
        if (flag == 0) {
            tv_submit.setBackgroundResource(R.color.staff_add_cancel_default);
            tv_submit.setOnClickListener(null);
        } else {
            tv_submit.setBackgroundResource(R.color.order_cloud_red);
            tv_submit.setOnClickListener(this);
        }
    }

    /**
     * 打开配送范围
     *
     * @param context
     * @param chooseList
     * @param set
     * @param proviceCode
     * @param proviceName
     * @param cityCode
     * @param cityName
     */
    public static void openChoosePeisongActivity(Context context, List<Peisong.City> chooseList, Set<String> set,
                                                 String proviceCode, String proviceName, String cityCode, String cityName) {

        // context must be an Activity because of the cast below, and the list and set must be
        // Serializable at runtime; the result reaches the caller's onActivityResult under request
        // code 5.
        Intent intent = new Intent(context, ChoosePeisongActivity.class);
        intent.putExtra("chooseList", (Serializable) chooseList);
        intent.putExtra("set", (Serializable) set);
        intent.putExtra("proviceCode", proviceCode);
        intent.putExtra("proviceName", proviceName);
        intent.putExtra("cityCode", cityCode);
        intent.putExtra("cityName", cityName);
        ((Activity) context).startActivityForResult(intent, 5);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
            case R.id.tv_submit: // 配送范围确定
                setSubmit1();
                break;
        }
    }

    private void setSubmit1() {
        // Clears the collections received from the intent and refills them from allCityList.
        chooseList.clear();
        set.clear();
        for (Peisong.City city : allCityList) {
            for (Peisong.Code code : city.code) {
                // Each checked area adds its province, city and own aid, so a city enters set only
                // when at least one of its areas is checked: area A1 checked and A2 not, under
                // city C in province P, give {P, C, A1}.
                if (code.isCheck()) {

                    set.add(code.getPid());
                    set.add(code.getCid());
                    set.add(code.getAid());
                }
            }
        }
        Log.e("!!!set", set.toString());
        // A city whose aid is in set is copied into chooseList, and its areas found in set are
        // copied into that copy's code list; a newcity is built for every city but kept only when
        // added.
        for (Peisong.City city : allCityList) {
            Peisong.City newcity = new Peisong().new City();
            if (set.contains(city.getAid())) {
                newcity.setPid(city.getPid());
                newcity.setAll(city.getAll());
                newcity.setCity(city.getCity());
                newcity.setAid(city.getAid());
                newcity.setCheck(city.isCheck());
                chooseList.add(newcity);
            }
            for (Peisong.Code code : city.code) {
                Peisong.Code newcode = new Peisong().new Code();
                if (set.contains(code.getAid())) {
                    newcode.setArea(code.getArea());
                    newcode.setPid(code.getPid());
                    newcode.setCid(code.getCid());
                    newcode.setCheck(code.isCheck());
                    newcode.setAid(code.getAid());
                    newcity.code.add(newcode);
                }
            }
        }
        Log.e("!!!chooseList", chooseList.toString());
        // Submit is clickable only with at least one checked area, so set is normally non-empty
        // here; with an empty set nothing is returned and the screen stays open.
        if (set.size() > 0) {
            setSubmit2();
        }
    }

    private void setSubmit2() {

        // Both extras hold the rebuilt collections; result code 5 matches the request code the
        // caller opened this screen with.
        Intent data = new Intent();
        data.putExtra("data", (Serializable) chooseList);
        data.putExtra("set", (Serializable) set);
        setResult(5, data);
        finish();
    }
}
