/*
 * Two boolean switches, one for new-order notices and one for service notices, read through
 * is-prefixed getters.
 */
package com.app.redshirt.model.mine;

public class MsgVO {

    /**
     * Both switches are primitive, so each is false until set and is never null.
     */
    private boolean newOrderNotice;//新单提醒(不可空)

    private boolean serviceNotice;//客户服务提醒(不可空)

    public boolean isNewOrderNotice() {
        return newOrderNotice;
    }

    public void setNewOrderNotice(boolean newOrderNotice) {
        this.newOrderNotice = newOrderNotice;
    }

    public boolean isServiceNotice() {
        return serviceNotice;
    }

    public void setServiceNotice(boolean serviceNotice) {
        this.serviceNotice = serviceNotice;
    }
}
