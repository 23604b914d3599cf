/*
 * Stand-in for the Baidu location SDK (com.baidu.location, not served by the registry): the options
 * the app sets; the stand-in locates the same way whatever they say.
 */
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String type) {
    }

    public void setIsNeedAddress(boolean need) {
    }

    public void setOpenGps(boolean open) {
    }

    public void setTimeOut(int millis) {
    }

    public void setScanSpan(int millis) {
    }

    public void setLocationNotify(boolean notify) {
    }

    public void setIsNeedLocationDescribe(boolean need) {
    }

    public void setIsNeedLocationPoiList(boolean need) {
    }

    public void setIgnoreKillProcess(boolean ignore) {
    }

    public void SetIgnoreCacheException(boolean ignore) {
    }

    public void setEnableSimulateGps(boolean enable) {
    }
}
