/*
 * The result of checking the order behind a message: its id, its status as text, and hasSelf.
 * hasSelf is false both when the order belongs to someone else and when the reply omits the flag.
 */
package com.app.redshirt.model.home;

/**
 * 消息对应订单的检查结果
 */
public class MessageCheck {

    private String orderId;//订单id
    private String orderStatus;//订单状态
    private boolean hasSelf;//是否自己的订单

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public boolean isHasSelf() {
        return hasSelf;
    }

    public void setHasSelf(boolean hasSelf) {
        this.hasSelf = hasSelf;
    }
}
