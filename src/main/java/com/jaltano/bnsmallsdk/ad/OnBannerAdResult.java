package com.jaltano.bnsmallsdk.ad;

/**
 * Banner result: 0 error, 1 shown, 2 closed, 3 click.
 */
public interface OnBannerAdResult {
    void result(int type, String msg);
}
