/*
 * Holds the negotiation records of one complaint; the list is null when the reply lacks that key.
 */
package com.app.redshirt.model.order;

import java.util.List;

/**
 * 投诉协商记录
 */
public class ComplaintConsultModel {

    private List<ComplaintConsult> entreComplainRecords;//协商记录

    public List<ComplaintConsult> getEntreComplainRecords() {
        return entreComplainRecords;
    }

    public void setEntreComplainRecords(List<ComplaintConsult> entreComplainRecords) {
        this.entreComplainRecords = entreComplainRecords;
    }
}
