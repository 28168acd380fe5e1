/*
 * One row of the refund list, lighter than RefundDetail. It adds the refund order id and the
 * handle date, and it keeps every value as text, including the amount and the countdown.
 */
package com.app.redshirt.model.order;

/**
 * 退款订单列表项，全部为文本
 */
public class RefundOrder {

    /**
     * Identifies the refund itself; ordNo names the order it belongs to.
     */
    private String refundOrderId;//退款单id
    private String ordGuestname;//顾客
    private String ordNo;//订单号
    private String remark;//备注
    private String handleDate;//处理时间
    private String refundStatus;//退款状态，见 RefundStatus
    /**
     * A string here, unlike the long milliseconds in RefundDetail, so it must be parsed before any
     * arithmetic. A null or non-numeric value would make Long.parseLong throw.
     */
    private String countDownTime;//剩余时间
    private String reason;//原因
    private String refundAmount;//退款金额

    public String getRefundOrderId() {
        return refundOrderId;
    }

    public void setRefundOrderId(String refundOrderId) {
        this.refundOrderId = refundOrderId;
    }

    public String getOrdGuestname() {
        return ordGuestname;
    }

    public void setOrdGuestname(String ordGuestname) {
        this.ordGuestname = ordGuestname;
    }

    public String getOrdNo() {
        return ordNo;
    }

    public void setOrdNo(String ordNo) {
        this.ordNo = ordNo;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getHandleDate() {
        return handleDate;
    }

    public void setHandleDate(String handleDate) {
        this.handleDate = handleDate;
    }

    public String getRefundStatus() {
        return refundStatus;
    }

    public void setRefundStatus(String refundStatus) {
        this.refundStatus = refundStatus;
    }

    public String getCountDownTime() {
        return countDownTime;
    }

    public void setCountDownTime(String countDownTime) {
        this.countDownTime = countDownTime;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getRefundAmount() {
        return refundAmount;
    }

    public void setRefundAmount(String refundAmount) {
        this.refundAmount = refundAmount;
    }
}
