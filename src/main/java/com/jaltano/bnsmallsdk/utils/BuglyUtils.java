/*
 * Static helpers around Bugly CrashReport. init configures a UserStrategy from SDK channel,
 * version and package values and starts crash reporting under an id read from the manifest. The
 * other methods set the user id, log the active app id and report caught exceptions. Each library
 * call is wrapped, so a failure is only logged.
 */
package com.jaltano.bnsmallsdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.jaltano.basecompose.utils.ManifestUtils;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.Constant;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Map;

public class BuglyUtils {

    /**
     * Set only after initCrashReport succeeds, so a failed init is tried again on the next call.
     */
    private static boolean isInit = false;

    public static void init(Context context) {
        SmallLog.show("BuglyUtils", "init bugly");
        if (!isInit) {
            try {
                CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
                strategy.setAppChannel(BnSmallManager.getInstance().getAppId());//设置渠道
                strategy.setAppChannel(BnSmallManager.getInstance().getJunhaiChannel());//设置渠道
                strategy.setAppVersion(BnSmallManager.getInstance().getSdkVersion());        //app版本信息
                strategy.setAppPackageName(context.getPackageName());  //app的包名
                strategy.setEnableUserInfo(true); //开启用户信息
                //设置bugly崩溃回调
                strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
                    @Override
                    public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
                        SmallLog.show("BuglyUtils","buglu crash " + errorMessage );
                        return super.onCrashHandleStart(crashType, errorType, errorMessage, errorStack);
                    }
                });
                //初始化APP信息，第一个参数是APP的 Context，第二个参数是APP ID，第三个是是否打开Debug,最后一个参数是设置策略
                CrashReport.initCrashReport(context, getBuglyId(), true, strategy);
                isInit = true;
            } catch (Exception e) {
                SmallLog.show("BuglyUtils", "init bugly error: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads BN_SMALL_BUGLY_ID from the application meta-data and turns any value type into text.
     * When the entry is missing, or the meta-data is absent and the resulting exception is caught,
     * the built-in default string is returned.
     */
    private static String getBuglyId() {
        String id = "YOUR_BUGLY_APP_ID";
        try {
            Object value = ManifestUtils.getApplicationInfo().metaData.get(Constant.BN_SMALL_BUGLY_ID);
            if (value != null) {
                id = ""+value;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Reads the uid from BnSmallManager; an empty uid leaves the Bugly user id unchanged.
     */
    public static void setUid() {
        SmallLog.show("BuglyUtils", "setuid to bugly");
        try {
            String uid = BnSmallManager.getInstance().getUid();
            if (!TextUtils.isEmpty(uid)) {
                CrashReport.setUserId(uid);
            }
        } catch (Exception e) {
            SmallLog.show("BuglyUtils", "login bugly error: " + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Only logs the app id Bugly is running under; a failed lookup logs an empty id.
     */
    public static void queryId() {
        String appId = "";
        try {
            appId = CrashReport.getAppID();
        } catch (Exception e) {
            e.printStackTrace();
        }
        SmallLog.show("BuglyUtils", "the bugly id is:" + appId);
    }

    /**
     * Sends a throwable that the app has already caught as a handled-exception report.
     */
    public static void crash(Throwable throwable) {
        try {
            CrashReport.postCatchedException(throwable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
