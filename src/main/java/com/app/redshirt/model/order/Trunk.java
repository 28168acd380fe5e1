/*
 * A logistics company entry; only its name is kept, and the name is null when absent.
 */
package com.app.redshirt.model.order;

/**
 * 物流公司
 */
public class Trunk {

    private String lcName;//物流公司名称

    public String getLcName() {
        return lcName;
    }

    public void setLcName(String lcName) {
        this.lcName = lcName;
    }
}
