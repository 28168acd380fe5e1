/*
 * The full detail of one refund as parsed from a reply. Every field except the countdown is kept
 * as the text sent, and the refundStatus codes are interpreted by RefundStatus.
 */
package com.app.redshirt.model.order;

/**
 * 退款详情；countDownTime 为剩余毫秒数
 */
public class RefundDetail {

    private String ordNo;//订单号
    private String ordGuestname;//顾客
    private String refundType;//退款类型
    /**
     * Held as a string, so the amount is shown exactly as sent, with no floating-point rounding.
     */
    private String refundAmount;//退款金额
    private String reason;//原因
    private String remark;//备注
    private String refundStatus;//退款状态，见 RefundStatus
    /**
     * A long count of the milliseconds left, 0 when the reply omits it. For example, 90000 means
     * one and a half minutes remain; divide by 1000 to get seconds for a timer.
     */
    private long countDownTime;//倒计时(毫秒)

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

    public String getRefundType() {
        return refundType;
    }

    public void setRefundType(String refundType) {
        this.refundType = refundType;
    }

    public String getRefundAmount() {
        return refundAmount;
    }

    public void setRefundAmount(String refundAmount) {
        this.refundAmount = refundAmount;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRefundStatus() {
        return refundStatus;
    }

    public void setRefundStatus(String refundStatus) {
        this.refundStatus = refundStatus;
    }

    public long getCountDownTime() {
        return countDownTime;
    }

    public void setCountDownTime(long countDownTime) {
        this.countDownTime = countDownTime;
    }
}
