/*
 * Holds one dealer's row of order and refund figures as six string fields, with matching getters
 * and setters and no checks.
 */
package com.evvetra.cloudorder.business.mine.model;

public class SentCenterListModel {
    /**
     * Counts and amounts are all kept as strings, so any arithmetic or formatting needs the caller
     * to parse them, and a missing value stays null.
     */
    private String orderSum;//订单数量
    private String refundSum;//	退款数量
    private String userId;// 经销商id
    private String userName;//经销商用户名
    private String totalOrderSum;//历史累积金额
    private String totalRefundSum;//历史累积折让

    public String getOrderSum() {
        return orderSum;
    }

    public void setOrderSum(String orderSum) {
        this.orderSum = orderSum;
    }

    public String getRefundSum() {
        return refundSum;
    }

    public void setRefundSum(String refundSum) {
        this.refundSum = refundSum;
    }


    /**
     * userId and userName are independent fields, and setting one never fills in the other.
     */
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTotalOrderSum() {
        return totalOrderSum;
    }

    public void setTotalOrderSum(String totalOrderSum) {
        this.totalOrderSum = totalOrderSum;
    }

    public String getTotalRefundSum() {
        return totalRefundSum;
    }

    public void setTotalRefundSum(String totalRefundSum) {
        this.totalRefundSum = totalRefundSum;
    }
}
