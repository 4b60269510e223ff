package com.baidu.mapapi;

import android.app.ActivityThread;
import android.content.Context;

/**
 * Stand-in for the Baidu map SDK's manager (Baidu's SDK and servers can't be had): getContext() is
 * the running application, with no registration.
 */
public class BMapManager {
    public static Context getContext() {
        return ActivityThread.currentApplication();
    }
}
