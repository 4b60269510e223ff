/*
 * Holds one image's file path as a plain mutable string.
 */
package com.landavel.water_5.entity;

public class MImage {
    String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
