/**
 * Stand-in for Google Mobile Ads' rewarded ad (com.google.android.gms.ads.rewarded): loading a
 * non-empty ad unit id succeeds, an empty one fails with INVALID_REQUEST; a loaded ad shows once,
 * playing opened, reward (1 "coins") and closed in order. Events are posted on the main looper.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private boolean loaded = false;

    public RewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest adRequest, final RewardedAdLoadCallback callback) {
        if (TextUtils.isEmpty(adUnitId)) {
            handler.post(() -> callback.onRewardedAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST));
            return;
        }
        handler.post(() -> {
            loaded = true;
            callback.onRewardedAdLoaded();
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(Activity activity, final RewardedAdCallback callback) {
        if (!loaded) {
            handler.post(() -> callback.onRewardedAdFailedToShow(AdRequest.ERROR_CODE_INTERNAL_ERROR));
            return;
        }
        loaded = false;
        final RewardItem item = new RewardItem() {
            @Override
            public String getType() {
                return "coins";
            }

            @Override
            public int getAmount() {
                return 1;
            }
        };
        handler.post(callback::onRewardedAdOpened);
        handler.post(() -> callback.onUserEarnedReward(item));
        handler.post(callback::onRewardedAdClosed);
    }
}
