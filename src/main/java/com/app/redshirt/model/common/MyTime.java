/*
 * Holds one entry of the appointment date wheel, filled field by field through its setters.
 */
package com.app.redshirt.model.common;

/**
 * One day of the appointment wheel: the wheel shows time (e.g. "3月5日(明天)"), and getDate gives
 * the same day as "yyyy-MM-dd", the format of DateUtils.getDay().
 */
public class MyTime {

    private int index;//距今天数
    private int year;
    private int month;
    private int day;
    private String time;//显示文字

    public void setIndex(int index) {
        this.index = index;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDate() {
        // Pads month and day to two digits, so month 3 and day 5 become "03" and "05". Month is
        // used as set, so it must be 1 to 12 and not a 0-based calendar month.
        return String.format("%d-%02d-%02d", year, month, day);
    }

    @Override
    public String toString() {
        // The wheel shows this text; it is null until setTime is called.
        return time;
    }
}
