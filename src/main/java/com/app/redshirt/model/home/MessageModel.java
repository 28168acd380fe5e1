/*
 * One class serves both the chat-record list and the message list. Each list is filled only when
 * the reply has that key and is null otherwise, and page carries the totals for either.
 */
package com.app.redshirt.model.home;

import com.app.redshirt.model.common.Page;

import java.util.ArrayList;

/**
 * 消息分页类：聊天记录和订单/公告消息
 */
public class MessageModel {

    private Page page;//分页
    /**
     * Both lists use the same Message item type.
     */
    private ArrayList<Message> chatRecordList;//聊天记录
    private ArrayList<Message> messageList;//消息列表

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    public ArrayList<Message> getChatRecordList() {
        return chatRecordList;
    }

    public void setChatRecordList(ArrayList<Message> chatRecordList) {
        this.chatRecordList = chatRecordList;
    }

    public ArrayList<Message> getMessageList() {
        return messageList;
    }

    public void setMessageList(ArrayList<Message> messageList) {
        this.messageList = messageList;
    }
}
