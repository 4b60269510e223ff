package com.baidu.mapapi.map;

/**
 * Stand-in for what can be drawn over the Baidu map.
 */
public abstract class OverlayOptions {
}
