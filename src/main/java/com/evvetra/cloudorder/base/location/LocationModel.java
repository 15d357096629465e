/*
 * Plain holder pairing a LatLng with a display name; loc may be null, and LocationAdapter then
 * reports null coordinates.
 */
package com.evvetra.cloudorder.base.location;

import com.baidu.mapapi.model.LatLng;

/**
 * 地点搜索建议的一项
 */
public class LocationModel {
    private LatLng loc;
    private String name;

    public LatLng getLoc() { return loc; }
    public void setLoc(LatLng loc) { this.loc = loc; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
