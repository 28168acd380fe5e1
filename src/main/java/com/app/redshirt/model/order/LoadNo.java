/*
 * Pairs a number with an arrival value, both Strings, which are set at construction and can be
 * replaced afterwards through the setters.
 */
package com.app.redshirt.model.order;

public class LoadNo {
    private String no;
    private String arrival;
    public LoadNo(String no,String arrival){
        this.no = no;
        this.arrival = arrival;
    }
    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getArrival() {
        return arrival;
    }

    public void setArrival(String arrival) {
        this.arrival = arrival;
    }
}
