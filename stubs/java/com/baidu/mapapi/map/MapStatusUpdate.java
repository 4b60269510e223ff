package com.baidu.mapapi.map;

/**
 * Stand-in for a change of the Baidu map's state: the state to move to.
 */
public class MapStatusUpdate {
    final MapStatus mapStatus;

    MapStatusUpdate(MapStatus mapStatus) {
        this.mapStatus = mapStatus;
    }
}
