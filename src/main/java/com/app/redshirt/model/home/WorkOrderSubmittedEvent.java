/*
 * An immutable event object; its text is set once, by the constructor.
 */
package com.app.redshirt.model.home;

/**
 * 事件总线上的事件：问题单提交成功
 */
public class WorkOrderSubmittedEvent {

    private final String message;

    public WorkOrderSubmittedEvent(String message) {
        this.message = message;
    }
}
