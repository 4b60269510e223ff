package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map's factory of state changes.
 */
public class MapStatusUpdateFactory {
    public static MapStatusUpdate newMapStatus(MapStatus mapStatus) {
        return new MapStatusUpdate(mapStatus);
    }
}
