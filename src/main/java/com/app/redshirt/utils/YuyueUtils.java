/*
 * Builds the next 30 calendar days, starting with today, as the dates offered for an appointment.
 * Each entry is a MyTime with year, month, day, its position and a label such as "5月3日"; the first
 * three entries also carry 今天, 明天 or 后天. Days past the end of the current month roll into the next
 * month, and December rolls into January of the next year. getDaysInMonth supplies the length of
 * the current month.
 */
package com.app.redshirt.utils;

import com.app.redshirt.model.common.MyTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class YuyueUtils {

    /**
     * 获取未来30天的数据
     */
    public static List<MyTime> getData() {
        // 获得当前日期对象
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based. Adding 1 gives the 1..12 range that getDaysInMonth and the
        // labels use.
        int month = cal.get(Calendar.MONTH) + 1;
        int dayOfMonth = cal.get(Calendar.DATE);
        // Number of entries produced; index runs from 0 to 29.
        int day = 30;
        List<MyTime> list = new ArrayList<>();
        String time;
        int index = 0;
        // Length of the current month, computed once; the rollover test compares each day_index
        // against it.
        int dayOfMonth_current = getDaysInMonth(year, month);
        MyTime myTime;
        while (index < day) {
            // 获取距离当前时间天数
            int day_index = dayOfMonth + index;
            // 判断当前月份时间日期是否达到临界值
            if (day_index > dayOfMonth_current) {
                // 处于12月份，月份需要重置
                if (month == 12) {
                    // index is never 0 in the rollover branches, because at index 0 day_index
                    // equals today's date, which cannot exceed the month length. So only 明天 and 后天
                    // need a case here.
                    if (index == 1) {
                        // The next-month day is day_index minus the current month length. For
                        // example, on Dec 20, index 12 gives 20+12=32, and 32-31=1, so the label
                        // is "1月1日" and the year is year+1.
                        time = "1月" + (dayOfMonth - dayOfMonth_current + index) + "日(明天)";
                    } else if (index == 2) {
                        time = "1月" + (dayOfMonth - dayOfMonth_current + index) + "日(后天)";
                    } else {
                        time = "1月" + (dayOfMonth - dayOfMonth_current + index) + "日";
                    }
                    myTime = new MyTime();
                    myTime.setIndex(index);
                    myTime.setYear(year + 1);
                    myTime.setMonth(1);
                    myTime.setDay(dayOfMonth - dayOfMonth_current + index);
                    myTime.setTime(time);
                    list.add(myTime);
                } else {
                    if (index == 1) {
                        // For example, on April 25 (30 days), index 7 gives 25+7=32, which is over
                        // 30, so the entry is day 32-30=2 of month 5, labelled "5月2日".
                        time = (month + 1) + "月" + (dayOfMonth - dayOfMonth_current + index) + "日(明天)";
                    } else if (index == 2) {
                        time = (month + 1) + "月" + (dayOfMonth - dayOfMonth_current + index) + "日(后天)";
                    } else {
                        time = (month + 1) + "月" + (dayOfMonth - dayOfMonth_current + index) + "日";
                    }
                    myTime = new MyTime();
                    myTime.setIndex(index);
                    myTime.setYear(year);
                    myTime.setMonth(month + 1);
                    myTime.setDay(dayOfMonth - dayOfMonth_current + index);
                    myTime.setTime(time);
                    list.add(myTime);
                }
            } else {
                // Days still inside this month keep the month and year and use day_index directly;
                // e.g. on May 3, index 2 gives "5月5日(后天)".
                if (index == 0) {
                    time = month + "月" + day_index + "日(今天)";
                } else if (index == 1) {
                    time = month + "月" + day_index + "日(明天)";
                } else if (index == 2) {
                    time = month + "月" + day_index + "日(后天)";
                } else {
                    time = month + "月" + day_index + "日";
                }
                myTime = new MyTime();
                myTime.setIndex(index);
                myTime.setYear(year);
                myTime.setMonth(month);
                myTime.setDay(day_index);
                myTime.setTime(time);
                list.add(myTime);
            }
            index++;
        }
        return list;
    }

    /**
     * 返回指定年份中指定月份的天数
     */
    public static int getDaysInMonth(int year, int month) {
        int day = 30;
        boolean leapYear = false;
        // A year counts as leap when year % 4 is 0; e.g. 2024 gives February 29 days and 2023
        // gives 28.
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
            // Any other month value, including values outside 1..12, gets 30 days.
            default:
                day = 30;
                break;
        }
        return day;
    }

}
