/*
 * A reply that holds a work order's message records as a real list in data, not as JSON text as
 * ResponseData does; its success code differs too.
 */
package com.app.redshirt.model.wo;

import java.util.List;

/**
 * 工单沟通记录，code "0" 表示成功
 */
public class QuestionMsgList {

    private String code;
    private String msg;
    private List<WorkOrderTail> data;//记录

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

    public List<WorkOrderTail> getData() {
        return data;
    }

    public void setData(List<WorkOrderTail> data) {
        this.data = data;
    }
}
