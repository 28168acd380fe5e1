/*
 * Gathers the full detail of one complaint: order and recipient data, the customer's appeal with
 * its reason, images and expected result, the service reply, and a countdown value. It is a
 * mutable JavaBean whose setters store values unchanged. Every field except countDownTime is a
 * String that reads as null until it is set.
 */
package com.app.redshirt.model.order;

public class ComplaintDetail {
    /**
     * A primitive int, so it defaults to 0, and an unset countdown cannot be told apart from one
     * that is zero; the code assigns it no unit.
     */
    private int countDownTime;      //倒计时时间
    private String ecId;            //申诉单ID
    private String ordNo;           //订单号
    private String ordGuestname;    //收货人
    private String ecStarttime;     //申诉单操作时间
    private String ecType;          //申诉类型
    private String ecImgurl;        //申诉图片链
    /**
     * The status value and its label in ecAppealStatusLabel are separate Strings that nothing here
     * keeps in step; update both together.
     */
    private String ecAppealStatus;  //申诉结果值
    private String ecAppealStatusLabel;//申诉状态
    private String ecAppealDate;    //申诉发起时间
    private String ecAppealReason;  //原客户申诉原因
    private String expectResult;    //申诉上诉期望处理结果
    /**
     * Held as one raw String; any splitting into individual images is left to callers, and an
     * empty or null value is passed through as is.
     */
    private String ecAppealImgs;    //客户申诉时的图片，图片间分号隔开
    private String ecDesc;          //申诉内容
    /**
     * Separate from ecDesc and ecAppealReason, so writing one of these never changes the others.
     */
    private String ecResult;        //客服申诉回复

    public void setEcId(String ecId) {
        this.ecId = ecId;
    }

    public String getEcId() {
        return ecId;
    }

    public void setOrdGuestname(String ordGuestname) {
        this.ordGuestname = ordGuestname;
    }

    public String getOrdGuestname() {
        return ordGuestname;
    }

    public void setEcImgurl(String ecImgurl) {
        this.ecImgurl = ecImgurl;
    }

    public String getEcImgurl() {
        return ecImgurl;
    }

    public void setEcAppealStatus(String ecAppealStatus) {
        this.ecAppealStatus = ecAppealStatus;
    }

    public String getEcAppealStatus() {
        return ecAppealStatus;
    }

    public void setEcType(String ecType) {
        this.ecType = ecType;
    }

    public String getEcType() {
        return ecType;
    }

    public void setEcAppealReason(String ecAppealReason) {
        this.ecAppealReason = ecAppealReason;
    }

    public String getEcAppealReason() {
        return ecAppealReason;
    }

    public void setEcAppealStatusLabel(String ecAppealStatusLabel) {
        this.ecAppealStatusLabel = ecAppealStatusLabel;
    }

    public String getEcAppealStatusLabel() {
        return ecAppealStatusLabel;
    }

    public void setOrdNo(String ordNo) {
        this.ordNo = ordNo;
    }

    public String getOrdNo() {
        return ordNo;
    }

    public void setExpectResult(String expectResult) {
        this.expectResult = expectResult;
    }

    public String getExpectResult() {
        return expectResult;
    }

    public void setEcDesc(String ecDesc) {
        this.ecDesc = ecDesc;
    }

    public String getEcDesc() {
        return ecDesc;
    }

    public void setEcAppealImgs(String ecAppealImgs) {
        this.ecAppealImgs = ecAppealImgs;
    }

    public String getEcAppealImgs() {
        return ecAppealImgs;
    }

    public String getEcAppealDate() {
        return ecAppealDate;
    }

    public void setEcAppealDate(String ecAppealDate) {
        this.ecAppealDate = ecAppealDate;
    }

    public String getEcStarttime() {
        return ecStarttime;
    }

    public void setEcStarttime(String ecStarttime) {
        this.ecStarttime = ecStarttime;
    }

    public int getCountDownTime() {
        return countDownTime;
    }

    public void setCountDownTime(int countDownTime) {
        this.countDownTime = countDownTime;
    }

    public String getEcResult() {
        return ecResult;
    }

    public void setEcResult(String ecResult) {
        this.ecResult = ecResult;
    }
}
