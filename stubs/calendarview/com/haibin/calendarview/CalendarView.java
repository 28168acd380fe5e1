// Stand-in for the CalendarView library's CalendarView (com.haibin.calendarview), which no Maven
// registry serves. Built in code: a week-day header and a grid of the shown month's days. A tap
// selects a day; a horizontal swipe shows the previous or next month, reports the month change and
// selects that month's day with the same number (or its last day); days in the scheme map are
// marked with their scheme colour and text.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class CalendarView extends LinearLayout {
    private static final int SELECTED_COLOR = 0xFFE53935;
    private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};

    public interface OnCalendarSelectListener {
        /** A day outside the selectable range was picked. */
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        /** month is 1..12. */
        void onMonthChange(int year, int month);
    }

    private int year;
    private int month;
    private Calendar selected;
    private Map<String, Calendar> schemes = new HashMap<>();
    private OnCalendarSelectListener selectListener;
    private OnMonthChangeListener monthChangeListener;
    private final LinearLayout grid;
    private final GestureDetector detector;

    public CalendarView(Context context) {
        this(context, null);
    }

    /**
     * attrs only reaches the superclass; the library reads its calendar XML attributes, such as
     * colours and sizes, which this stub ignores.
     */
    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout header = new LinearLayout(context);
        for (String weekDay : WEEK_DAYS) {
            TextView view = cell();
            view.setText(weekDay);
            view.setTextColor(Color.GRAY);
            header.addView(view, new LayoutParams(0, dp(32), 1));
        }
        addView(header);
        grid = new LinearLayout(context);
        grid.setOrientation(VERTICAL);
        addView(grid);

        java.util.Calendar today = java.util.Calendar.getInstance();
        year = today.get(java.util.Calendar.YEAR);
        month = today.get(java.util.Calendar.MONTH) + 1;
        selected = day(year, month, today.get(java.util.Calendar.DAY_OF_MONTH));
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || Math.abs(e2.getX() - e1.getX()) < Math.abs(e2.getY() - e1.getY())) {
                    return false;
                }
                showMonth(velocityX < 0 ? 1 : -1);
                return true;
            }
        });
        buildMonth();
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        selectListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthChangeListener = listener;
    }

    /** Replaces the marked days; the map is keyed by each Calendar's toString(). */
    public void setSchemeDate(Map<String, Calendar> schemeDates) {
        schemes = schemeDates;
        buildMonth();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        detector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /** Shows the month step months away, reports it and selects the same day number there. */
    private void showMonth(int step) {
        month += step;
        if (month > 12) {
            month = 1;
            year++;
        } else if (month < 1) {
            month = 12;
            year--;
        }
        selected = day(year, month, Math.min(selected.getDay(), daysInMonth()));
        buildMonth();
        if (monthChangeListener != null) {
            monthChangeListener.onMonthChange(year, month);
        }
        if (selectListener != null) {
            selectListener.onCalendarSelect(selected, false);
        }
    }

    private int daysInMonth() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }

    private void buildMonth() {
        grid.removeAllViews();
        java.util.Calendar first = java.util.Calendar.getInstance();
        first.clear();
        first.set(year, month - 1, 1);
        // Weeks here always start on Sunday and leading cells stay blank, while the library can
        // start weeks on Monday or Saturday and can show the neighbouring months' days in those
        // cells.
        int leading = first.get(java.util.Calendar.DAY_OF_WEEK) - 1;
        int days = daysInMonth();
        LinearLayout row = null;
        for (int i = 0; i < leading + days; i++) {
            if (i % 7 == 0) {
                row = new LinearLayout(getContext());
                grid.addView(row);
            }
            TextView view = cell();
            row.addView(view, new LayoutParams(0, dp(44), 1));
            if (i < leading) {
                continue;
            }
            final Calendar calendar = day(year, month, i - leading + 1);
            Calendar scheme = schemes.get(calendar.toString());
            String text = String.valueOf(calendar.getDay());
            if (scheme != null && scheme.getScheme() != null) {
                text += "\n" + scheme.getScheme();
            }
            view.setText(text);
            if (calendar.toString().equals(selected.toString())) {
                view.setTextColor(Color.WHITE);
                view.setBackground(circle(SELECTED_COLOR, true));
            } else if (scheme != null) {
                view.setTextColor(scheme.getSchemeColor());
                view.setBackground(circle(scheme.getSchemeColor(), false));
            }
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selected = calendar;
                    buildMonth();
                    if (selectListener != null) {
                        selectListener.onCalendarSelect(calendar, true);
                    }
                }
            });
        }
    }

    private TextView cell() {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setTextSize(13);
        return view;
    }

    private GradientDrawable circle(int color, boolean filled) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        if (filled) {
            drawable.setColor(color);
        } else {
            drawable.setStroke(dp(1), color);
        }
        return drawable;
    }

    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private static Calendar day(int year, int month, int day) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        return calendar;
    }
}
