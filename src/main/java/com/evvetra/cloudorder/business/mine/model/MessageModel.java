/*
 * Mutable bean for one locally stored message row, with plain getters and setters and no logic.
 * Flags, type and times are all strings, so callers compare them as text codes rather than numbers
 * or dates.
 */
package com.evvetra.cloudorder.business.mine.model;

/**
 * 本地消息表的一条消息（messagetype 1 公告，2 订单，3 售后，4 站内信）
 */
public class MessageModel {
    /**
     * mid is an int local key while id is the server's string id, so the same message has two
     * separate identifiers.
     */
    private int mid;// 本地自增主键
    private String id;// 服务端消息id
    private String addtime;
    /**
     * Stored as the string codes "1" or "2", so checks must use equals, not numeric comparison.
     */
    private String deletestatus;// 1 已删除 2 未删除
    private String message;
    /**
     * starttime, endtime, addtime and lastupdatetime are all kept unparsed; nothing here converts
     * or orders them.
     */
    private String starttime;
    private String endtime;
    private String userid;
    /**
     * Also a string code; compare with equals against "1" or "2".
     */
    private String isread;// 1 已读 2 未读
    private String lastupdatetime;
    /**
     * Holds the type code as a string, so match it against "1" to "4" with equals.
     */
    private String messageType;
    private String distributeId;// 配送单id
    private String nTitle;// 公告标题
    private String nSendDept;// 发布单位

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getDeletestatus() {
        return deletestatus;
    }

    public void setDeletestatus(String deletestatus) {
        this.deletestatus = deletestatus;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getIsread() {
        return isread;
    }

    public void setIsread(String isread) {
        this.isread = isread;
    }

    public String getLastupdatetime() {
        return lastupdatetime;
    }

    public void setLastupdatetime(String lastupdatetime) {
        this.lastupdatetime = lastupdatetime;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getDistributeId() {
        return distributeId;
    }

    public void setDistributeId(String distributeId) {
        this.distributeId = distributeId;
    }

    /**
     * The accessor keeps the lower-case n after get, mirroring the field name nTitle; the same
     * holds for getnSendDept.
     */
    public String getnTitle() {
        return nTitle;
    }

    public void setnTitle(String nTitle) {
        this.nTitle = nTitle;
    }

    public String getnSendDept() {
        return nSendDept;
    }

    public void setnSendDept(String nSendDept) {
        this.nSendDept = nSendDept;
    }
}
