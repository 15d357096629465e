/*
 * Holds one advice entry of a list as five plain string fields, each with a getter and setter.
 * Nothing is validated, parsed or defaulted, so every field stays null until it is set.
 */
package com.evvetra.cloudorder.business.mine.model;

public class AdviceCenterListModel {
    /**
     * The date is kept as the text received, so sorting or comparing dates needs the caller to
     * parse it first.
     */
    private String  adviceDate;//	建议更新时间
    private String adviceId;//	建议id
    private String adviceMessage;//	建议消息(信息过多需要折叠显示)
    private String adviceType;//	类型(新品推荐、折让卡叠加、货品缺货提醒、货品波动提醒、赠品领取提醒、等级提升提醒)
    private String distributeId;//	经销商id

    public String getAdviceDate() {
        return adviceDate;
    }

    public void setAdviceDate(String adviceDate) {
        this.adviceDate = adviceDate;
    }

    public String getAdviceId() {
        return adviceId;
    }

    public void setAdviceId(String adviceId) {
        this.adviceId = adviceId;
    }

    public String getAdviceMessage() {
        return adviceMessage;
    }

    public void setAdviceMessage(String adviceMessage) {
        this.adviceMessage = adviceMessage;
    }

    public String getAdviceType() {
        return adviceType;
    }

    public void setAdviceType(String adviceType) {
        this.adviceType = adviceType;
    }

    public String getDistributeId() {
        return distributeId;
    }

    public void setDistributeId(String distributeId) {
        this.distributeId = distributeId;
    }
}
