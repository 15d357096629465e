/*
 * Mutable bean for one delivery detail row with plain accessors and no logic. Every field,
 * including status and all times, is a string, so status checks use string equality and any time
 * math needs parsing done elsewhere.
 */
package com.evvetra.cloudorder.business.mine.model;

/**
 * 配送明细列表的一项
 */
public class StaffSentListModel {
    private String did;// 配送单id
    private String orderId;// 订单号
    private String orderType;// 1 订单 2 售后单
    /**
     * Codes are strings such as "20" or "80"; compare with equals, since ordering as text differs
     * from numeric order once lengths differ.
     */
    private String dStatus;// 20 待确认 50 待配送 60 配送中 70 关闭 80 成功
    /**
     * Stored as text only; nothing in this class parses, advances or formats it.
     */
    private String scTime;// 服务器当前时间，每秒加一秒
    /**
     * limitTime, dealerLimitTime, startTime and endTime are likewise kept unparsed.
     */
    private String limitTime;// 配送时限
    private String dealerLimitTime;// 确认时限
    private String startTime;// 接单时间
    private String endTime;// 完成时间

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    /**
     * The accessor keeps the lower-case d from the field name dStatus.
     */
    public String getdStatus() {
        return dStatus;
    }

    public void setdStatus(String dStatus) {
        this.dStatus = dStatus;
    }

    public String getScTime() {
        return scTime;
    }

    public void setScTime(String scTime) {
        this.scTime = scTime;
    }

    public String getLimitTime() {
        return limitTime;
    }

    public void setLimitTime(String limitTime) {
        this.limitTime = limitTime;
    }

    public String getDealerLimitTime() {
        return dealerLimitTime;
    }

    public void setDealerLimitTime(String dealerLimitTime) {
        this.dealerLimitTime = dealerLimitTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
