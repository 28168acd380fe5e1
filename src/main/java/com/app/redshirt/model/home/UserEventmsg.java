/*
 * An immutable event whose text is set once, in the constructor.
 */
package com.app.redshirt.model.home;

/**
 * 事件总线上的事件：推送消息到达
 */
public class UserEventmsg {

    private final String message;

    public UserEventmsg(String message) {
        this.message = message;
    }
}
