/**
 * Stand-in for Google Mobile Ads' banner (com.google.android.gms.ads), a plain View: loading
 * with a non-empty ad unit id gives onAdLoaded, an empty one onAdFailedToLoad(INVALID_REQUEST)
 * (posted on the main looper); a tap is a click that opens the ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

public class AdView extends View {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener listener;

    public AdView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClicked();
                listener.onAdOpened();
            }
        });
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest adRequest) {
        if (TextUtils.isEmpty(adUnitId)) {
            handler.post(() -> listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST));
            return;
        }
        handler.post(() -> listener.onAdLoaded());
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
