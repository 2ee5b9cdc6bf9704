package com.jaltano.bnsmallsdk.utils;

import android.content.Context;

import com.jaltano.bnsmallsdk.small.BnSmallManager;

/**
 * Resources by name (BnR holds names): the SDK ships as a jar, so the host app's merged
 * resources are searched at run time.
 */
public class UIManager {

    /**
     * The text of a string resource, or the name itself when it cannot be found.
     */
    public static String getText(String key) {
        Context context = BnSmallManager.getInstance().getApplicationContext();
        if (context == null) {
            return key;
        }
        int id = getString(context, key);
        return id == 0 ? key : context.getResources().getString(id);
    }

    /**
     * The id of string resource key, 0 when absent.
     */
    public static int getString(Context context, String key) {
        return getId(context, key, "string");
    }

    public static int getDrawable(Context context, String key) {
        return getId(context, key, "drawable");
    }

    private static int getId(Context context, String key, String type) {
        int id = context.getResources().getIdentifier(key, type, context.getPackageName());
        if (id == 0) {
            SmallLog.show("UIManager", "no " + type + " resource " + key);
        }
        return id;
    }
}
