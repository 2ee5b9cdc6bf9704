package com.jaltano.bnsmallsdk.share;

import com.jaltano.bnsmallsdk.utils.SmallLog;

/**
 * Keeps whether a WeChat share request has gone out and is not yet handed over. The game's onStop
 * checks it to know that it is leaving for WeChat.
 */
public class WxShareHelper {

    private static WxShareHelper instance;
    private boolean isToWx = false;

    public static synchronized WxShareHelper getInstance() {
        if (instance == null) {
            instance = new WxShareHelper();
        }
        return instance;
    }

    /**
     * WxManager sets it when WeChat took the request.
     */
    public void setIsToWx(boolean isToWx) {
        this.isToWx = isToWx;
    }

    public boolean getIsToWx() {
        return isToWx;
    }

    /**
     * The request reached WeChat (the game left for it, or WeChat answered): later stops of the
     * game are no longer a trip to WeChat.
     */
    public void sendMessage() {
        SmallLog.show("WxShareHelper", "sendMessage " + isToWx);
        isToWx = false;
    }
}
