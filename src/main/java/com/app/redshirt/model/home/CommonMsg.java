/*
 * Holds a push payload. Being Serializable lets a whole instance travel as one Intent extra, so
 * adding a field that cannot be serialized would break that. All fields are strings, and each
 * stays null when the JSON lacks its key.
 */
package com.app.redshirt.model.home;

import java.io.Serializable;

/**
 * 推送透传消息，JSON键为 msgType、ordNo、msgTitle、msgContent；随通知 Intent 传递，所以可序列化。
 */
public class CommonMsg implements Serializable {

    private String msgType;//消息类型
    private String ordNo;//订单号
    private String msgTitle;//标题
    private String msgContent;//内容

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getOrdNo() {
        return ordNo;
    }

    public void setOrdNo(String ordNo) {
        this.ordNo = ordNo;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }
}
