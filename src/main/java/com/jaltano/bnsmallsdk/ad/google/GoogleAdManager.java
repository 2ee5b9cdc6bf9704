/*
 * Wraps the Google Mobile Ads SDK as one ad backend: init reads the app id and turns on isInit,
 * which every load path checks first. Banners are loaded and then shown automatically through
 * showBannerView, which adds the view to the main content view and keeps that view in rootView for
 * the next load to remove it. Rewarded videos are loaded into a GoogleAdModel queue keyed by ad
 * position id. showRewardedVideoAd takes one from that queue; if none is ready, it loads one
 * behind a blocking progress dialog and then plays it. Results go to the caller's listener and, in
 * parallel, to StatisticsSdk.
 */
package com.jaltano.bnsmallsdk.ad.google;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Rect;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.ad.BaseAdManager;
import com.jaltano.bnsmallsdk.ad.OnBannerAdResult;
import com.jaltano.bnsmallsdk.ad.OnMoveLoadingResult;
import com.jaltano.bnsmallsdk.ad.OnMoveResult;
import com.jaltano.bnsmallsdk.ad.entity.BnAdEntity;
import com.jaltano.bnsmallsdk.base.BaseModel;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.statistics.StatisticsSdk;
import com.jaltano.bnsmallsdk.utils.SdkUtils;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.util.HashMap;
import java.util.Map;

public class GoogleAdManager extends BaseAdManager {

    private Activity mActivity;
    /**
     * The single current banner; loadBannerView replaces it, and showBannerView reads it.
     */
    private AdView bannerView;
    private ProgressDialog progressDialog;
    private Handler handler;
    private Runnable runnable;
    private boolean isMoveLoadingFinish;
    /**
     * Set by showBannerView to the container the banner was added to, so the next loadBannerView
     * can detach the old banner from it.
     */
    private ViewGroup rootView;
    /**
     * Set only by a successful init; load calls fail fast while it is false.
     */
    public boolean isInit = false;
    /**
     * 2 while a rewarded video is open, 0 after it closes or fails to show; playRewardedVideo
     * refuses to start a second video while it is 2.
     */
    private int videoState = 0;
    private String google_ad_id;
    private int moveLoadState = 0;
    /**
     * Exists only after init has found a non-empty app id, so readers before that must handle
     * null.
     */
    private GoogleAdModel googleAdModel;

    @Override
    public void init(Activity activity) {
        if (activity == null) {
            SmallLog.showText("GoogleAdManager", "The activity is null");
            return;
        }
        mActivity = activity;
        // Any exception while reading the init entity leaves google_ad_id unchanged; on a first
        // call it stays null, so the empty check below fails and isInit stays false.
        try {
            if (BnSmallManager.getInstance().getInitEntity() != null) {
                // 初始化信息
                google_ad_id = BnSmallManager.getInstance().getInitEntity().getAdgg_appid();
            }
        } catch (Exception e) {
            SmallLog.showText("GoogleAdManager", "get googleAdId error, " + e.getMessage());
            e.printStackTrace();
        }
        // A repeated init with a valid id replaces the model, and any ads still queued in the old
        // one are dropped.
        if (!TextUtils.isEmpty(google_ad_id)) {
            googleAdModel = new GoogleAdModel();
            googleAdModel.init();
            // 初始化
            MobileAds.initialize(activity, google_ad_id);
            isInit = true;
            SmallLog.showText("GoogleAdManager", "Google Ad Init Success");
        } else {
            SmallLog.showText("GoogleAdManager", "the googleAdId is null");
        }
    }

