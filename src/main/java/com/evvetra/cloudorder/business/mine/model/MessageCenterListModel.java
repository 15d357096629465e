/*
 * Mutable bean for one notice entry with no logic of its own; every field is a plain string, so
 * parsing, formatting and validation are left to whoever fills or shows it.
 */
package com.evvetra.cloudorder.business.mine.model;

/**
 * 系统公告列表的一项
 */
public class MessageCenterListModel {
    private String messageId;
    /**
     * Kept as the raw string; nothing here parses it, so sorting on it is plain text order.
     */
    private String messageDate;
    private String messageText;
    private String person;// 发布单位
    private String messageTitle;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageDate() {
        return messageDate;
    }

    public void setMessageDate(String messageDate) {
        this.messageDate = messageDate;
    }

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public String getPerson() {
        return person;
    }

    public void setPerson(String person) {
        this.person = person;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public void setMessageTitle(String messageTitle) {
        this.messageTitle = messageTitle;
    }
}
