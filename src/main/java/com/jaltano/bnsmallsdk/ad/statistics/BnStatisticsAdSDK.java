package com.jaltano.bnsmallsdk.ad.statistics;

import android.app.Activity;
import android.content.Context;

import com.jaltano.bnsmallsdk.utils.SmallLog;

/**
 * Ad statistics of the SDK's own ads. The SDK tells it the app start (create), the ad init, the
 * game exit and the lifecycle; it keeps and reports nothing itself, as the ad events go out
 * through StatisticsSdk.
 */
public class BnStatisticsAdSDK {
    private static volatile BnStatisticsAdSDK instance;

    public static BnStatisticsAdSDK getInstance() {
        if (instance == null) {
            synchronized (BnStatisticsAdSDK.class) {
                if (instance == null) {
                    instance = new BnStatisticsAdSDK();
                }
            }
        }
        return instance;
    }

    public void create(Context context) {
        SmallLog.show("BnStatisticsAdSDK", "create");
    }

    public void init(Context context) {
        SmallLog.show("BnStatisticsAdSDK", "init");
    }

    public void exitGame(Context context) {
        SmallLog.show("BnStatisticsAdSDK", "exit game");
    }

    public void onStart(Activity activity) {
        SmallLog.show("BnStatisticsAdSDK", "onStart");
    }

    public void onResume(Activity activity) {
        SmallLog.show("BnStatisticsAdSDK", "onResume");
    }

    public void onPause(Activity activity) {
        SmallLog.show("BnStatisticsAdSDK", "onPause");
    }

    public void onStop(Activity activity) {
        SmallLog.show("BnStatisticsAdSDK", "onStop");
    }

    public void onDestroy(Activity activity) {
        SmallLog.show("BnStatisticsAdSDK", "onDestroy");
    }
}
