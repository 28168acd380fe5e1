/*
 * Holds a sign-in streak count, an available total and one month's list of SignDetail records.
 */
package com.app.redshirt.model.mine;

import java.util.ArrayList;

public class SignModel {

    /**
     * The streak is an int, so an absent value reads as 0.
     */
    private int continuitySign;//连续签到天数
    private int redBeanNumber;//可用总数
    /**
     * The list is not null-checked, so it stays null until set. The getter returns this same list
     * object, so edits made through it change this model.
     */
    private ArrayList<SignDetail> signList;//该月总记录

    public int getContinuitySign() {
        return continuitySign;
    }

    public void setContinuitySign(int continuitySign) {
        this.continuitySign = continuitySign;
    }

    public int getRedBeanNumber() {
        return redBeanNumber;
    }

    public void setRedBeanNumber(int redBeanNumber) {
        this.redBeanNumber = redBeanNumber;
    }

    public ArrayList<SignDetail> getSignList() {
        return signList;
    }

    public void setSignList(ArrayList<SignDetail> signList) {
        this.signList = signList;
    }
}
