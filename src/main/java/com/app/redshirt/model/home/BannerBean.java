/*
 * Holds one banner's image link, second link and order tag as strings, with plain accessors and no
 * validation.
 */
package com.app.redshirt.model.home;

public class BannerBean {
    private String abImgUrl;//轮播图链接(不可空)
    private String abSecondUrl;//二次跳转链接(可空)
    /**
     * The order tag is a String, not a number, so a caller that orders banners by it must parse it
     * first.
     */
    private String abOrder;//顺序标识(可空)

    public String getAbImgUrl() {
        return abImgUrl;
    }

    public void setAbImgUrl(String abImgUrl) {
        this.abImgUrl = abImgUrl;
    }

    public String getAbSecondUrl() {
        return abSecondUrl;
    }

    public void setAbSecondUrl(String abSecondUrl) {
        this.abSecondUrl = abSecondUrl;
    }

    public String getAbOrder() {
        return abOrder;
    }

    public void setAbOrder(String abOrder) {
        this.abOrder = abOrder;
    }
}
