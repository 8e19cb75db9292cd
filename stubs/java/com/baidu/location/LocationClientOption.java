/* Stand-in for Baidu's location SDK (com.baidu.location): the options the app sets. */
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    LocationMode mode = LocationMode.Hight_Accuracy;
    String coorType = "gcj02";
    /**
     * Kept as set, with no check; the real SDK treats a repeat interval under 1000 ms as not
     * valid.
     */
    int scanSpan;
    boolean needAddress;
    boolean openGps;
    boolean locationNotify;
    boolean needLocationDescribe;
    boolean needPoiList;
    boolean ignoreKillProcess;
    boolean enableSimulateGps;

    public void setLocationMode(LocationMode mode) { this.mode = mode; }

    public void setCoorType(String coorType) { this.coorType = coorType; }

    /** 0: locate once; otherwise the interval between fixes in ms. */
    public void setScanSpan(int scanSpan) { this.scanSpan = scanSpan; }

    public void setIsNeedAddress(boolean needAddress) { this.needAddress = needAddress; }

    public void setOpenGps(boolean openGps) { this.openGps = openGps; }

    public void setLocationNotify(boolean locationNotify) { this.locationNotify = locationNotify; }

    public void setIsNeedLocationDescribe(boolean need) { this.needLocationDescribe = need; }

    public void setIsNeedLocationPoiList(boolean need) { this.needPoiList = need; }

    public void setIgnoreKillProcess(boolean ignore) { this.ignoreKillProcess = ignore; }

    public void setEnableSimulateGps(boolean enable) { this.enableSimulateGps = enable; }
}
