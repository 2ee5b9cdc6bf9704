/*
 * Helpers that read the host app's manifest meta-data for SDK switches, tell whether the app is in
 * the foreground, find the content view of the Activity that shows ads, and wrap a message in
 * JSON. functionSwitch and getMainContentView use the contexts held by BnSmallManager, so before
 * those are set they give the default or null. Meta-data is fetched again on every call, so a
 * changed value is seen the next time it is read.
 */
package com.jaltano.bnsmallsdk.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ViewGroup;

import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.Constant;

import org.json.JSONObject;

import java.util.List;

public class SdkUtils {

    /**
     * Manifest meta-data that turns every SDK function off when false.
     */
    private static final String BN_SWITCH_ALL = "BN_SWITCH_ALL";

    /**
     * The host app's manifest meta-data, or null when it has none.
     */
    public static Bundle getMetaData(Context context) {
        // A missing package or any other failure gives null, which functionSwitch treats as "no
        // meta-data".
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The default is true: the SDK stays on unless the manifest sets BN_SWITCH_ALL to an off
     * value.
     */
    public static boolean getAllSwitch() {
        return functionSwitch(BN_SWITCH_ALL, true);
    }

    /**
     * A boolean meta-data value; "true"/"1" text counts as on. Absent gives the default.
     */
    public static boolean functionSwitch(String manifestKey, boolean defaultValue) {
        Context context = BnSmallManager.getInstance().getApplicationContext();
        // With no application context yet, every switch gives its default.
        Bundle metaData = context == null ? null : getMetaData(context);
        Object value = metaData == null ? null : metaData.get(manifestKey);
        if (value == null) {
            return defaultValue;
        }
        // A manifest value of true or false arrives as a Boolean. Other values go through text:
        // the integer 1 becomes "1" and counts as on, while 0, "yes" or "off" count as off.
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        String text = String.valueOf(value).trim();
        return "true".equalsIgnoreCase(text) || "1".equals(text);
    }

    /**
     * True while this app's process is the one the user sees.
     */
    public static boolean isAppOnForeground(Activity activity) {
        try {
            ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            // getRunningAppProcesses may return null, which is treated as not in the foreground.
            if (processes == null) {
                return false;
            }
            String packageName = activity.getApplicationContext().getPackageName();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only the process named exactly like the package counts, so a separate process
                // such as "package:remote" is not matched.
                if (packageName.equals(process.processName)) {
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        } catch (Exception e) {
            SmallLog.show("SdkUtils", "isAppOnForeground error " + e.getMessage());
        }
        // Reached when no process matched or a lookup failed; both count as not in the foreground.
        return false;
    }

    /**
     * The content view of the Activity that shows ads, where banners are added.
     */
    public static ViewGroup getMainContentView() {
        Context context = BnSmallManager.getInstance().getSadContext();
        // The ad context may be an application context, which has no views; that gives null, so
        // callers must check before adding a banner.
        if (!(context instanceof Activity)) {
            return null;
        }
        return (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
    }

    public static JSONObject jsonMsg(String msg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(Constant.MSG, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
