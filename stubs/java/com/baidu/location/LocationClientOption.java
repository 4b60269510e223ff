package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's options: only the scan span, the time between fixes in ms,
 * is used.
 */
public class LocationClientOption {
    int scanSpan;

    public void setOpenGps(boolean openGps) {
    }

    /**
     * Ignored here, unlike the Baidu SDK, which converts fixes to this type.
     */
    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
