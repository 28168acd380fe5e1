/*
 * One page of quote orders: page gives the totals and orderList the rows. Either one is null when
 * the reply leaves it out.
 */
package com.app.redshirt.model.home;

import com.app.redshirt.model.common.Page;

import java.util.ArrayList;

/**
 * 报价订单分页类
 */
public class HistoryModel {

    private Page page;//分页
    private ArrayList<HistoryOrder> orderList;//数据列表

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    public ArrayList<HistoryOrder> getOrderList() {
        return orderList;
    }

    public void setOrderList(ArrayList<HistoryOrder> orderList) {
        this.orderList = orderList;
    }
}
