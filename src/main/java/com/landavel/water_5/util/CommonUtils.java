package com.landavel.water_5.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class CommonUtils {
    /**
     * One timestamp is shared by all callers, so a tap on one button within 500 ms of a tap on
     * another also counts as fast.
     */
    private static long lastClickTime;

    /**
     * True when the previous call was under half a second ago.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        boolean fast = time - lastClickTime < 500;
        // The time is stored even when the click is fast, so tapping every 400 ms stays blocked.
        lastClickTime = time;
        return fast;
    }

    public static boolean isExistCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }
}
