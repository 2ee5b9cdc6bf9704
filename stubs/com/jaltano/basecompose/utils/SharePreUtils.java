/** Stand-in for the maker's base library (com.jaltano.basecompose), which cannot be had: SharedPreferences of the SDK. */
package com.jaltano.basecompose.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreUtils {

    private static final String FILE = "basecompose";
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    static Context getContext() {
        return context;
    }

    private static SharedPreferences prefs() {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /** "" when the key was never saved. */
    public static String getString(String key) {
        return prefs().getString(key, "");
    }
}
