/*
 * Keeps the Activity passed at construction and exposes two annotated methods that page JavaScript
 * can call.
 */
package com.landavel.water_5.util;

import android.app.Activity;
import android.webkit.JavascriptInterface;

public class JSConnect {
    Activity activity;

    public JSConnect(Activity activity){
        this.activity= activity;
    }
    @JavascriptInterface
    public void subNum(String id){
    }

    @JavascriptInterface
    public void initNum(){
    }
}
