/*
 * Holds the parsed reply of the update check. How the UpdateVO in appUpdateVO is read depends on
 * the status text in msg.
 */
package com.app.redshirt.model.common;

/**
 * Reply of the app update check; the status ("200", "415") is in msg.
 */
public class Chack {

    private String msg;//状态
    private UpdateVO appUpdateVO;//更新信息

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public UpdateVO getAppUpdateVO() {
        return appUpdateVO;
    }

    public void setAppUpdateVO(UpdateVO appUpdateVO) {
        this.appUpdateVO = appUpdateVO;
    }
}
