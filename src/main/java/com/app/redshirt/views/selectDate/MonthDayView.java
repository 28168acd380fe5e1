/*
 * Builds a two-wheel month and day picker and keeps the choice as an "MM-dd" string with no year.
 * getDatePick reads today's month and date, inflates the layout and links both wheels to one
 * scroll listener. It then selects today. When either wheel stops, setCurrentDatetime resizes the
 * day wheel for the chosen month and pulls the day back if it is past the month's end. The
 * listener then copies the string into the EditText.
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

public class MonthDayView {

    /**
     * Today's date and 1-based month, set by getDatePick.
     */
    private int curDate;
    private int curMonth;

    // 选中的时间
    private int selectedDay;
    private int selectedMonth;
    /**
     * Two-digit month and day joined by a dash, for example "03-07".
     */
    private String selectedDateTime;

    private WheelView month;
    private WheelView day;

    public WheelView getMonth() {
        return month;
    }

    public WheelView getDay() {
        return day;
    }

    // 输入框
    private EditText editText;

    private Context context;


    public MonthDayView(Context context, EditText editText) {
        super();
        this.context = context;
        this.editText = editText;
    }



    /**
     * @Description: 生成时间选择器的View
     */
    public View getDatePick() {
        Calendar calendar = Calendar.getInstance();
        curMonth = calendar.get(Calendar.MONTH) + 1;// 通过Calendar算出的月数要+1
        curDate = calendar.get(Calendar.DATE);

        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.month_day_item, null);

        // 月
        month = (WheelView) view.findViewById(R.id.month);
        // Index 0 is January, and setCurrentDatetime adds 1 to get the month.
        com.byl.datepicker.wheelview.a.d numericWheelAdapter2 = new com.byl.datepicker.wheelview.a.d(context, 1, 12, "%02d");
        numericWheelAdapter2.setLabel("月");
        month.setViewAdapter(numericWheelAdapter2);
        month.setCyclic(false);
        month.addScrollingListener(scrollListener);

        // 日
        day = (WheelView) view.findViewById(R.id.day);
        // Sizes the day wheel for today's month before today's date is selected in it.
        initDay(curMonth);
        day.setCyclic(false);
        day.addScrollingListener(scrollListener);


        month.setVisibleItems(5);
        day.setVisibleItems(5);

        month.setCurrentItem(curMonth - 1);
        day.setCurrentItem(curDate - 1);
        // Fills selectedDateTime without writing to the EditText.
        setCurrentDatetime();
        return view;

    }

    /**
     * Shared by both wheels, so a stop on either rebuilds the day wheel and rewrites the EditText.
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


    public void setCurrentDatetime() {
        // 获取用户所选的月日
        selectedMonth = month.getCurrentItem() + 1;
        selectedDay = day.getCurrentItem() + 1;

        // 天数对应问题
        initDay(selectedMonth);
        // With day index 30 (the 31st) and month 6, 31 > 30, so the day becomes 30 and the wheel
        // moves to index 29.
        if (selectedDay > getDaysInMonth(selectedMonth)) {
            selectedDay = getDaysInMonth(selectedMonth);
            day.setCurrentItem(selectedDay - 1);
        }

        selectedDateTime = String.format("%02d", selectedMonth)
                + "-" + String.format("%02d", selectedDay);
    }


    public String getCurrentSelect() {
        return selectedDateTime;
    }

    /**
     * @Description: 返回该月的最大天数（二月按29天计）
     */
    private int getDaysInMonth(int month) {
        // With no year known, February is always given 29 days, so the 29th stays selectable.
        int day = 30;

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
                day = 29;
                break;
            // April, June, September, November and any other value give 30.
            default:
                day = 30;
                break;
        }
        return day;
    }

    /**
     * Creates a new day list from 1 to the month's length on every call.
     */
    private void initDay(int month) {
        com.byl.datepicker.wheelview.a.d numericWheelAdapter3 = new com.byl.datepicker.wheelview.a.d(context, 1, getDaysInMonth(month), "%02d");
        numericWheelAdapter3.setLabel("日");
        day.setViewAdapter(numericWheelAdapter3);
    }

}
