/*
 * One page of red bean income and expense records. It carries its own code and msg next to page,
 * so it maps a whole reply rather than the data text of ResponseData. The rows in redBeanInOutVOs
 * are null when the reply has none.
 */
package com.app.redshirt.model.mine;

import com.app.redshirt.model.common.Page;

import java.util.ArrayList;

/**
 * 红豆明细分页类，code "200" 表示成功
 */
public class RedBeanModel {

    private String code;
    private String msg;
    private Page page;//分页
    private ArrayList<RedBeanDetail> redBeanInOutVOs;//收支记录

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    public ArrayList<RedBeanDetail> getRedBeanInOutVOs() {
        return redBeanInOutVOs;
    }

    public void setRedBeanInOutVOs(ArrayList<RedBeanDetail> redBeanInOutVOs) {
        this.redBeanInOutVOs = redBeanInOutVOs;
    }
}
