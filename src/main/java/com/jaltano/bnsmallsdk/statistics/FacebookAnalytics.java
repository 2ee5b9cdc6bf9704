/*
 * Wraps a Facebook AppEventsLogger in a lazily created shared instance. init must run first to
 * build the logger from a Context. After that, uploadCustomEvent turns a map into a Bundle of
 * string values and logs it under the event name. Calling uploadCustomEvent before init fails on
 * the null logger.
 */
package com.jaltano.bnsmallsdk.statistics;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.util.HashMap;

/**
 * describe：统计：Facebook分析
 */
public class FacebookAnalytics {
    private final String TAG = "FacebookAnalytics";
    private Context mContext;
    private AppEventsLogger mAppEventsLogger;
    private static FacebookAnalytics instance;

    public static FacebookAnalytics getInstance() {
        if (instance == null) {
            synchronized (GoogleAnalytics.class) {
                if (instance == null) {
                    instance = new FacebookAnalytics();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        this.mContext = context;
        mAppEventsLogger = AppEventsLogger.newLogger(context);//创建AppEventsLogger 对象
        SmallLog.showText(TAG, "analytics init success");
    }

    /**
     * 自定义流程的上传
     */
    public void uploadCustomEvent(String event, HashMap<String, Object> values) {
        Bundle parameters = new Bundle();
        // Each value is stored through toString, so a map entry with a null value throws. A null
        // or empty map logs the event with no parameters at all.
        if (values != null && values.size() > 0) {
            for (String key : values.keySet()) {
                parameters.putString(key, values.get(key).toString());
            }
            mAppEventsLogger.logEvent(event, parameters);
        } else {
            mAppEventsLogger.logEvent(event);
        }
        SmallLog.showText(TAG, "uploadCustomEvent success , eventName : " + event + " , values : " + parameters);
    }

}
