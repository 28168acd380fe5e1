/*
 * The top level of the tree from assets/city.json: each province holds its cities and each city
 * its districts. Pickers list these objects directly.
 */
package com.app.redshirt.model.common;

import java.util.ArrayList;

/**
 * A province of assets/city.json with its cities; toString gives the name the picker shows.
 */
public class Province {

    private String provinceName;//省份名称
    private ArrayList<City> city;//城市

    @Override
    public String toString() {
        // Returns null when the JSON had no province name.
        return provinceName;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public ArrayList<City> getCity() {
        return city;
    }

    public void setCity(ArrayList<City> city) {
        this.city = city;
    }
}
