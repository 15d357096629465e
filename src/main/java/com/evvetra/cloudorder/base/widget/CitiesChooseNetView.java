/*
 * Shows a bottom popup with three linked wheels for choosing a province, a city and an area,
 * filled with address rows read through AddressDao from the shared database. The constructor
 * inflates the popup and calls initJsonData, which fills the province wheel and cascades through
 * updateCities and updateAreas, so each wheel starts at its first entry. Turning a wheel reaches
 * onChanged, which reloads the wheels below it and keeps the three mCurrent* fields in step with
 * the visible selection. The choose button hands those three addresses to the CitiesChooseListener
 * and closes the popup, and setDefalut can preselect entries by name after construction.
 */
package com.evvetra.cloudorder.base.widget;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseDBHelper;
import com.evvetra.cloudorder.base.util.StringUtil;
import com.evvetra.cloudorder.base.widget.wheel.OnWheelChangedListener;
import com.evvetra.cloudorder.base.widget.wheel.WheelView;
import com.evvetra.cloudorder.base.widget.wheel.adapters.ArrayWheelAdapter;
import com.evvetra.cloudorder.business.mine.dao.AddressDao;
import com.evvetra.cloudorder.business.mine.model.Address;

public class CitiesChooseNetView implements OnWheelChangedListener {
    private WheelView mProvince;
    private WheelView mCity;
    private WheelView mArea;
    private AddressDao dao = new AddressDao();
    private SQLiteDatabase db = BaseDBHelper.getDatabase();
    /**
     * Back the wheel adapters, so each wheel index maps to the same index in its array; the city
     * and area arrays are replaced whenever the wheel above them changes.
     */
    private Address mProvinceAddress[];
    private Address mCityAddress[];
    private Address mAreaAddress[];

    /**
     * Hold the selection passed to the listener; they start as empty Address objects and are
     * overwritten by updateCities, updateAreas and onChanged.
     */
    private Address mCurrentProviceAddress = new Address();
    private Address mCurrentCityAddress = new Address();
    private Address mCurrentAreaAddress = new Address();

    private Activity act;
    private int layoutId;
    private PopupWindow popView;
    private CitiesChooseListener chooselistener;

