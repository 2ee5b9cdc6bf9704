/** Stand-in for Google Mobile Ads (com.google.android.gms.ads): start-up, nothing to do. */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String appId) {
    }
}
