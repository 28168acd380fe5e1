/*
 * Carries either a notice or an update from the update check, told apart by msgTitle. Every field
 * is kept as the string the server sent.
 */
package com.app.redshirt.model.common;

/**
 * Update or notice data: a non-empty msgTitle is a notice, otherwise url, description and
 * renew ("0" lets the user skip) describe the update.
 */
public class UpdateVO {

    private String msgTitle;//公告标题
    private String msgContent;//公告内容
    /**
     * The download address of the new package; a notice does not use it.
     */
    private String url;//下载地址
    private String description;//更新说明
    /**
     * Kept as a string as received; by the class rule, only the text "0" lets the user skip.
     */
    private String renew;//是否强制更新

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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRenew() {
        return renew;
    }

    public void setRenew(String renew) {
        this.renew = renew;
    }
}
