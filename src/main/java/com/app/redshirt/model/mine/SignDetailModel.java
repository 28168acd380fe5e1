/*
 * Pairs paging information with one page of entries held in an ArrayList. The list may be null, so
 * callers check it before iterating.
 */
package com.app.redshirt.model.mine;

import com.app.redshirt.model.common.Page;

import java.util.ArrayList;

public class SignDetailModel {
    private Page page;//分页
    private ArrayList<SignDetailDetail> redBeantails;//红豆明细列表(可空)

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    public ArrayList<SignDetailDetail> getRedBeantails() {
        return redBeantails;
    }

    /**
     * Stores the list reference passed in, so later changes to that list show up through the
     * getter.
     */
    public void setRedBeantails(ArrayList<SignDetailDetail> redBeantails) {
        this.redBeantails = redBeantails;
    }
}
