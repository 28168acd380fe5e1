/*
 * Plain bean for the code, message and data list of a list-shaped server reply, bound by the JSON
 * parser by property name.
 */
package com.app.redshirt.utils.http;

import java.util.List;

/**
 * Common reply whose data is a JSON array; fastjson fills the raw list with JSONObjects.
 */
public class HBXHttpResponseWithList {

    private String code;//状态码
    private String msg;//提示信息
    private List data;//数据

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

    /**
     * The list is raw, so callers convert each element themselves.
     */
    public List getData() {
        return data;
    }

    public void setData(List data) {
        this.data = data;
    }
}
