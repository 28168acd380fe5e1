/*
 * The bottom level of the province, city and district tree; it holds only a name and has no
 * children.
 */
package com.app.redshirt.model.common;

/**
 * A district of assets/city.json; toString gives the name the picker shows.
 */
public class Country {

    private String districtName;//区县名称

    @Override
    public String toString() {
        return districtName;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }
}
