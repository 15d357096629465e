// Stand-in in stubs/ for the Baidu location SDK: a location fix. The LocationClient stand-in never
// produces one (this device has no location service), so nothing here is ever filled in.
package com.baidu.location;

public class BDLocation {
    private double latitude;
    private double longitude;
    private float radius;
    private String city;
    private String addrStr;
    private String streetNumber;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public String getCity() {
        return city;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getStreetNumber() {
        return streetNumber;
    }
}
