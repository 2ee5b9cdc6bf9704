package com.jaltano.bnsmallsdk.share;

/**
 * 分享结果回调（名字的拼写按原样保留）。type 是分享渠道（"2" 微信，"3" QQ），未知渠道时为 null。
 */
public interface OnShareLitsener {
    void result(String type, int code, String extra, String msg);
}
