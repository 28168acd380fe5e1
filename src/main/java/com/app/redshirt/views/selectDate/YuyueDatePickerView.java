/*
 * Builds a year, month and day picker that starts at today. In the current year it lists only the
 * months from this one on, and in the current month only the days from today on. In those cases
 * the month and day lists do not start at 1, so a wheel index is an offset from curMonth or
 * curDate. The scroll listener swaps the month and day lists when the year or month changes.
 * setCurrentDatetime turns the indices back into a "yyyy-MM-dd" string. getDatePick must run first
 * to read today's date and create the wheels.
 */
package com.app.redshirt.views.selectDate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.app.redshirt.R;
import com.byl.datepicker.wheelview.WheelView;
import com.byl.datepicker.wheelview.d;

import java.util.Calendar;

public class YuyueDatePickerView {

    public WheelView getYear() {
        return year;
    }

    public WheelView getMonth() {
        return month;
    }

    public WheelView getDay() {
        return day;
    }

    public int getNorYear() {
        return norYear;
    }

    // 当前时间的年月日
    private int norYear;
    private int curMonth;
    private int curDate;


    // 选中的时间
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    private String selectedDateTime;


    private WheelView year;
    private WheelView month;
    private WheelView day;

    // 输入框
    private EditText editText;

    private Context context;

    public YuyueDatePickerView(Context context, EditText editText) {
        super();
        this.context = context;
        this.editText = editText;
    }


    /**
     * @Description: 生成时间选择器的View
     */
    public View getDatePick() {
        Calendar calendar = Calendar.getInstance();
        norYear = calendar.get(Calendar.YEAR);
        curMonth = calendar.get(Calendar.MONTH) + 1;// 通过Calendar算出的月数要+1
        curDate = calendar.get(Calendar.DATE);

        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.date_picker_new, null);

        // 年
        year = (WheelView) view.findViewById(R.id.year);
        // The year list starts at this year, so index 0 is norYear and the chosen year is norYear
        // + index.
        com.byl.datepicker.wheelview.a.d numericWheelAdapter1 = new com.byl.datepicker.wheelview.a.d(context, norYear, norYear + 10);
        numericWheelAdapter1.setLabel("年");
        year.setViewAdapter(numericWheelAdapter1);
        year.setCyclic(false);// 不循环
        year.addScrollingListener(scrollListener);

        // 月
        month = (WheelView) view.findViewById(R.id.month);
        // Only months from curMonth to 12 are listed, so index 0 is the current month; with
        // curMonth 9, index 2 is November.
        com.byl.datepicker.wheelview.a.d numericWheelAdapter2 = new com.byl.datepicker.wheelview.a.d(context, curMonth, 12, "%02d");
        numericWheelAdapter2.setLabel("月");
        month.setViewAdapter(numericWheelAdapter2);
        month.setCyclic(false);
        month.addScrollingListener(scrollListener);

        // 日
        day = (WheelView) view.findViewById(R.id.day);
        // initDay starts the day list at curDate, so index 0 is today.
        initDay(norYear, curMonth);
        day.setCyclic(false);
        day.addScrollingListener(scrollListener);

        year.setVisibleItems(5);// 设置显示行数
        month.setVisibleItems(5);
        day.setVisibleItems(5);

