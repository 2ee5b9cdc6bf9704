/** Stand-in for the CSJ (Pangle) ad SDK: start-up and the ad manager. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static TTAdConfig config;

    public static void init(Context context, TTAdConfig ttAdConfig) {
        config = ttAdConfig;
    }

    public static TTAdManager getAdManager() {
        return new TTAdManager() {
            @Override
            public TTAdNative createAdNative(Context context) {
                return new StandInAdNative(context);
            }
        };
    }
}
