package com.baidu.location;

import android.location.Location;

/**
 * Stand-in for the Baidu location SDK's fix: an android Location and the address line found for it
 * (null when none).
 */
public class BDLocation {
    private final Location location;
    private final String locationDescribe;

    BDLocation(Location location, String locationDescribe) {
        this.location = location;
        this.locationDescribe = locationDescribe;
    }

    /**
     * The coordinates are the raw android fix, whereas the Baidu SDK gives them in the coordinate
     * type set on the option.
     */
    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public float getRadius() {
        return location.getAccuracy();
    }

    public String getLocationDescribe() {
        return locationDescribe;
    }
}
