/*
 * Wraps FirebaseAnalytics in a lazily created shared instance. init must run first with a Context.
 * uploadCustomEvent then converts a map into a Bundle of string values and logs it under the event
 * name. Before init the analytics field is null and uploadCustomEvent fails.
 */
package com.jaltano.bnsmallsdk.statistics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.util.HashMap;

/**
 * describe：统计：谷歌分析
 */
public class GoogleAnalytics {
    private final String TAG = "GoogleAnalytics";
    private Context mContext;
    private FirebaseAnalytics mFirebaseAnalytics;
    private static GoogleAnalytics instance;

    public static GoogleAnalytics getInstance() {
        if (instance == null) {
            synchronized (GoogleAnalytics.class) {
                if (instance == null) {
                    instance = new GoogleAnalytics();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        this.mContext = context;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        SmallLog.showText(TAG, "analytics init success");
    }

    /**
     * 自定义流程的上传
     */
    public void uploadCustomEvent(String event, HashMap<String, Object> values) {
        Bundle parameters = new Bundle();
        if (values != null && values.size() > 0) {
            for (String key : values.keySet()) {
                parameters.putString(key, values.get(key).toString());
            }
        }
        // Unlike the Facebook wrapper, the Bundle is always passed, and it is empty when values is
        // null or empty. Each value is stored through toString, so a null value throws.
        mFirebaseAnalytics.logEvent(event, parameters);
        SmallLog.showText(TAG, "uploadCustomEvent success , eventName : " + event + " , values : " + parameters);
    }
}
