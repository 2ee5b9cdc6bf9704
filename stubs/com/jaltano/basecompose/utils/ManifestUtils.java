/** Stand-in for the maker's base library (com.jaltano.basecompose), which cannot be had: the app's manifest values. */
package com.jaltano.basecompose.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ManifestUtils {

    private static Context context;

    /** Keeps the application context; FileUtils also finds the app's folders through it. */
    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    static Context getContext() {
        return context;
    }

    /** With the manifest's meta-data, or null before init. */
    public static ApplicationInfo getApplicationInfo() {
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
