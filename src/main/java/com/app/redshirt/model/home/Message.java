/*
 * Holds one message as sixteen nullable strings. One group holds the message itself: title,
 * content, type, note, id and creation time. A cr-prefixed group holds a linked contact record,
 * and the remaining fields are a message status, a company name and a business id. Every accessor
 * only reads or writes its own field. Nothing parses the times or checks that the two groups
 * agree.
 */
package com.app.redshirt.model.home;

public class Message {
    private String messageTitle;//消息标题(可空)
    private String messageContent;//消息内容(可空)
    private String messageType;//消息类型(可空)
    private String note;//备注(可空)
    private String msgId;//消息id(可空)
    /**
     * The creation time is stored as text in whatever form it arrives, and no conversion happens
     * here.
     */
    private String createTime;//消息创建时间(可空)

    /**
     * The fields from here down describe the contact record. When a message has none, they keep
     * their default of null.
     */
    private String crId;//客户记录id(可空)
    /**
     * The contact time is also plain text, kept separately from createTime, so the two need not
     * match or share a format.
     */
    private String crTime;//联系时间(可空)
    private String crStatus;//客户联系状态(可空)
    private String crContent;//联系内容(可空)
    /**
     * The image is held only as its URL string, not as image data.
     */
    private String crImg;//联系图片url(可空)
    private String crOrdNo;//联系订单编号(可空)
    private String crContacts;//联系人(可空)
    /**
     * The message status is separate from crStatus, and each is set on its own, so one can change
     * without the other.
     */
    private String messageStatus;//消息状态(可空)
    private String crCompanyName;//火柴工名字(可空)
    /**
     * The business id is a String like every other field here, so comparing ids needs equals
     * rather than ==.
     */
    private String businessId;//商家id(可空)

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setMessageTitle(String messageTitle) {
        this.messageTitle = messageTitle;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return note;
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public String getCrId() {
        return crId;
    }

    public void setCrId(String crId) {
        this.crId = crId;
    }

    public String getCrTime() {
        return crTime;
    }

    public void setCrTime(String crTime) {
        this.crTime = crTime;
    }

    public String getCrStatus() {
        return crStatus;
    }

    public void setCrStatus(String crStatus) {
        this.crStatus = crStatus;
    }

    public String getCrContent() {
        return crContent;
    }

    public void setCrContent(String crContent) {
        this.crContent = crContent;
    }

    public String getCrImg() {
        return crImg;
    }

    public void setCrImg(String crImg) {
        this.crImg = crImg;
    }

    public String getCrOrdNo() {
        return crOrdNo;
    }

    public void setCrOrdNo(String crOrdNo) {
        this.crOrdNo = crOrdNo;
    }

    public String getCrContacts() {
        return crContacts;
    }

    public void setCrContacts(String crContacts) {
        this.crContacts = crContacts;
    }

    public String getMessageStatus() {
        return messageStatus;
    }

    public void setMessageStatus(String messageStatus) {
        this.messageStatus = messageStatus;
    }

    public String getCrCompanyName() {
        return crCompanyName;
    }

    public void setCrCompanyName(String crCompanyName) {
        this.crCompanyName = crCompanyName;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }
}
