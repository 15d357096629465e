// Stand-in in stubs/ for the Baidu location SDK: options kept by the LocationClient stand-in.
package com.baidu.location;

public class LocationClientOption {
    private boolean openGps;
    private String coorType;
    private boolean needAddress;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public boolean isOpenGps() {
        return openGps;
    }

    public String getCoorType() {
        return coorType;
    }

    public boolean isNeedAddress() {
        return needAddress;
    }
}
