/*
 * Holds one appeal record as nine independent String properties behind plain JavaBean getters and
 * setters, with only the implicit no-argument constructor. Nothing is validated, parsed or
 * derived: each setter stores its argument as given and each getter returns it, so fields that
 * were never set read as null.
 */
package com.app.redshirt.model.order;

public class AppealDetail {
    private String ecId;            //申诉单ID
    private String ordNo;            //订单号
    private String ecStarttime;     //申诉单操作时间
    /**
     * Kept as a String, not a number or enum, so checks against status values must be string
     * comparisons, and no range of allowed values is enforced here.
     */
    private String ecAppealStatus;  //申诉结果值
    private String ecAppealDate;    //申诉发起时间
    private String ecAppealType;    //申诉类型
    private String ecAppealReason;  //申诉原因
    /**
     * One String for all images; the class neither splits it nor counts entries.
     */
    private String ecAppealImgs;    //申诉图片
    private String ecAppealReplay;  //申诉回复

    public void setEcId(String ecId) {
        this.ecId = ecId;
    }

    public String getEcId() {
        return ecId;
    }

    public void setOrdNo(String ordNo) {
        this.ordNo = ordNo;
    }

    public String getOrdNo() {
        return ordNo;
    }

    public void setEcStarttime(String ecStarttime) {
        this.ecStarttime = ecStarttime;
    }

    public String getEcStarttime() {
        return ecStarttime;
    }

    public void setEcAppealStatus(String ecAppealStatus) {
        this.ecAppealStatus = ecAppealStatus;
    }

    public String getEcAppealStatus() {
        return ecAppealStatus;
    }

    public void setEcAppealDate(String ecAppealDate) {
        this.ecAppealDate = ecAppealDate;
    }

    public String getEcAppealDate() {
        return ecAppealDate;
    }

    public void setEcAppealType(String ecAppealType) {
        this.ecAppealType = ecAppealType;
    }

    public String getEcAppealType() {
        return ecAppealType;
    }

    public void setEcAppealReason(String ecAppealReason) {
        this.ecAppealReason = ecAppealReason;
    }

    public String getEcAppealReason() {
        return ecAppealReason;
    }

    public void setEcAppealImgs(String ecAppealImgs) {
        this.ecAppealImgs = ecAppealImgs;
    }

    public String getEcAppealImgs() {
        return ecAppealImgs;
    }

    public void setEcAppealReplay(String ecAppealReplay) {
        this.ecAppealReplay = ecAppealReplay;
    }

    public String getEcAppealReplay() {
        return ecAppealReplay;
    }
}
