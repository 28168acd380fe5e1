/*
 * Holds the paging totals inside each paged reply model. Both counts stay 0 when the reply leaves
 * them out, because that is the Java default for int fields.
 */
package com.app.redshirt.model.common;

/**
 * Paging block of a list reply.
 */
public class Page {

    private int totalPage;//总页数
    private int totalNumber;//总条数

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public int getTotalNumber() {
        return totalNumber;
    }

    public void setTotalNumber(int totalNumber) {
        this.totalNumber = totalNumber;
    }
}
