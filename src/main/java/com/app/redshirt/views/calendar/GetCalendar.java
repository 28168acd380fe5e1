/*
 * Builds a calendar library Calendar for one date, with a fixed scheme color and scheme text, so
 * that the day can be marked on the calendar view.
 */
package com.app.redshirt.views.calendar;

import com.haibin.calendarview.Calendar;

/**
 * 日历标记
 */
public class GetCalendar {

    /**
     * 某天的标记日期（有订单的日子），月份为1-12
     */
    public static Calendar getSchemeCalendarByDay(int year, int month, int day) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(0xFFF83737);
        calendar.setScheme("单");
        return calendar;
    }
}
