/*
 * Declares a single no-argument goBack callback for implementing classes to define.
 */
package com.landavel.water_5.impl;

public interface impl {
    public void goBack();
}
