/**
 * Stand-in for Facebook Audience Network's rewarded video (com.facebook.ads): loading a non-empty
 * placement id succeeds, an empty one fails; show plays impression, click, completed and closed
 * in order. Events are posted on the main looper and go to the listener set last.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class RewardedVideoAd implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private RewardedVideoAdListener listener;
    private boolean loaded = false;
    private boolean destroyed = false;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (TextUtils.isEmpty(placementId)) {
            handler.post(() -> listener.onError(this, new AdError(1001, "empty placement id")));
            return;
        }
        handler.post(() -> {
            loaded = true;
            listener.onAdLoaded(this);
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return destroyed;
    }

    public void show() {
        if (!loaded) {
            handler.post(() -> listener.onError(this, new AdError(1002, "ad not loaded")));
            return;
        }
        loaded = false;
        handler.post(() -> listener.onLoggingImpression(this));
        handler.post(() -> listener.onAdClicked(this));
        handler.post(() -> listener.onRewardedVideoCompleted());
        handler.post(() -> listener.onRewardedVideoClosed());
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }
}