    /**
     * 加载显示Banner广告 , 自动
     */
    @Override
    public void loadBannerView(final BnAdEntity bnAdEntity, final OnBannerAdResult listener) {
        SmallLog.showText("GoogleAdManager", "Start loading banner ad");
        // The old banner must be detached and destroyed before bannerView is reassigned below,
        // because afterwards its reference is gone.
        if (null != bannerView && rootView != null) {
            SmallLog.showText("FacebookAdManager", "Banner isShow , remove bannerView");
            rootView.removeView(bannerView);
            bannerView.destroy();
        }
        // The removal runs before the init check, so even an uninitialised call removes a banner
        // that is already showing.
        if (!isInit) {
            SmallLog.showText("GoogleAdManager", "Google Ad , No init");
            StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC, "广告未进行初始化或者初始化失败，无法加载", bnAdEntity.getUploadParams());
            listener.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_ad_loading_error_donot_init));
            return;
        }
        // The banner unit id comes from the obtain entity, not from the position id that the
        // rewarded path uses.
        final String adid = bnAdEntity.getAdObtainEntity().getAdunion_adid();
        bannerView = new AdView(mActivity);
        // SMART_BANNER lets the SDK size the banner to the screen width.
        bannerView.setAdSize(AdSize.SMART_BANNER);
        bannerView.setAdUnitId(adid);
        bannerView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                SmallLog.showText("GoogleAdManager", "Banner load success");
                // 加载成功
                StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "load", null);
                // 显示Banner广告
                showBannerView(bnAdEntity, listener);
            }

            @Override
            public void onAdFailedToLoad(final int errorCode) {
                // Code to be executed when an ad request fails.
                String msg = showErrorMsg(errorCode, "Banner");
                StatisticsSdk.getInstance().uploadAdError(errorCode, msg, bnAdEntity.getUploadParams());
                SmallLog.showText("GoogleAdManager", "Banner Load Fail , Code : " + errorCode + " , Msg : " + msg);
                // The error message from showErrorMsg is reused both for statistics and, through
                // BaseModel.getHttpErrorMsg, for the listener text.
                listener.result(Constant.AD_ERROR, BaseModel.getHttpErrorMsg(errorCode, msg));
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that covers the screen.
                SmallLog.showText("GoogleAdManager", "onClick Banner Ad");
                StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "click", null);
                listener.result(Constant.AD_CLICK, UIManager.getText(BnR.string.bn_tips_ad_click));
            }

            @Override
            public void onAdClicked() {
                SmallLog.showText("GoogleAdManager", "用户点击了 Banner 广告 !");
            }

            @Override
            public void onAdLeftApplication() {
                SmallLog.showText("GoogleAdManager", "onClick Banner Ad , Start open app");
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
                SmallLog.showText("GoogleAdManager", "Banner ad close or back to the game");
            }
        });
        bannerView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void showBannerView(BnAdEntity bnAdEntity, OnBannerAdResult listener) {
        try {
            SmallLog.showText("GoogleAdManager", "Start showBannerView");
            // If the current banner is already visible in a known container, it reports one more
            // view but does not add the view a second time.
            if (null != bannerView && bannerView.getLocalVisibleRect(new Rect()) && rootView != null) {
                SmallLog.showText("FacebookAdManager", "Banner isShow , no show bannerView , upload showAd data");
                StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "view", null);
                listener.result(Constant.AD_SHOW, UIManager.getText(BnR.string.bn_tips_ad_show));
                return;
            }
            // location 为 "1" 时传 "1" , 其余情况(包括未传)传 "7"
            String oriLocation = "7";
            if (bnAdEntity.getParams() != null && bnAdEntity.getParams().containsKey("location")) {
                String tempLocation = bnAdEntity.getParams().get("location").toString();
                if ("1".equals(tempLocation)) {
                    oriLocation = "1";
                }
            }
            // The "1" or "7" string is turned by getBannerLocation into the gravity used below, so
            // the banner sits at that edge of the content view with zero margins.
            int location = getBannerLocation(oriLocation);
            FrameLayout.LayoutParams bannerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            bannerParams.gravity = location;
            bannerParams.leftMargin = 0;
            bannerParams.topMargin = 0;
            bannerView.setLayoutParams(bannerParams);
            // 加载广告在最上方视图
            rootView = SdkUtils.getMainContentView();
            rootView.addView(bannerView);
            StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "view", null);
            listener.result(Constant.AD_SHOW, UIManager.getText(BnR.string.bn_tips_ad_show));
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception on this path, from reading params up to adding the view, is reported
            // to the listener as a show error instead of being thrown.
            listener.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_ad_show_error) + " , Msg : " + e.getMessage());
        }
    }

    /**
     * 加载激励视频广告 , 自动加载
     */
    @Override
    public void loadRewardedVideoAd(final BnAdEntity bnAdEntity, final OnMoveLoadingResult listener) {
        SmallLog.showText("GoogleAdManager", "Start loading Google rewarded video ad");
        if (!isInit) {
            SmallLog.showText("GoogleAdManager", "Google Ad , No init");
            StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC, "广告未进行初始化或者初始化失败，无法加载", bnAdEntity.getUploadParams());
            listener.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_ad_loading_error_donot_init), null);
            return;
        }
        String adid = bnAdEntity.getAdObtainEntity().getAdunion_adid();
        // An empty unit id is reported before any SDK object is created, so no RewardedAd is built
        // for it.
        if (TextUtils.isEmpty(adid)) {
            SmallLog.showText("GoogleAdManager", "Adid is null");
            StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC, "获取广告位ID为空，请传入有效的广告位ID", bnAdEntity.getUploadParams());
            listener.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_ad_show_error_id_null), null);
            return;
        }
        moveLoadState = 1;
        // Each call builds a new RewardedAd, and the callback captures this instance, so
        // overlapping loads each store their own ad.
        final RewardedAd rewardedAd = new RewardedAd(mActivity, adid);
        final RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                SmallLog.showText("GoogleAdManager", "onRewardVideoAdLoad Success");
                moveLoadState = 0;
                final String adposId = bnAdEntity.getAdpos_id();
                // Stored under the position id, not the unit id; that same position id is handed
                // to the listener so the caller can dequeue by it.
                googleAdModel.addAdData(adposId, rewardedAd);
                StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "load", null);
                listener.result(Constant.AD_LOAD, UIManager.getText(BnR.string.bn_tips_ad_loading_success), adposId);
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                String msg = showErrorMsg(errorCode, "激励视频");
                SmallLog.showText("GoogleAdManager", "loadRewardedVideoAd fail, Code : " + errorCode + " , Msg : " + msg);
                StatisticsSdk.getInstance().uploadAdError(errorCode, msg, bnAdEntity.getUploadParams());
                moveLoadState = 0;
                listener.result(Constant.AD_ERROR, BaseModel.getHttpErrorMsg(errorCode, msg), null);
            }
        };
        // Loading is asynchronous; the listener fires later from one of the two callbacks above,
        // never from this method.
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
    }

    @Override
    public void showRewardedVideoAd(final BnAdEntity bnAdEntity, final OnMoveResult listener) {
        SmallLog.showText("GoogleAdManager", "Start showRewardedVideoAd");
        // getAdData dequeues the ad. An ad that is not loaded is therefore dropped here, and a
        // fresh one is loaded instead.
        // Without init there is no model: the load below reports it.
        RewardedAd rewardedVideoAd = googleAdModel == null ? null : googleAdModel.getAdData(bnAdEntity.getAdpos_id());
        String noAdTips = "current ad no data loading , adpos_id : " + bnAdEntity.getAdpos_id();
        if (rewardedVideoAd != null) {
            if (rewardedVideoAd.isLoaded()) {
                playRewardedVideo(bnAdEntity, rewardedVideoAd, listener);
                return;
            } else {
                noAdTips = noAdTips + " , isLoaded : " + rewardedVideoAd.isLoaded();
            }
        }
        SmallLog.showText("GoogleAdManager", noAdTips);
        // The dialog is not cancelable, so the user waits until the load callback closes it.
        showProgress();
        loadRewardedVideoAd(bnAdEntity, new OnMoveLoadingResult() {
            @Override
            public void result(int code, String msg, String adposId) {
                // The dialog is closed before any branch, so every load outcome, including the
                // not-initialised error, releases it.
                closeProgress();
                if (code == Constant.AD_LOAD && !TextUtils.isEmpty(adposId)) {
                    // This takes the head of the queue, which is the oldest stored ad for that
                    // position; it is the one just loaded only if the queue was empty before.
                    RewardedAd rewardedVideoAd = googleAdModel.getAdData(adposId);
                    if (rewardedVideoAd != null) {
                        playRewardedVideo(bnAdEntity, rewardedVideoAd, listener);
                    } else {
                        listener.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_ad_show_error));
                    }
                } else {
                    // Load errors, such as a missing init or an empty unit id, pass to the show
                    // listener with their code and message unchanged.
                    listener.result(code, msg);
                }
            }
        });
    }

    /**
     * Plays an ad the caller has already taken out of the model; the ad is not put back if playing
     * is refused here.
     */
    public void playRewardedVideo(final BnAdEntity bnAdEntity, final RewardedAd rewardedVideoAd, final OnMoveResult listener) {
        SmallLog.showText("GoogleAdManager", "Start play rewardedVideo");
        // 确定当前不是正在播放对象
        if (videoState == 2) {
            SmallLog.showText("GoogleAdManager", "RewardedVideo is playing...");
            StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC, "当前视频正在播放，请勿重复播放", bnAdEntity.getUploadParams());
            listener.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_show_ad_now));
            return;
        }
        RewardedAdCallback callback = new RewardedAdCallback() {
            @Override
            public void onRewardedAdOpened() {
                SmallLog.showText("GoogleAdManager", "rewardedVideo start play , onRewardedAdOpened");
                // Ad opened.
                StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "view", null);
                // Marks playing; cleared only by the close and failed-to-show callbacks below.
                videoState = 2;
                listener.result(Constant.AD_SHOW, UIManager.getText(BnR.string.bn_tips_ad_show));
            }

            @Override
            public void onRewardedAdClosed() {
                // Ad closed.
                SmallLog.showText("GoogleAdManager", "RewardedVideo close");
                videoState = 0;
                listener.result(Constant.AD_CLOSE, UIManager.getText(BnR.string.bn_tips_ad_close));
            }

            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                // User earned reward.
                SmallLog.showText("GoogleAdManager", "RewardedVideo play end , Earned reward type : " + rewardItem.getType() + " , Amount : " + rewardItem.getAmount());
                Map<String, String> params = new HashMap<>();
                // The reward upload carries a verify flag of "1", the reward type and the amount
                // as text; an amount of 10 is sent as "10".
                params.put(Constant.BN_KEY_VERIFY, "1");
                params.put(Constant.BN_KEY_NAMD, rewardItem.getType());
                params.put(Constant.BN_KEY_AMOUNT, rewardItem.getAmount() + "");
                StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "reward", params);
                listener.result(Constant.AD_ENCOURAGE, UIManager.getText(BnR.string.bn_tips_ad_show_reward));
            }

            @Override
            public void onRewardedAdFailedToShow(int errorCode) {
                // Ad failed to display.
                String msg = showErrorMsg(errorCode, "激励视频");
                SmallLog.showText("GoogleAdManager", "RewardedVideo Play Fail");
                // Failing to show resets the state, so a later call can play again.
                videoState = 0;
                StatisticsSdk.getInstance().uploadAdError(errorCode, msg, bnAdEntity.getUploadParams());
                listener.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_ad_show_error) + " , " + msg);
            }
        };
        // The callback decides the outcome; the listener can receive AD_SHOW, AD_ENCOURAGE and
        // AD_CLOSE for one video, or AD_ERROR.
        rewardedVideoAd.show(mActivity, callback);
    }

    /**
     * 加载进度框
     */
    private void showProgress() {
        SmallLog.showText("GoogleAdManager", "showProgress");
        // A new dialog is made on each call, and the field keeps only the latest one for
        // closeProgress.
        progressDialog = new ProgressDialog(mActivity, 0);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(UIManager.getText(BnR.string.bn_os_loading_in));
        progressDialog.show();
    }

    /**
     * 关闭进度框
     */
    private void closeProgress() {
        // Any exception from dismissing is ignored, so the load result is still passed on after
        // the dialog is closed.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                SmallLog.showText("GoogleAdManager", "closeProgress");
                progressDialog.dismiss();
            }
        } catch (Exception e) {

        }
    }


    /**
     * 显示错误信息
     */
    public String showErrorMsg(int errorCode, String adtype) {
        String errorMsg;
        // Maps the four AdRequest error codes to localized text; any other code, for example an
        // SDK code not listed here, gets the unknown-error text.
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                errorMsg = UIManager.getText(BnR.string.bn_os_ad_internal_error);
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                errorMsg = UIManager.getText(BnR.string.bn_os_ad_invalid_request_error);
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                errorMsg = UIManager.getText(BnR.string.bn_os_ad_network_error);
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                errorMsg = UIManager.getText(BnR.string.bn_os_ad_no_fill);
                break;
            default:
                errorMsg = UIManager.getText(BnR.string.bn_os_ad_unknown_error);
                break;

        }
        SmallLog.showText("GoogleAdManager", adtype + " 广告加载失败 , Code : " + errorCode + " , Msg : " + errorMsg);
        // The text is returned for reporting; this method does not notify the listener itself.
        return errorMsg;
    }


}
