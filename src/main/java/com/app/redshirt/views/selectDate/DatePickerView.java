/*
 * Builds a three-wheel year, month and day picker view and keeps the chosen date as a "yyyy-MM-dd"
 * string. getDatePick must be called first. It reads today's date, inflates the layout, wires the
 * three wheels and selects today. When any wheel stops scrolling, the shared listener calls
 * setCurrentDatetime and then writes the string into the given EditText. setCurrentDatetime
 * resizes the day wheel for the chosen month and pulls the day back to fit it. getCurrentSelect
 * returns the last string computed.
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

public class DatePickerView {


    // 当前时间的年月日
    private int norYear;
    private int curMonth;
    private int curDate;

    // 选中的时间
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    /**
     * Result of setCurrentDatetime; stays null until getDatePick has run.
     */
    private String selectedDateTime;

    /**
     * Assigned only in getDatePick, so these getters return null before that call.
     */
    private WheelView year;
    private WheelView month;
    private WheelView day;

    /**
     * Number of years offered before the current one, 0 with the two-argument constructor; year
     * index i stands for year norYear - rang + i, so index rang is this year.
     */
    private int rang = 0;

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

    // 输入框
    private EditText editText;

    private Context context;


    public DatePickerView(Context context, EditText editText) {
        super();
        this.context = context;
        this.editText = editText;
    }

    public DatePickerView(Context context, EditText editText, int rang) {
        super();
        this.context = context;
        this.editText = editText;
        this.rang = rang;
    }


    /**
     * @Description: 生成时间选择器的View
     */
    public View getDatePick() {
        // Today is read again on each call, and the index arithmetic in setCurrentDatetime relies
        // on norYear keeping this value afterwards.
        Calendar calendar = Calendar.getInstance();
        norYear = calendar.get(Calendar.YEAR);
        curMonth = calendar.get(Calendar.MONTH) + 1;// 通过Calendar算出的月数要+1
        curDate = calendar.get(Calendar.DATE);

        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.date_picker_new, null);

        // 年
        year = (WheelView) view.findViewById(R.id.year);
        // The year list runs from rang years back to ten years ahead; with rang 2, indices 0, 1
        // and 2 are two years back, last year and this year.
        com.byl.datepicker.wheelview.a.d numericWheelAdapter1 = new com.byl.datepicker.wheelview.a.d(context, norYear - rang, norYear + 10);
        numericWheelAdapter1.setLabel("年");
        year.setViewAdapter(numericWheelAdapter1);
        year.setCyclic(false);// 不循环
        year.addScrollingListener(scrollListener);

        // 月
        month = (WheelView) view.findViewById(R.id.month);
        // Index 0 is January, so a wheel index is always month - 1.
        com.byl.datepicker.wheelview.a.d numericWheelAdapter2 = new com.byl.datepicker.wheelview.a.d(context, 1, 12, "%02d");
        numericWheelAdapter2.setLabel("月");
        month.setViewAdapter(numericWheelAdapter2);
        month.setCyclic(false);
        month.addScrollingListener(scrollListener);

        // 日
        day = (WheelView) view.findViewById(R.id.day);
        // Sizes the day wheel for the current month before today's date is selected in it.
        initDay(norYear, curMonth);
        day.setCyclic(false);
        day.addScrollingListener(scrollListener);

        year.setVisibleItems(5);// 设置显示行数
        month.setVisibleItems(5);
        day.setVisibleItems(5);

        year.getWidth();

        // Index rang is the current year because the list starts rang years back.
        year.setCurrentItem(rang);
        month.setCurrentItem(curMonth - 1);
        // Today's date minus 1 is a valid index since the day wheel was just sized for this month.
        day.setCurrentItem(curDate - 1);
        // Gives getCurrentSelect a value before any scroll; the EditText is written only when a
        // scroll ends.
        setCurrentDatetime();
        return view;

    }

    /**
     * One listener for all three wheels, so a stop on any of them recomputes the whole date and
     * rewrites the EditText.
     */
    d scrollListener = new d() {
        @Override
        public void onScrollingStarted(WheelView wheel) {

        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            setCurrentDatetime();
            editText.setText(selectedDateTime);
        }
    };


    /**
     * Reads all three wheels, so it needs getDatePick to have created them first.
     */
    public void setCurrentDatetime() {
        // 获取用户所选的年月日
        selectedYear = norYear + year.getCurrentItem() - rang;
        selectedMonth = month.getCurrentItem() + 1;
        // 天数对应问题
        initDay(selectedYear, selectedMonth);
        // With day index 30 (the 31st) and April chosen, min(31, 30) gives 30, and the next line
        // moves the wheel to index 29.
        selectedDay = Math.min(day.getCurrentItem() + 1, getDaysInMonth(selectedYear, selectedMonth));
        day.setCurrentItem(selectedDay - 1);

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
        // Gets the month length from the month number; a year divisible by 4 is treated as leap,
        // so February has 29 days then and 28 otherwise.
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
            // April, June, September, November and any other value end up here and give 30.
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
        // Runs on every recompute, so the day wheel gets a new list from 1 to the month's length
        // each time a wheel stops.
        com.byl.datepicker.wheelview.a.d numericWheelAdapter3 = new com.byl.datepicker.wheelview.a.d(context, 1, getDaysInMonth(year, month), "%02d");
        numericWheelAdapter3.setLabel("日");
        day.setViewAdapter(numericWheelAdapter3);
    }

}
