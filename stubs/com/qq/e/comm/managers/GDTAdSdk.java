/** Stand-in for the GDT (Tencent Youlianghui) ad SDK: start-up with the app id, kept and not checked. */
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTAdSdk {
    private static String appId;

    public static void init(Context context, String id) {
        appId = id;
    }
}
