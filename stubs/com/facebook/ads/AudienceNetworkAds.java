/** Stand-in for Facebook Audience Network (com.facebook.ads): start-up, nothing to do. */
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}
