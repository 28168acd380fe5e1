/*
 * Plain bean for one record with a time string, a content string and a flag. These start as null,
 * null and false until set.
 */
package com.app.redshirt.model.order;

public class Record {

    private String placeorderTime;//呼入时间
    private String content;//备注
    /**
     * A primitive boolean, so an unset record reads as false rather than unknown.
     */
    private boolean hasSuccess;//是否接起


    public String getPlaceorderTime() {
        return placeorderTime;
    }

    public void setPlaceorderTime(String placeorderTime) {
        this.placeorderTime = placeorderTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isHasSuccess() {
        return hasSuccess;
    }

    public void setHasSuccess(boolean hasSuccess) {
        this.hasSuccess = hasSuccess;
    }
}
