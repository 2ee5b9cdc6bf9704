/**
 * Stand-in for the GDT ad SDK's rewarded video: loading a non-empty posId succeeds, an empty one
 * fails; a loaded ad shows once, playing show, click, complete, reward and close in order. Every
 * event is posted on the main looper.
 */
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

public class RewardVideoAD {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String posId;
    private final RewardVideoADListener listener;
    private boolean loaded = false;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        if (TextUtils.isEmpty(posId)) {
            handler.post(() -> listener.onError(new AdError(1001, "empty posId")));
            return;
        }
        handler.post(() -> {
            loaded = true;
            listener.onADLoad();
        });
        handler.post(listener::onVideoCached);
    }

    public void showAD(Activity activity) {
        if (!loaded) {
            handler.post(() -> listener.onError(new AdError(1002, "ad not loaded")));
            return;
        }
        loaded = false;
        handler.post(listener::onADShow);
        handler.post(listener::onADClick);
        handler.post(listener::onVideoComplete);
        handler.post(listener::onReward);
        handler.post(listener::onADClose);
    }
}
