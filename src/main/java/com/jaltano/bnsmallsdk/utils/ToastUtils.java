/*
 * Shows short toasts from any thread by posting them to the main looper, once init has stored the
 * application context.
 */
package com.jaltano.bnsmallsdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts from any thread (billing answers off the main thread).
 */
public class ToastUtils {

    /**
     * The application context outlives any Activity, so a toast posted after the Activity has
     * closed still has a valid context.
     */
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void show(final String msg) {
        if (appContext == null) {
            SmallLog.show("ToastUtils", "not initialised, dropped: " + msg);
            return;
        }
        // A Toast must be created on a thread with a looper; posting to the main looper lets
        // background callers use show.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
