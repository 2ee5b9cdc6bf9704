package com.jaltano.bnsmallsdk.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.Constant;

/**
 * SDK log under the tag "BN_SMALL". The manifest meta-data BN_SMALL_LOG_LEVEL sets how much is
 * written: 0 nothing, 1 (default) the normal log, 2 also the detailed lines such as sign text.
 */
public class SmallLog {

    private static final String LOG_TAG = "BN_SMALL";
    private static final int DEFAULT_LEVEL = 1;
    /**
     * Logcat cuts a line at about 4 KB, so showText writes long text in pieces.
     */
    private static final int PIECE = 3000;
    private static int level = -1;

    public static void show(String tag, String msg) {
        show(DEFAULT_LEVEL, tag, msg);
    }

    public static void show(int msgLevel, String tag, String msg) {
        if (msgLevel <= getLevel()) {
            Log.v(LOG_TAG, "[" + tag + "] " + msg);
        }
    }

    public static void showText(String tag, String msg) {
        if (getLevel() < DEFAULT_LEVEL) {
            return;
        }
        String text = String.valueOf(msg);
        for (int i = 0; i < text.length() || i == 0; i += PIECE) {
            Log.v(LOG_TAG, "[" + tag + "] " + text.substring(i, Math.min(text.length(), i + PIECE)));
        }
    }

    /**
     * Read once a context is known; logs written before that use the default.
     */
    private static int getLevel() {
        if (level >= 0) {
            return level;
        }
        Context context = BnSmallManager.getInstance().getApplicationContext();
        if (context == null) {
            return DEFAULT_LEVEL;
        }
        level = DEFAULT_LEVEL;
        Bundle metaData = SdkUtils.getMetaData(context);
        if (metaData != null && metaData.get(Constant.BN_SMALL_LOG_LEVEL) != null) {
            try {
                level = Integer.parseInt(String.valueOf(metaData.get(Constant.BN_SMALL_LOG_LEVEL)).trim());
            } catch (NumberFormatException e) {
                Log.w(LOG_TAG, "bad " + Constant.BN_SMALL_LOG_LEVEL + ", using " + DEFAULT_LEVEL);
            }
        }
        return level;
    }
}
