/*
 * Stores one entry's count, time and description as strings, with plain accessors only.
 */
package com.app.redshirt.model.mine;

public class RedBeanDetail {
    /**
     * The count is a String that may be null, so it must be null-checked and parsed before any
     * summing.
     */
    private String rbtNumber;//产生红豆的数量(可空)
    private String rbtTime;//获得时间(不可空)
    private String content;//描述(可空)

    public String getRbtNumber() {
        return rbtNumber;
    }

    public void setRbtNumber(String rbtNumber) {
        this.rbtNumber = rbtNumber;
    }

    public String getRbtTime() {
        return rbtTime;
    }

    public void setRbtTime(String rbtTime) {
        this.rbtTime = rbtTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
