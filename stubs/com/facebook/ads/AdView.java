/**
 * Stand-in for Facebook Audience Network's banner (com.facebook.ads), a plain View: loading a
 * non-empty placement id gives loaded then impression, an empty one an error (posted on the main
 * looper); a tap is a click.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

public class AdView extends View implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClicked(this);
            }
        });
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (TextUtils.isEmpty(placementId)) {
            handler.post(() -> listener.onError(this, new AdError(1001, "empty placement id")));
            return;
        }
        handler.post(() -> listener.onAdLoaded(this));
        handler.post(() -> listener.onLoggingImpression(this));
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
