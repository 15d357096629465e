/*
 * Mutable row object with plain accessors; only name takes part in any logic, through toString.
 */
package com.evvetra.cloudorder.business.mine.model;

/**
 * 本地 address 表的一行（省、市、区县）
 */
public class Address {
    private int id;
    private String aid;
    private String apid;
    private String name;
    private long createDate;
    private int type;
    private int seq;

    /**
     * id has a setter but no getter, so it is written when loaded but not read back through this
     * class.
     */
    public void setId(int id) { this.id = id; }
    public String getAid() { return aid; }
    public void setAid(String aid) { this.aid = aid; }
    public String getApid() { return apid; }
    public void setApid(String apid) { this.apid = apid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public long getCreateDate() { return createDate; }
    public void setCreateDate(long createDate) { this.createDate = createDate; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getSeq() { return seq; }
    public void setSeq(int seq) { this.seq = seq; }

    @Override
    public String toString() {
        // List adapters that render items by toString, such as ArrayAdapter, show just the name.
        return name;
    }
}
