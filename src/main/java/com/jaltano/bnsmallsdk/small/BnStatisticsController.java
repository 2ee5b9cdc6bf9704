/*
 * Sends game statistics to the channel statistics singleton. When sdkType is 2, it also reshapes
 * the same params into a named custom event for two analytics singletons. The remaining methods
 * pair durStart and durEnd calls with foreground, background, exit and destroy, and keep a
 * background flag for callers.
 */
package com.jaltano.bnsmallsdk.small;

import com.jaltano.bnsmallsdk.ad.statistics.BnStatisticsAdSDK;
import com.jaltano.bnsmallsdk.statistics.FacebookAnalytics;
import com.jaltano.bnsmallsdk.statistics.GoogleAnalytics;
import com.jaltano.bnsmallsdk.statistics.StatisticsSdk;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 统计信息
 */

public class BnStatisticsController {

    /**
     * Volatile, and also read and written under the instance lock by its two accessors.
     */
    private volatile boolean isBackground = false;
    /**
     * sdk类型
     */
    protected int sdkType = 0;

    public void uploadGame(HashMap<String, Object> params) {
        // The channel upload always runs first, while params still holds event and extra; the
        // reshaping below then changes the caller's map in place.
        StatisticsSdk.getInstance().uploadGame(params);//bn渠道统计
        if (sdkType == 2) {
            if (null != params && params.containsKey("event")) {
                String event = params.get("event").toString();
                params.remove("event");
                try {
                    // extra中的键值展开到参数中
                    if (params.containsKey("extra")) {
                        // Example: params {event=lvl, extra={"a":1}} ends as event "lvl" with
                        // params {a="1"}, because getString coerces each value to a string. If
                        // extra is not valid JSON, the catch leaves extra in params while event
                        // has already been removed.
                        JSONObject data = new JSONObject(params.get("extra").toString());
                        if (data.length() > 0) {
                            Iterator<String> iterator = data.keys();
                            String key;
                            String value;
                            while (iterator.hasNext()) {
                                key = iterator.next();
                                value = data.getString(key);
                                params.put(key, value);
                            }
                        }
                        params.remove("extra");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                GoogleAnalytics.getInstance().uploadCustomEvent(event, params);
                FacebookAnalytics.getInstance().uploadCustomEvent(event, params);
            } else {
                SmallLog.showText("BnStatisticsController", "uploadCustomEvent Fail , does not exist eventName , values : " + params);
            }
        }
    }

    public void goAppToHome() {
        StatisticsSdk.getInstance().durEnd();  //bn渠道统计应用进入后台
    }

    public void backAppFromHome() {
        StatisticsSdk.getInstance().durStart(); //bn渠道统计应用返回前台
    }

    public synchronized void setBackground(boolean background) {
        isBackground = background;
    }

    public synchronized boolean isBackground() {
        return isBackground;
    }

    public void exit() {
        StatisticsSdk.getInstance().durEnd();  //bn渠道统计时长结束
        BnStatisticsAdSDK.getInstance().exitGame(BnSmallManager.getInstance().getContext());  //bn广告统计退出游戏
    }

    public void onDestroy() {
        StatisticsSdk.getInstance().durEnd();  //bn渠道统计时长结束
    }

}
