/*
 * One page of orders: page gives the totals and orderList the rows. Both are null when the reply
 * omits them, so check them before use.
 */
package com.app.redshirt.model.order;

import com.app.redshirt.model.common.Page;

import java.util.ArrayList;

/**
 * 订单分页类
 */
public class OrderModel {

    private Page page;//分页
    private ArrayList<Order> orderList;//数据列表

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    public ArrayList<Order> getOrderList() {
        return orderList;
    }

    public void setOrderList(ArrayList<Order> orderList) {
        this.orderList = orderList;
    }
}
