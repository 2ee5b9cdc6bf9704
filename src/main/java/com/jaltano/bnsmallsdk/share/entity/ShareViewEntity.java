package com.jaltano.bnsmallsdk.share.entity;

/**
 * 分享弹窗里的一项：type 0 微信，1 微信朋友圈，2 QQ，3 QQ空间。
 */
public class ShareViewEntity {
    public String name;
    public int type;
}
