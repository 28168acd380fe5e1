/*
 * Holds one record tied to a complaint: its identifiers, an operator's real name, a nickname and
 * avatar, text content, an image reference, a status with its label, and a creation date. All ten
 * fields are Strings with no defaults, so unset ones read as null, and the accessors store and
 * return values without any checks.
 */
package com.app.redshirt.model.order;

public class ComplaintConsult {
    private String complainStatus;//申诉状态
    private String entreComplainId ;//运单申诉id
    private String recordId;//申诉流水id
    private String realName;//	操作人或回复人真实姓名
    private String content ;//申诉内容
    private String voucherImg;//凭证截图
    /**
     * Stored separately from complainStatus; no code here derives one from the other, so both must
     * be filled for them to agree.
     */
    private String complainStatusLabel ;//申诉状态描述;
    private String headerImg ;// 头像地址
    private String userName;// 用户昵称

    /**
     * A plain String with no date format parsed or enforced, so any ordering by this field
     * compares text, not points in time.
     */
    private String createDate;//创建日期

    public void setComplainStatus(String complainStatus) {
        this.complainStatus = complainStatus;
    }

    public String getComplainStatus() {
        return complainStatus;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getRealName() {
        return realName;
    }

    public void setVoucherImg(String voucherImg) {
        this.voucherImg = voucherImg;
    }

    public String getVoucherImg() {
        return voucherImg;
    }

    public void setComplainStatusLabel(String complainStatusLabel) {
        this.complainStatusLabel = complainStatusLabel;
    }

    public String getComplainStatusLabel() {
        return complainStatusLabel;
    }

    public void setHeaderImg(String headerImg) {
        this.headerImg = headerImg;
    }

    public String getHeaderImg() {
        return headerImg;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setEntreComplainId(String entreComplainId) {
        this.entreComplainId = entreComplainId;
    }

    public String getEntreComplainId() {
        return entreComplainId;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }
}
