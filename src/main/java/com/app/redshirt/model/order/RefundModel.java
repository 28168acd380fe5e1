/*
 * One page of refund orders: totals in page and RefundOrder rows in orderList. Either one is null
 * when the reply leaves it out.
 */
package com.app.redshirt.model.order;

import com.app.redshirt.model.common.Page;

import java.util.ArrayList;

/**
 * 退款订单分页类
 */
public class RefundModel {

    private Page page;//分页
    private ArrayList<RefundOrder> orderList;//数据列表

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    public ArrayList<RefundOrder> getOrderList() {
        return orderList;
    }

    public void setOrderList(ArrayList<RefundOrder> orderList) {
        this.orderList = orderList;
    }
}
