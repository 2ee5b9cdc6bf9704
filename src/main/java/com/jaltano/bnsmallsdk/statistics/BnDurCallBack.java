package com.jaltano.bnsmallsdk.statistics;

/**
 * Answer of a duration report: 200 when the server answered, else the HTTP state (-1 no network).
 */
public interface BnDurCallBack {
    void result(int code, String msg);
}
