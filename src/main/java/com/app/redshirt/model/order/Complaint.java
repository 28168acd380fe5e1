/*
 * Carries one complaint's order reference, recipient, type, description and status as mutable
 * JavaBean properties. Values pass through setters and getters unchanged. The only defaults are
 * the start and end time fields, which begin as empty strings, while every other field begins as
 * null.
 */
package com.app.redshirt.model.order;

public class Complaint {
    private String ecId;            //申诉单id
    private String ordNo;            //订单号
    private String ordGuestname;    //收货人
    private String ecType;        //申诉类型
    /**
     * 运输中缺货(缺件) 拒收 破损/污损 包装问题 包装污损 物流停滞 服务态度 商品丢失
     * 缺件（货不对板）  查漏补缺 质量问题 收货人要求撤回
     */
    private String ecTypeContent;   //申诉描述
    private String ecDesc;          //申诉内容
    /**
     * A boxed Integer, so an unset status is null, and unboxing it into an int throws
     * NullPointerException.
     */
    private Integer ecStatus;       //申诉状态值
    /**
     * Set independently of ecStatus; nothing here keeps the label matching the numeric value, so
     * callers must set both together.
     */
    private String ecStatusLabel;   //申诉状态
    /**
     * Initialized to an empty string so the getter on an unset start or end time returns "" rather
     * than null; passing null to the setter still replaces it with null.
     */
    private String ecStarttime = "";   //申诉开启时间
    private String ecEndtime = "";      //申诉结束时间
    private String ecAppealDate;      //申诉发起时间

    public String getEcId() {
        return ecId;
    }

    public void setEcId(String ecId) {
        this.ecId = ecId;
    }

    public String getOrdNo() {
        return ordNo;
    }

    public void setOrdNo(String ordNo) {
        this.ordNo = ordNo;
    }

    public String getOrdGuestname() {
        return ordGuestname;
    }

    public void setOrdGuestname(String ordGuestname) {
        this.ordGuestname = ordGuestname;
    }

    public String getEcType() {
        return ecType;
    }

    public void setEcType(String ecType) {
        this.ecType = ecType;
    }

    public String getEcTypeContent() {
        return ecTypeContent;
    }

    public void setEcTypeContent(String ecTypeContent) {
        this.ecTypeContent = ecTypeContent;
    }

    public String getEcDesc() {
        return ecDesc;
    }

    public void setEcDesc(String ecDesc) {
        this.ecDesc = ecDesc;
    }

    public Integer getEcStatus() {
        return ecStatus;
    }

    public void setEcStatus(Integer ecStatus) {
        this.ecStatus = ecStatus;
    }

    public String getEcStatusLabel() {
        return ecStatusLabel;
    }

    public void setEcStatusLabel(String ecStatusLabel) {
        this.ecStatusLabel = ecStatusLabel;
    }

    public String getEcStarttime() {
        return ecStarttime;
    }

    public void setEcStarttime(String ecStarttime) {
        this.ecStarttime = ecStarttime;
    }

    public String getEcEndtime() {
        return ecEndtime;
    }

    public void setEcEndtime(String ecEndtime) {
        this.ecEndtime = ecEndtime;
    }

    public String getEcAppealDate() {
        return ecAppealDate;
    }

    public void setEcAppealDate(String ecAppealDate) {
        this.ecAppealDate = ecAppealDate;
    }
}
