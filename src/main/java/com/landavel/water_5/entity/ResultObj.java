/*
 * Gson fills code and data by field name. A missing code stays 0, which is not 200, so the callers
 * shown treat it as failure.
 */
package com.landavel.water_5.entity;

/**
 * The server's answer, {"code":200,"data":…}. Read through a raw TypeToken, data holds what Gson
 * makes of untyped JSON: a Double for a number, a String for a string.
 */
public class ResultObj<T> {
    int code;
    T data;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
