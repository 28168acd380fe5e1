/*
 * One entry in a refund negotiation history: who wrote it and when, the refund status at that
 * point as display text, what was said, and any proof images.
 */
package com.app.redshirt.model.order;

/**
 * 退款协商记录
 */
public class RefundConsult {

    private String headerImg;//头像
    private String realName;//姓名
    /**
     * Kept as the text the server sent, with no date parsing.
     */
    private String createDate;//时间
    private String refundStatusLabel;//状态
    private String content;//内容
    /**
     * Several image URLs come in this one string, so split it on commas before loading; a null or
     * empty value gives no images.
     */
    private String voucherImg;//凭证图片，逗号分隔

    public String getHeaderImg() {
        return headerImg;
    }

    public void setHeaderImg(String headerImg) {
        this.headerImg = headerImg;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getRefundStatusLabel() {
        return refundStatusLabel;
    }

    public void setRefundStatusLabel(String refundStatusLabel) {
        this.refundStatusLabel = refundStatusLabel;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getVoucherImg() {
        return voucherImg;
    }

    public void setVoucherImg(String voucherImg) {
        this.voucherImg = voucherImg;
    }
}
