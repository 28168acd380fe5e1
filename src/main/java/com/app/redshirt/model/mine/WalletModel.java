/*
 * One page of wallet transaction records, shaped like the red bean page. Its own code and msg sit
 * beside page, so it maps a whole reply; tranceRecords is null when there are no rows.
 */
package com.app.redshirt.model.mine;

import com.app.redshirt.model.common.Page;

import java.util.ArrayList;

/**
 * 钱包明细分页类，code "200" 表示成功
 */
public class WalletModel {

    /**
     * Compared as text, and its success value differs from ResponseData's.
     */
    private String code;
    private String msg;
    private Page page;//分页
    private ArrayList<WalletDetail> tranceRecords;//交易记录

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

    public ArrayList<WalletDetail> getTranceRecords() {
        return tranceRecords;
    }

    public void setTranceRecords(ArrayList<WalletDetail> tranceRecords) {
        this.tranceRecords = tranceRecords;
    }
}
