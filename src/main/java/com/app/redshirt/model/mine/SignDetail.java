/*
 * One day of the sign-in calendar: a weekday label, whether the day is signed, and the red beans
 * it gives. When a key is omitted, the flag defaults to false and the count to 0.
 */
package com.app.redshirt.model.mine;

/**
 * 签到日历中的一天
 */
public class SignDetail {

    private String week;//星期
    private boolean hasSign;//是否已签到
    private int redBeanCount;//可得红豆数

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public boolean isHasSign() {
        return hasSign;
    }

    public void setHasSign(boolean hasSign) {
        this.hasSign = hasSign;
    }

    public int getRedBeanCount() {
        return redBeanCount;
    }

    public void setRedBeanCount(int redBeanCount) {
        this.redBeanCount = redBeanCount;
    }
}
