/*
 * Gson fills the coordinates from a saved point's lat and lng keys, and they stay strings such as
 * "30.1".
 */
package com.landavel.water_5.entity;

/**
 * One saved point of an inspection record, as the server sends it.
 */
public class CheckRecordLocation {
    String lat;
    String lng;

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }
}
