/*
 * Lets script in a WebView call Java: sendCpData is exposed under the name "android" and forwards
 * its string to the BuyApiInterface given to setQuitInterface, which must be set before script
 * calls it.
 */
package com.jaltano.bnsmallsdk.buy.iapi;

import android.webkit.JavascriptInterface;

public class BuyInterface {
    //与js交互的接口名，JS端用这个名字调用
    public static final String INTERFACE_NAME = "android";
    private BuyApiInterface buyApiInterface;

    /**
     * js发送数据给Android
     * @param cpData
     */
    @JavascriptInterface
    public void sendCpData(String cpData){
        buyApiInterface.sendCpData(cpData);
    }

    /**
     * 方法回调
     * @param buyApiInterface
     */
    public void setQuitInterface(BuyApiInterface buyApiInterface){
        this.buyApiInterface = buyApiInterface;
    }
    /**
     * 暴露给CP或者其他JS调用
     */
    public interface BuyApiInterface {
        void sendCpData(String cpData);
    }
}
