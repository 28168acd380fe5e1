/*
 * Holds one account's name and number together with an available balance. Each value can be set
 * and read without checks.
 */
package com.app.redshirt.model.mine;

public class MentionNow {
    /** 提现账户名称 */
    private String spAccountName;
    /** 提现账户号码 */
    private String spAccountNumber;
    /**    提现可用余额 */
    private double balance;

    public String getSpAccountName() {
        return spAccountName;
    }

    public void setSpAccountName(String spAccountName) {
        this.spAccountName = spAccountName;
    }

    public String getSpAccountNumber() {
        return spAccountNumber;
    }

    public void setSpAccountNumber(String spAccountNumber) {
        this.spAccountNumber = spAccountNumber;
    }

    /**
     * The balance is a double, so sums built from it can carry binary rounding error in small
     * fractions.
     */
    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }
}
