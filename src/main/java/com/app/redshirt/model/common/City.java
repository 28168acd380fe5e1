/*
 * The middle level of the province, city and district tree from assets/city.json. Pickers list
 * these objects directly and take their label from toString.
 */
package com.app.redshirt.model.common;

import java.util.ArrayList;

/**
 * A city of assets/city.json with its districts; toString gives the name the picker shows.
 */
public class City {

    private String cityName;//城市名称
    private ArrayList<Country> district;//区县

    @Override
    public String toString() {
        // Returns null when the JSON had no city name.
        return cityName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public ArrayList<Country> getDistrict() {
        return district;
    }

    public void setDistrict(ArrayList<Country> district) {
        this.district = district;
    }
}