        year.setCurrentItem(norYear);
        // Under the lists set above, index 0 on these wheels is the current month and today.
        month.setCurrentItem(0);
        day.setCurrentItem(0);
        // Fills selectedDateTime before any scroll; the EditText is only written when a scroll
        // ends.
        setCurrentDatetime();
        return view;

    }

    /**
     * Shared by all three wheels; each stop rebuilds the month and day lists for the new year and
     * month before the date is recomputed.
     */
    com.byl.datepicker.wheelview.d scrollListener = new com.byl.datepicker.wheelview.d() {
        @Override
        public void onScrollingStarted(WheelView wheel) {
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            // 当年只能选择当前月及以后，当月只能选择今天及以后
            if (year.getCurrentItem() == 0) {
                com.byl.datepicker.wheelview.a.d numericWheelAdapter2 = new com.byl.datepicker.wheelview.a.d(context, curMonth, 12, "%02d");
                numericWheelAdapter2.setLabel("月");
                month.setViewAdapter(numericWheelAdapter2);

                // Index 0 is the current month, so the days start at curDate.
                if (month.getCurrentItem() == 0) {

                    com.byl.datepicker.wheelview.a.d numericWheelAdapter3 = new com.byl.datepicker.wheelview.a.d(context, curDate, getDaysInMonth(norYear, curMonth), "%02d");
                    numericWheelAdapter3.setLabel("日");
                    day.setViewAdapter(numericWheelAdapter3);
                } else {

                    // Turns the offset back into a month number: curMonth 9 with index 2 is month
                    // 11, which gives 30 days.
                    com.byl.datepicker.wheelview.a.d numericWheelAdapter3 = new com.byl.datepicker.wheelview.a.d(context, 1, getDaysInMonth(norYear, curMonth + month.getCurrentItem()), "%02d");
                    numericWheelAdapter3.setLabel("日");
                    day.setViewAdapter(numericWheelAdapter3);
                }


            } else {

                // Any later year lists all twelve months from 1.
                com.byl.datepicker.wheelview.a.d numericWheelAdapter2 = new com.byl.datepicker.wheelview.a.d(context, 1, 12, "%02d");
                numericWheelAdapter2.setLabel("月");
                month.setViewAdapter(numericWheelAdapter2);

                // The year is norYear + index and the month is index + 1, since this list starts
                // at January.
                com.byl.datepicker.wheelview.a.d numericWheelAdapter3 = new com.byl.datepicker.wheelview.a.d(context, 1, getDaysInMonth(norYear + year.getCurrentItem(), month.getCurrentItem() + 1), "%02d");
                numericWheelAdapter3.setLabel("日");
                day.setViewAdapter(numericWheelAdapter3);
            }

            setCurrentDatetime();
            editText.setText(selectedDateTime);
        }
    };

    /**
     * Must match the list ranges chosen in the listener, because an index means different things
     * depending on whether the current year and month are selected.
     */
    public void setCurrentDatetime() {
        // 获取用户所选的年月日
        selectedYear = norYear + year.getCurrentItem();

        if (year.getCurrentItem() == 0) {
            // Example: curMonth 9 and month index 2 give month 11.
            selectedMonth = curMonth + month.getCurrentItem();
            if (month.getCurrentItem() == 0) {
                // Example: curDate 20 and day index 5 give the 25th.
                selectedDay = curDate + day.getCurrentItem();
            } else {
                selectedDay = day.getCurrentItem() + 1;
            }
        } else {
            // Outside the current year both lists start at 1, so each index maps to index + 1.
            selectedMonth = month.getCurrentItem() + 1;
            selectedDay = day.getCurrentItem() + 1;
        }

        // Month and day are zero-padded, so November 5 appears as "-11-05" after the year.
        selectedDateTime = selectedYear + "-" + String.format("%02d", selectedMonth)
                + "-" + String.format("%02d", selectedDay);
    }


    public String getCurrentSelect() {
        return selectedDateTime;
    }

    /**
     * @Description: 判断平闰年并返回天数
     */
    private int getDaysInMonth(int year, int month) {
        // A year divisible by 4 gives February 29 days here; any other year gives 28.
        int day = 30;
        boolean leapYear = false;
        switch (year % 4) {
            case 0:
                leapYear = true;
                break;
            default:
                leapYear = false;
                break;
        }
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                day = 31;
                break;
            case 2:
                day = leapYear ? 29 : 28;
                break;
            default:
                day = 30;
                break;
        }
        return day;
    }

    /**
     * @Description: 实时变化每月的天数
     */
    private void initDay(int year, int month) {
        // This day list starts at curDate whatever month is passed; only getDatePick calls
        // initDay, and it passes the current month.
        com.byl.datepicker.wheelview.a.d numericWheelAdapter3 = new com.byl.datepicker.wheelview.a.d(context, curDate, getDaysInMonth(year, month), "%02d");
        numericWheelAdapter3.setLabel("日");
        day.setViewAdapter(numericWheelAdapter3);
    }

}
