package com.jaltano.bnsmallsdk.ad;

/**
 * Splash result: 0 error, 1 shown, 2 closed or skipped, 3 click.
 */
public interface OnSplashResult {
    void result(int state, String msg);
}
