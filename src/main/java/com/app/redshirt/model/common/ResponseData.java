/*
 * The envelope of API replies: callers check code first. Every field is a String, so any nested
 * payload has to be parsed again from the text in data.
 */
package com.app.redshirt.model.common;

/**
 * Common reply of the API: code "1" is success, "-1" a dead token. A nested object or array in
 * data arrives here as its JSON text.
 */
public class ResponseData {

    private String code;//状态码
    private String msg;//提示信息
    /**
     * Stays null when the reply carries no data.
     */
    private String data;//数据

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

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
