/*
 * Holds one red-bean entry: an id paired with a reason, plus a count and a time, all as strings
 * with plain accessors.
 */
package com.app.redshirt.model.mine;

public class SignDetailDetail {

    /**
     * The id and the reason are meant to be read together, but nothing here ties them, so a caller
     * must set both.
     */
    private String rbtId;//id与rbtReason配对(不可空)
    private String rbtNumber;//产生红豆的数量(可空)
    private String rbtTime;//获得时间(不可空)
    /**
     * Only the listed codes are documented. The setter accepts any other text unchanged, so code
     * that maps these codes needs a default case.
     */
    private String rbtReason;//产生红豆的原因(1是连续签到,2是普通签到,3是首次下单,4是分享订单)(不可空)

    public String getRbtId() {
        return rbtId;
    }

    public void setRbtId(String rbtId) {
        this.rbtId = rbtId;
    }

    public String getRbtNumber() {
        return rbtNumber;
    }

    public void setRbtNumber(String rbtNumber) {
        this.rbtNumber = rbtNumber;
    }

    public String getRbtTime() {
        return rbtTime;
    }

    public void setRbtTime(String rbtTime) {
        this.rbtTime = rbtTime;
    }

    public String getRbtReason() {
        return rbtReason;
    }

    public void setRbtReason(String rbtReason) {
        this.rbtReason = rbtReason;
    }
}
