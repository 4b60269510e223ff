package com.zhy.http.okhttp.callback;

import okhttp3.Call;

/**
 * Stand-in for the okhttp-utils callback (not served): both methods are called on the main looper.
 */
public abstract class StringCallback {
    /**
     * Lacks okhttp-utils' onBefore and onAfter hooks.
     */
    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
