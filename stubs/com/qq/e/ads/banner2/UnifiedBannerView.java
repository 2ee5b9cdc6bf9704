/**
 * Stand-in for the GDT ad SDK's banner, a plain View: loading a non-empty posId receives the ad
 * and exposes it, an empty one gets onNoAD (posted on the main looper). A tap is a click and a
 * long press stands for the banner's close button.
 */
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends View {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String posId;
    private final UnifiedBannerADListener listener;
    private int refreshSeconds;

    public UnifiedBannerView(Activity activity, String posId, final UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
        setOnClickListener(v -> listener.onADClicked());
        setOnLongClickListener(v -> {
            listener.onADClosed();
            return true;
        });
    }

    public void setRefresh(int seconds) {
        refreshSeconds = seconds;
    }

    public void loadAD() {
        if (TextUtils.isEmpty(posId)) {
            handler.post(() -> listener.onNoAD(new AdError(1001, "empty posId")));
            return;
        }
        handler.post(listener::onADReceive);
        handler.post(listener::onADExposure);
    }
}
