/*
 * Builds a year and month picker view whose choice is shown as the year, "年", the two-digit month
 * and "月". The two wheels share one scroll listener, which recomputes the string through
 * setCurrentDatetime on each stop. It then sets the string on the given TextView. getMonthPick
 * must run first, because it reads today's date and creates the wheels that the getters and
 * setCurrentDatetime use.
 */
package com.app.redshirt.views.selectDate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.app.redshirt.R;
import com.byl.datepicker.wheelview.WheelView;
import com.byl.datepicker.wheelview.d;

import java.util.Calendar;

public class MonthPickerView {

    public WheelView getYear() {
        return year;
    }

    public WheelView getMonth() {
        return month;
    }

    public int getNorYear() {
        return norYear;
    }


    // 当前时间的年月
    private int norYear;
    private int curMonth;

    // 选中的时间
    private int selectedYear;
    private int selectedMonth;
    private String selectedDateTime;

    private WheelView year;
    private WheelView month;


    /**
     * Years offered before the current one; year index i means year norYear - rang + i, so index
     * rang is this year.
     */
    private int rang = 0;

    // 输入框
    private TextView textView;

    private Context context;

    public MonthPickerView(Context context, TextView textView) {
        super();
        this.context = context;
        this.textView = textView;
    }

    public MonthPickerView(Context context, TextView textView, int rang) {
        super();
        this.context = context;
        this.textView = textView;
        this.rang = rang;
    }


    /**
     * @Description: 生成月份选择器的View
     */
    public View getMonthPick() {
        Calendar calendar = Calendar.getInstance();
        norYear = calendar.get(Calendar.YEAR);
        curMonth = calendar.get(Calendar.MONTH) + 1;// 通过Calendar算出的月数要+1

        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.month_picker_new, null);

        // 年
        year = (WheelView) view.findViewById(R.id.year);
        // The list runs from rang years back up to ten years after norYear.
        com.byl.datepicker.wheelview.a.d numericWheelAdapter1 = new com.byl.datepicker.wheelview.a.d(context, norYear - rang, norYear + 10);
        numericWheelAdapter1.setLabel("年");
        year.setViewAdapter(numericWheelAdapter1);
        year.setCyclic(false);// 不循环
        year.addScrollingListener(scrollListener);

        // 月
        month = (WheelView) view.findViewById(R.id.month);
        com.byl.datepicker.wheelview.a.d numericWheelAdapter2 = new com.byl.datepicker.wheelview.a.d(context, 1, 12, "%02d");
        numericWheelAdapter2.setLabel("月");
        month.setViewAdapter(numericWheelAdapter2);
        month.setCyclic(false);
        month.addScrollingListener(scrollListener);

        year.setVisibleItems(5);// 设置显示行数
        month.setVisibleItems(5);

        // Index rang selects the current year.
        year.setCurrentItem(rang);
        // Month index is month - 1, so March is index 2.
        month.setCurrentItem(curMonth - 1);
        // Sets the first string; the TextView is only written after a scroll ends.
        setCurrentDatetime();
        return view;

    }


    /**
     * Both wheels share this listener; with no day wheel, only the string needs recomputing.
     */
    d scrollListener = new d() {
        @Override
        public void onScrollingStarted(WheelView wheel) {

        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            setCurrentDatetime();
            textView.setText(selectedDateTime);
        }
    };

    public void setCurrentDatetime() {
        // 获取用户所选的年月
        selectedYear = norYear + year.getCurrentItem() - rang;
        selectedMonth = month.getCurrentItem() + 1;

        // The month is zero-padded, so month 5 appears as "05" between "年" and "月".
        selectedDateTime = selectedYear + "年" + String.format("%02d", selectedMonth)
                + "月";
    }


    public String getCurrentSelect() {
        return selectedDateTime;
    }

}
