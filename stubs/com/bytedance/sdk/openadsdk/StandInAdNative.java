/**
 * Stand-in for the CSJ (Pangle) ad SDK's loader (package-private, behind TTAdNative): a non-empty
 * code id loads, an empty one gets onError. A rewarded video plays show, bar click, complete,
 * verified reward and close in order; a banner or splash is a plain View (a tap is a click, a
 * long press on the banner is the dislike choice) that is shown, and the splash then times over.
 * Every event is posted on the main looper.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

class StandInAdNative implements TTAdNative {
    private static final int ERROR_EMPTY_CODE_ID = 1001;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;

    StandInAdNative(Context context) {
        this.context = context;
    }

    @Override
    public void loadRewardVideoAd(AdSlot adSlot, final RewardVideoAdListener listener) {
        if (TextUtils.isEmpty(adSlot.getCodeId())) {
            handler.post(() -> listener.onError(ERROR_EMPTY_CODE_ID, "empty code id"));
            return;
        }
        handler.post(() -> listener.onRewardVideoAdLoad(new RewardVideo()));
        handler.post(listener::onRewardVideoCached);
    }

    @Override
    public void loadBannerAd(AdSlot adSlot, final BannerAdListener listener) {
        if (TextUtils.isEmpty(adSlot.getCodeId())) {
            handler.post(() -> listener.onError(ERROR_EMPTY_CODE_ID, "empty code id"));
            return;
        }
        handler.post(() -> listener.onBannerAdLoad(new Banner()));
    }

    @Override
    public void loadSplashAd(AdSlot adSlot, final SplashAdListener listener) {
        if (TextUtils.isEmpty(adSlot.getCodeId())) {
            handler.post(() -> listener.onError(ERROR_EMPTY_CODE_ID, "empty code id"));
            return;
        }
        handler.post(() -> listener.onSplashAdLoad(new Splash()));
    }

    private class RewardVideo implements TTRewardVideoAd {
        private RewardAdInteractionListener listener;

        @Override
        public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void setDownloadListener(TTAppDownloadListener downloadListener) {
        }

        @Override
        public void showRewardVideoAd(Activity activity) {
            final RewardAdInteractionListener l = listener;
            handler.post(l::onAdShow);
            handler.post(l::onAdVideoBarClick);
            handler.post(l::onVideoComplete);
            handler.post(() -> l.onRewardVerify(true, 1, "reward"));
            handler.post(l::onAdClose);
        }
    }

    private class Banner implements TTBannerAd {
        private final View view = new View(context);

        @Override
        public View getBannerView() {
            return view;
        }

        @Override
        public void setSlideIntervalTime(int intervalTime) {
        }

        @Override
        public void setBannerInteractionListener(final AdInteractionListener listener) {
            view.setOnClickListener(v -> listener.onAdClicked(v, 0));
            handler.post(() -> listener.onAdShow(view, 0));
        }

        @Override
        public void setShowDislikeIcon(final TTAdDislike.DislikeInteractionCallback callback) {
            view.setOnLongClickListener(v -> {
                callback.onSelected(0, "不感兴趣");
                return true;
            });
        }
    }

    private class Splash implements TTSplashAd {
        private final View view = new View(context);

        @Override
        public View getSplashView() {
            return view;
        }

        @Override
        public void setSplashInteractionListener(final AdInteractionListener listener) {
            view.setOnClickListener(v -> listener.onAdClicked(v, 0));
            handler.post(() -> listener.onAdShow(view, 0));
            handler.post(listener::onAdTimeOver);
        }
    }
}
