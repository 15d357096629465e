/*
 * Shows a bottom popup with year, month and day wheels that offer only dates from today onward,
 * and reports the choice as strings. initJsonData builds a 50-year list starting at the current
 * year. After that, updateCities and updateAreas, which here rebuild the month and day wheels,
 * narrow the months and days whenever the selected year or month is the current one. onChanged
 * keeps currentYear, currentMonth and currentDay equal to the visible selection, and changing a
 * higher wheel resets each wheel below it to its first entry. The choose button passes the three
 * strings to the DateChooseListener.
 */
package com.evvetra.cloudorder.base.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.widget.wheel.OnWheelChangedListener;
import com.evvetra.cloudorder.base.widget.wheel.WheelView;
import com.evvetra.cloudorder.base.widget.wheel.adapters.ArrayWheelAdapter;

import java.util.Calendar;

public class DatePickerView implements OnWheelChangedListener {

    /**
     * Each wheel index maps to the same index in yearMap, monthMap or dayMap.
     */
    private WheelView year, month, day;


    private Activity act;
    private int layoutId;
    private PopupWindow popView;
    private DateChooseListener chooselistener;
    /**
     * Selected values exactly as shown on the wheels: the year as plain decimal digits, the month
     * and day zero-padded to two digits, such as "03" and "07".
     */
    private String currentYear, currentMonth, currentDay;
    /**
     * Fixed at 50 entries; initJsonData fills index i with the current year plus i.
     */
    private String[] yearMap = new String[50];
    /**
     * Rebuilt whenever the wheel above changes, so their length varies; monthMap has all 12
     * entries only when the selected year isn't the current one.
     */
    private String[] monthMap, dayMap;

    /**
     * Only layout_empty and btn_choose are wired, both handled by onClicklistener.
     */
    public DatePickerView(Activity act, int layoutId, DateChooseListener chooselistener) {
        this.act = act;
        this.layoutId = layoutId;
        this.chooselistener = chooselistener;
        LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // inflate the layout file as a ViewGroup
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.view_data_picker, null);
        layout.findViewById(R.id.layout_empty).setOnClickListener(onClicklistener);
        layout.findViewById(R.id.btn_choose).setOnClickListener(onClicklistener);
        popView = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popView.setBackgroundDrawable(new BitmapDrawable());
        popView.setOutsideTouchable(false);
        year = (WheelView) layout.findViewById(R.id.id_year);
        month = (WheelView) layout.findViewById(R.id.id_month);
        day = (WheelView) layout.findViewById(R.id.id_day);

