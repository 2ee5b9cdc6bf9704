package com.jaltano.bnsmallsdk.ad.statistics;

import android.app.Activity;
import android.content.Context;

import com.jaltano.bnsmallsdk.utils.SmallLog;

/**
 * Ad statistics state of the SDK's own ads. It keeps what the SDK tells it: the app start
 * (create), the ad init, the game exit and whether the game is in the foreground. It reports
 * nothing itself; the ad events go out through StatisticsSdk.
 */
public class BnStatisticsAdSDK {
    private static volatile BnStatisticsAdSDK instance;
    private Context context;
    private long createTime;
    private boolean isInit = false;
    private boolean foreground = false;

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

    /**
     * Called from Application.onCreate; only the application context is kept, never an activity.
     */
    public void create(Context context) {
        SmallLog.show("BnStatisticsAdSDK", "create");
        if (context != null) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        createTime = System.currentTimeMillis();
    }

    public void init(Context context) {
        SmallLog.show("BnStatisticsAdSDK", "init");
        if (this.context == null) {
            create(context);
        }
        isInit = true;
    }

    public void exitGame(Context context) {
        SmallLog.show("BnStatisticsAdSDK", "exit game");
        isInit = false;
        foreground = false;
    }

    public void onStart(Activity activity) {
        SmallLog.show("BnStatisticsAdSDK", "onStart");
    }

    public void onResume(Activity activity) {
        SmallLog.show("BnStatisticsAdSDK", "onResume");
        foreground = true;
    }

    public void onPause(Activity activity) {
        SmallLog.show("BnStatisticsAdSDK", "onPause");
        foreground = false;
    }

    public void onStop(Activity activity) {
        SmallLog.show("BnStatisticsAdSDK", "onStop");
        foreground = false;
    }

    public void onDestroy(Activity activity) {
        SmallLog.show("BnStatisticsAdSDK", "onDestroy");
        foreground = false;
    }

    public Context getContext() {
        return context;
    }

    public long getCreateTime() {
        return createTime;
    }

    public boolean isInit() {
        return isInit;
    }

    public boolean isForeground() {
        return foreground;
    }
}
