/*
 * One page of complaint orders, shaped like the other paged models: totals in page and rows in
 * complainList. Either one is null when the reply leaves it out.
 */
package com.app.redshirt.model.order;

import com.app.redshirt.model.common.Page;

import java.util.ArrayList;

/**
 * 投诉订单分页类
 */
public class ComplaintModel {

    private Page page;//分页
    private ArrayList<Complaint> complainList;//数据列表

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    public ArrayList<Complaint> getComplainList() {
        return complainList;
    }

    public void setComplainList(ArrayList<Complaint> complainList) {
        this.complainList = complainList;
    }
}
