/** Stand-in for Google Mobile Ads (com.google.android.gms.ads.rewarded): rewarded ad load result. */
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback {
    public void onRewardedAdLoaded() {
    }

    public void onRewardedAdFailedToLoad(int errorCode) {
    }
}
