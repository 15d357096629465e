/*
 * Mutable bean for one contact row with plain accessors. SortAdapter reads sortLetters for
 * grouping, info for the disabled marker, and trueName and userPhone for the second line.
 */
package com.evvetra.cloudorder.business.mine.util;

/**
 * 通讯录列表的一项（门店员工或下属服务商）
 */
public class StaffModel {
    private String id;
    private String name;
    private String trueName;
    /**
     * SortAdapter treats the string "-1" here as a disabled staff member for type 1 lists.
     */
    private String info;
    private String picId;
    private String userPhone;
    /**
     * Its first character is the group key SortAdapter compares against; null or empty means the
     * row never gets a header.
     */
    private String sortLetters;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTrueName() {
        return trueName;
    }

    public void setTrueName(String trueName) {
        this.trueName = trueName;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getPicId() {
        return picId;
    }

    public void setPicId(String picId) {
        this.picId = picId;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
