/*
 * Plain bean for the code, message and data of an object-shaped server reply, filled by the JSON
 * parser through its setters.
 */
package com.app.redshirt.utils.http;

/**
 * Common reply whose data is kept as parsed JSON (a JSONObject or JSONArray, whose toString gives
 * its JSON text).
 */
public class HBXHttpResponseWithObject {

    private String code;//状态码
    private String msg;//提示信息
    private Object data;//数据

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
     * Typed as Object; cast to the expected shape or reparse its JSON text.
     */
    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