    public CitiesChooseNetView(Activity act, int layoutId, CitiesChooseListener chooselistener) {
        this.act = act;
        this.layoutId = layoutId;
        this.chooselistener = chooselistener;
        LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // inflate the layout file as a ViewGroup
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.widget_citys_wheel, null);
        layout.findViewById(R.id.layout_empty).setOnClickListener(onClicklistener);
        layout.findViewById(R.id.btn_choose).setOnClickListener(onClicklistener);
        layout.findViewById(R.id.btn_close).setOnClickListener(onClicklistener);
        popView = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popView.setBackgroundDrawable(new BitmapDrawable());
        popView.setOutsideTouchable(false);
        // The wheels must be looked up before initJsonData, which sets their adapters and
        // listeners.
        mProvince = (WheelView) layout.findViewById(R.id.id_province);
        mCity = (WheelView) layout.findViewById(R.id.id_city);
        mArea = (WheelView) layout.findViewById(R.id.id_area);
        initJsonData();

    }

    /**
     * Preselects by name: the province is looked up through the DAO, while city and area are
     * matched against whatever arrays mCityAddress and mAreaAddress hold at this point. Wheel
     * positions come from each match's getSeq() rather than its array index, and because the loops
     * have no break the last matching name wins. An empty province name, or one the DAO can't
     * find, leaves the wheels untouched.
     */
    public void setDefalut(String provice_name, String city_name, String area_name) {
        if (!StringUtil.isEmpty(provice_name)) {
            Address paddr = dao.queryAddressByName(provice_name, "0", db);

            if (paddr != null) {
                mCurrentProviceAddress = paddr;
                mProvince.setCurrentItem(paddr.getSeq());
                for (Address city : mCityAddress) {
                    if (city.getName().equals(city_name)) {
                        mCity.setCurrentItem(city.getSeq());
                    }
                }
                for (Address area : mAreaAddress) {
                    if (area.getName().equals(area_name)) {
                        mArea.setCurrentItem(area.getSeq());
                    }
                }
            }

        }
    }

    public void show() {
        popView.showAtLocation((View) act.findViewById(layoutId), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public void close() {
        if (popView != null && popView.isShowing()) {
            popView.dismiss();
        }
    }

    /**
     * Reloads the area wheel for the selected city.
     */
    private void updateAreas() {
        // Any exception is swallowed, leaving the fields as assigned before the failing step.
        try {
            // The city wheel's position indexes mCityAddress, so that array must be the one behind
            // the city wheel's current adapter.
            int pCurrent = mCity.getCurrentItem();
            mCurrentCityAddress = mCityAddress[pCurrent];
            mAreaAddress = dao.queryAddressByApid(mCurrentCityAddress.getAid(), db);
            // With no areas for the city, mCurrentAreaAddress becomes an empty Address.
            if (mAreaAddress != null && mAreaAddress.length > 0) {
                mCurrentAreaAddress = mAreaAddress[0];
            } else {
                mCurrentAreaAddress = new Address();
            }
            // The area wheel is reset to its first entry, matching the mCurrentAreaAddress chosen
            // above.
            mArea.setViewAdapter(new ArrayWheelAdapter<Address>(act, mAreaAddress));
            mArea.setCurrentItem(0);
        } catch (Exception e) {
        }
    }

    /**
     * Reloads the city wheel for the selected province.
     */
    private void updateCities() {
        try {
            int pCurrent = mProvince.getCurrentItem();
            mCurrentProviceAddress = mProvinceAddress[pCurrent];
            mCityAddress = dao.queryAddressByApid(mCurrentProviceAddress.getAid(), db);
            mCity.setViewAdapter(new ArrayWheelAdapter<Address>(act, mCityAddress));
            // The city wheel is reset to its first entry before updateAreas, so the area list
            // loads for that city.
            mCity.setCurrentItem(0);
            updateAreas();
        } catch (Exception e) {
        }
    }

    /**
     * Loads the provinces and wires up the wheels.
     */
    private void initJsonData() {
        mProvinceAddress = dao.queryAddressByApid("0", db);
        mProvince.setViewAdapter(new ArrayWheelAdapter<Address>(act, mProvinceAddress));
        // Listeners are attached only after the province adapter is set, and updateCities at the
        // end fills the city and area wheels for the first province.
        mProvince.addChangingListener(this);
        mCity.addChangingListener(this);
        mArea.addChangingListener(this);

        mProvince.setVisibleItems(5);
        mCity.setVisibleItems(5);
        mArea.setVisibleItems(5);
        updateCities();
    }

    View.OnClickListener onClicklistener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.layout_empty) {
                close();
            } else if (view.getId() == R.id.btn_choose) {
                // With no listener set, pressing choose neither reports the selection nor closes
                // the popup.
                if (chooselistener != null) {
                    chooselistener.OnCityChoose(mCurrentProviceAddress, mCurrentCityAddress, mCurrentAreaAddress);
                    close();
                }
            } else if (view.getId() == R.id.btn_close) {
                close();
            }
        }
    };

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == mProvince) {
            // updateCities also reloads the areas, so a province change resets both lower wheels.
            updateCities();
        } else if (wheel == mCity) {
            updateAreas();
        } else if (wheel == mArea) {
            int pCurrent = mArea.getCurrentItem();
            // Only the area selection changes here, because no wheel sits below it.
            mCurrentAreaAddress = mAreaAddress[pCurrent];
        }

    }

    /**
     * Receives the chosen province, city and area.
     */
    public interface CitiesChooseListener {
        public void OnCityChoose(Address province, Address city, Address area);
    }


}