        initJsonData();

    }

    /**
     * Sets the defalut.
     *
     * @param year_name  the year_name
     * @param month_name the month_name
     * @param day_name   the day_name
     */
    public void setDefalut(String year_name, String month_name, String day_name) {
        // The year is matched by exact string, while month and day are compared as integers, so
        // "3" and "03" both match; a non-numeric month or day throws NumberFormatException. A
        // value absent from the current lists leaves that wheel where it was.
        for(int i=0; i < yearMap.length; i++) {
            if(yearMap[i].equals(year_name)) {
                year.setCurrentItem(i);
            }
        }
        int month_num = Integer.parseInt(month_name);
        for (int i = 0; i < monthMap.length; i++) {
            if (Integer.parseInt(monthMap[i]) == month_num) {
                month.setCurrentItem(i);
            }
        }
        int day_num = Integer.parseInt(day_name);
        for (int i = 0; i < dayMap.length; i++) {
            if (Integer.parseInt(dayMap[i]) == day_num) {
                day.setCurrentItem(i);
            }
        }

    }

    /**
     * Show.
     */
    public void show() {
        popView.showAtLocation((View) act.findViewById(layoutId), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Close.
     */
    public void close() {
        if (popView != null && popView.isShowing()) {
            popView.dismiss();
        }
    }



    /**
     * Rebuilds the day wheel for the selected year and month.
     */
    private void updateAreas() {
        Calendar c = Calendar.getInstance();
        int cur_year = c.get(Calendar.YEAR);
        int pycurrent = year.getCurrentItem();
        String pyear = yearMap[pycurrent];
        int cur_month = c.get(Calendar.MONTH) + 1;
        int pmcurrent = month.getCurrentItem();
        String pnonth = monthMap[pmcurrent];
        int month_num = Integer.parseInt(pnonth);
        int cur_day = c.get(Calendar.DAY_OF_MONTH);
        int pdcurrent = day.getCurrentItem();
        String s = dayMap[pdcurrent];
        boolean leap = false;
        int every_month_day = 0;
        int sel_year = Integer.parseInt(pyear);
        // Gregorian leap rule: divisible by 4 but not by 100, or divisible by 400, so 2000 is a
        // leap year and 1900 is not.
        if (sel_year % 4 == 0 && sel_year % 100 != 0 || sel_year % 400 == 0) {
            leap = true;
        }
        if (month_num == 1 || month_num == 3 || month_num == 5 || month_num == 7
                || month_num == 8 || month_num == 10 || month_num == 12) {
            every_month_day = 31;
        }
        if (month_num == 4 || month_num == 6 || month_num == 9 || month_num == 11) {
            every_month_day = 30;
        }
        if (month_num == 2 && leap) {
            every_month_day = 29;
        }
        if (month_num == 2 && leap == false) {
            every_month_day = 28;
        }
        // In the current year and month, the days start from today: on day 20 of a 30-day month,
        // dayMap holds "20" through "30", 11 entries stored at index i - cur_day.
        if (cur_year == Integer.parseInt(pyear) && cur_month == Integer.parseInt(pnonth)) {
            dayMap = new String[every_month_day - cur_day + 1];
            for (int i = cur_day; i <= every_month_day; i++) {
                if (i < 10) {
                    dayMap[i - cur_day] = "0" + i;
                } else {
                    dayMap[i - cur_day] = i + "";
                }
            }
        } else {
            // Otherwise every day from "01" to the month's length is offered; the test is i < 9
            // because the value shown is i + 1.
            dayMap = new String[every_month_day];
            for (int i = 0; i < every_month_day; i++) {
                if (i < 9) {
                    dayMap[i] = "0" + (i + 1);
                } else {
                    dayMap[i] = (i + 1) + "";
                }
            }
        }
        day.setViewAdapter(new ArrayWheelAdapter<String>(act, dayMap));
        day.setCurrentItem(0);
        // currentDay mirrors the reset to index 0, so the reported day matches the visible one.
        currentDay = dayMap[0];
    }

    /**
     * Rebuilds the month wheel for the selected year.
     */
    private void updateCities() {
        Calendar c = Calendar.getInstance();
        int cur_year = c.get(Calendar.YEAR);
        int pycurrent = year.getCurrentItem();
        String pyear = yearMap[pycurrent];
        int cur_month = c.get(Calendar.MONTH) + 1;
        int pmcurrent = month.getCurrentItem();
        String s = monthMap[pmcurrent];
        // For the current year, the months run from this month to December: with cur_month 10,
        // monthMap is "10", "11", "12", that is 13 - 10 = 3 entries.
        if (cur_year == Integer.parseInt(pyear)) {
            monthMap = new String[13 - cur_month];
            for (int i = cur_month; i < 13; i++) {
                if (i < 10) {
                    monthMap[i - cur_month] = "0" + i;
                } else {
                    monthMap[i - cur_month] = "" + i;
                }
            }
        } else {
            // Any other year offers all twelve months.
            monthMap = new String[]{"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};
        }

        month.setViewAdapter(new ArrayWheelAdapter<String>(act, monthMap));
        month.setCurrentItem(0);
        currentMonth = monthMap[0];

        // The month list changed, so the day list is rebuilt for the new first month.
        updateAreas();
    }

    /**
     * Fills the wheels with dates starting from today.
     */
    private void initJsonData() {
        // Builds the initial arrays for today; the leap-year and month-length logic mirrors
        // updateAreas but uses today's year and month.
        Calendar c = Calendar.getInstance();
        int cur_year = c.get(Calendar.YEAR);
        boolean leap = false;
        if (cur_year % 4 == 0 && cur_year % 100 != 0 || cur_year % 400 == 0) {
            leap = true;
        }

        for (int i = cur_year; i < cur_year + 50; i++) {
            yearMap[i - cur_year] = "" + i;
        }

        int cur_month = c.get(Calendar.MONTH) + 1;
        monthMap = new String[13 - cur_month];
        for (int i = cur_month; i < 13; i++) {
            if (i < 10) {
                monthMap[i - cur_month] = "0" + i;
            } else {
                monthMap[i - cur_month] = "" + i;
            }
        }

        int cur_day = c.get(Calendar.DAY_OF_MONTH);
        int every_month_day = 0;
        if (cur_month == 1 || cur_month == 3 || cur_month == 5
                || cur_month == 7 || cur_month == 8 || cur_month == 10 || cur_month == 12) {
            every_month_day = 31;
        }
        if (cur_month == 4 || cur_month == 6 || cur_month == 9 || cur_month == 11) {
            every_month_day = 30;
        }
        if (cur_month == 2 && leap) {
            every_month_day = 29;
        }
        if (cur_month == 2 && leap == false) {
            every_month_day = 28;
        }
        // The days run from today to the month's end: on day 9 of a 30-day month, dayMap is "09"
        // through "30", 22 entries.
        dayMap = new String[every_month_day - cur_day + 1];
        for (int i = cur_day; i <= every_month_day; i++) {
            if (i < 10) {
                dayMap[i - cur_day] = "0" + i;
            } else {
                dayMap[i - cur_day] = "" + i;
            }
        }

        // The current* fields start at index 0 of each list, matching the wheels' starting
        // positions.
        currentDay = dayMap[0];
        currentMonth = monthMap[0];
        currentYear = yearMap[0];
        year.setViewAdapter(new ArrayWheelAdapter<String>(act, yearMap));
        month.setViewAdapter(new ArrayWheelAdapter<String>(act, monthMap));
        day.setViewAdapter(new ArrayWheelAdapter<String>(act, dayMap));
        // Listeners are added only after all three adapters are set.
        year.addChangingListener(this);
        month.addChangingListener(this);
        day.addChangingListener(this);

        year.setVisibleItems(5);
        month.setVisibleItems(5);
        day.setVisibleItems(5);
        // updateCities rebuilds the month and day wheels from the year wheel's position and calls
        // updateAreas itself; the following call then builds the day list once more.
        updateCities();
        updateAreas();
    }

    View.OnClickListener onClicklistener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.layout_empty) {
                close();
            } else if (view.getId() == R.id.btn_choose) {
                // Without a listener, choose neither reports the date nor closes the popup.
                if (chooselistener != null) {
                    chooselistener.OnDateChoose(currentYear, currentMonth, currentDay);
                    close();
                }
            }
        }
    };

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == year) {
            int id = year.getCurrentItem();
            currentYear = yearMap[id];
            // updateCities resets month and day to their first entries and updates currentMonth
            // and currentDay, so a year change drops the earlier month and day choice.
            updateCities();
            updateAreas();

        } else if (wheel == month) {
            int id = month.getCurrentItem();
            currentMonth = monthMap[id];
            // Changing the month resets the day wheel and currentDay to the first day offered.
            updateAreas();
        } else if (wheel == day) {
            int id = day.getCurrentItem();
            currentDay = dayMap[id];
        }
    }

    /**
     * Receives the chosen date.
     */
    public interface DateChooseListener {

        /**
         * On date choose.
         *
         * @param year  the year
         * @param month the month
         * @param day   the day
         */
        public void OnDateChoose(String year, String month, String day);
    }


}
