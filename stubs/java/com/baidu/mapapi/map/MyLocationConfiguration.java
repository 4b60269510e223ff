package com.baidu.mapapi.map;

/**
 * Stand-in for how the Baidu map shows the device's location: a mode, whether the arrow turns, a
 * marker (null for the default one).
 */
public class MyLocationConfiguration {
    /**
     * Only NORMAL here, whereas the Baidu SDK also has FOLLOWING and COMPASS.
     */
    public enum LocationMode {
        NORMAL
    }

    public final LocationMode locationMode;
    public final boolean enableDirection;
    public final Object customMarker;

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, Object customMarker) {
        this.locationMode = mode;
        this.enableDirection = enableDirection;
        this.customMarker = customMarker;
    }
}
