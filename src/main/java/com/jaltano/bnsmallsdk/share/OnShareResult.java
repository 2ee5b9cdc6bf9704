package com.jaltano.bnsmallsdk.share;

/**
 * WxManager / QQManager 给 BnShareSdk 的分享结果：code 1 成功，0 失败。
 */
public interface OnShareResult {
    void result(int code, String msg);
}
