/*
 * Drives Facebook Audience Network banner and rewarded-video ads, reporting each step to
 * StatisticsSdk and to the caller's result listener. init must succeed first: it sets isInit and
 * creates the FacebookAdModel cache, and both load paths check isInit. A banner loads into a fresh
 * AdView and is added to the activity's main content view once loaded. Rewarded videos are loaded
 * into the cache keyed by placement id. Showing takes the oldest cached ad; when none is playable,
 * it loads one behind a progress dialog and then plays it, with videoState blocking a second video
 * while one plays.
 */
package com.jaltano.bnsmallsdk.ad.facebook;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.ad.BaseAdManager;
import com.jaltano.bnsmallsdk.ad.OnBannerAdResult;
import com.jaltano.bnsmallsdk.ad.OnMoveLoadingResult;
import com.jaltano.bnsmallsdk.ad.OnMoveResult;
import com.jaltano.bnsmallsdk.ad.entity.BnAdEntity;
import com.jaltano.bnsmallsdk.base.BaseModel;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.statistics.StatisticsSdk;
import com.jaltano.bnsmallsdk.utils.SdkUtils;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.util.HashMap;
import java.util.Map;

public class FacebookAdManager extends BaseAdManager {

    /**
     * Set only by a successful init; while false, banner and rewarded loads report AD_ERROR
     * without creating any ad object.
     */
    public boolean isInit = false;
    private Activity mActivity;
    private FacebookAdModel facebookAdModel;

    /**
     * The container the banner was last added to, kept so the next loadBannerView can take the old
     * banner out of it.
     */
    private ViewGroup rootView;
    /**
     * Only one banner is tracked; each load destroys the previous AdView before creating a new
     * one.
     */
    private AdView bannerView;
    /**
     * Points at whichever rewarded ad was last created for loading or taken from the cache;
     * onDestroy destroys it.
     */
    private RewardedVideoAd rewardedVideoView;
    private ProgressDialog progressDialog;//加载框
    /**
     * 2 while a rewarded video is on screen, 0 otherwise; set just before show() and reset on
     * close or on a play error.
     */
    private int videoState = 0;
    /**
     * 1 from the start of a rewarded load until Facebook reports loaded or error, then back to 0.
     */
    private int moveLoadState = 0;
    private boolean isMoveLoadingFinish = false;

    private Handler handler;
    private Runnable runnable;

    @Override
    public void init(Activity activity) {
        // With a null activity isInit stays false, so later loads fail with the not-initialized
        // message.
        if (activity == null) {
            SmallLog.show("FacebookAdManager", "The activity is null");
            return;
        }
        mActivity = activity;
        this.isInit = true;
        facebookAdModel = new FacebookAdModel();
        facebookAdModel.init();

        // Marks the build as a debug build and asks Audience Network to report integration errors
        // through the listeners' onError callbacks.
        AdSettings.setDebugBuild(true);
        AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CALLBACK_MODE);//Ad Error
        AudienceNetworkAds.initialize(activity);
        SmallLog.showText("FacebookAdManager", "Facebook Ad Init Success");
    }

    @Override
    public void loadBannerView(final BnAdEntity bnAdEntity, final OnBannerAdResult onBannerAdResult) {
        SmallLog.showText("FacebookAdManager", "Start loading banner ad");

        //广告显示中则移除
        if (bannerView != null) {
            if (rootView != null) {
                SmallLog.showText("FacebookAdManager", "Banner isShow , remove bannerView");
                rootView.removeView(bannerView);
            }
            bannerView.destroy();
        }
        // This check runs after the removal, so even an uninitialized call still takes the last
        // banner off screen.
        if (!isInit) {
            SmallLog.showText("FacebookAdManager", "Facebook Ad , No init");
            StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC, "广告未进行初始化或者初始化失败，无法加载", bnAdEntity.getUploadParams());
            onBannerAdResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_ad_loading_error_donot_init));
            return;
        }
        // The Facebook placement id comes from the ad obtain entity, and the banner is always
        // requested at the 50-dp-high size.
        String adid = bnAdEntity.getAdObtainEntity().getAdunion_adid();
        bannerView = new AdView(mActivity, adid, AdSize.BANNER_HEIGHT_50);
        // Events map to caller codes: error to AD_ERROR, click to AD_CLICK, impression to AD_SHOW.
        // A successful load only records a "load" event and attaches the banner, with no code sent
        // to the caller.
        bannerView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                SmallLog.showText("FacebookAdManager", "Banner Load Fail , Code : " + adError.getErrorCode() + " , Msg : " + adError.getErrorMessage());
                StatisticsSdk.getInstance().uploadAdError(adError.getErrorCode(), adError.getErrorMessage(), bnAdEntity.getUploadParams());
                // The raw error code and message go through BaseModel.getHttpErrorMsg to build the
                // text given to the caller.
                onBannerAdResult.result(Constant.AD_ERROR, BaseModel.getHttpErrorMsg(adError.getErrorCode(), adError.getErrorMessage()));
            }

            @Override
            public void onAdLoaded(Ad ad) {
                SmallLog.showText("FacebookAdManager", "Banner load success");
                StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "load", null);
                showBannerView(bnAdEntity, onBannerAdResult);
            }

            @Override
            public void onAdClicked(Ad ad) {
                SmallLog.showText("FacebookAdManager", "onClick Banner Ad");
                StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "click", null);
                onBannerAdResult.result(Constant.AD_CLICK, UIManager.getText(BnR.string.bn_tips_ad_click));
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                SmallLog.showText("FacebookAdManager", "Banner show success");
                StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "view", null);
                onBannerAdResult.result(Constant.AD_SHOW, UIManager.getText(BnR.string.bn_tips_ad_show));
            }
        });

        // Loading is asynchronous; every outcome arrives through the listener above.
        bannerView.loadAd();
    }

    @Override
    public void showBannerView(BnAdEntity bnAdEntity, OnBannerAdResult onBannerAdResult) {
        try {
            SmallLog.showText("FacebookAdManager", "Start showBannerView");

            // A null map or one without "location" also falls back to "7", so params {location:
            // "3"} and no params give the same placement. A key present with a null value throws
            // inside the try and is reported as AD_ERROR.
            Map<String, Object> map = bnAdEntity.getParams();
            int location = 0;
            if (map != null && map.containsKey("location")) {
                String mapLocation = map.get("location").toString();
                //只区分位置 "1"，其余都按 "7" 处理
                location = getBannerLocation("1".equals(mapLocation) ? "1" : "7");
            } else {
                location = getBannerLocation("7");
            }

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Only gravity positions the banner: the margins are zero and the size wraps the ad
            // content.
            layoutParams.gravity = location;
            layoutParams.leftMargin = 0;
            layoutParams.topMargin = 0;
            bannerView.setLayoutParams(layoutParams);

            // The container is fetched at show time and stored in rootView, so the next load can
            // remove this banner.
            rootView = SdkUtils.getMainContentView();
            rootView.addView(bannerView);

        } catch (Exception e) {
            // Any exception while placing the banner becomes AD_ERROR, with the exception message
            // appended.
            e.printStackTrace();
            onBannerAdResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_ad_show_error) + " , Msg : " + e.getMessage());
        }
    }

    @Override
    public void loadRewardedVideoAd(final BnAdEntity bnAdEntity, final OnMoveLoadingResult onMoveLoadingResult) {
        SmallLog.showText("FacebookAdManager", "Start loading Facebook rewarded video ad");

        if (!isInit) {
            SmallLog.showText("FacebookAdManager", "Facebook Ad , No init");
            StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC, "广告未进行初始化或者初始化失败，无法加载", bnAdEntity.getUploadParams());
            onMoveLoadingResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_ad_loading_error_donot_init), null);
            return;
        }
        String adid = bnAdEntity.getAdObtainEntity().getAdunion_adid();
        // Null and empty ids are both rejected here, before any ad object is created.
        if (TextUtils.isEmpty(adid)) {
            SmallLog.showText("FacebookAdManager", "Adid is null");
            StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC, "获取广告位ID为空，请传入有效的广告位ID", bnAdEntity.getUploadParams());
            onMoveLoadingResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_ad_show_error_id_null), null);
            return;
        }
        moveLoadState = 1;
        // Each load creates a new RewardedVideoAd and points the field at it.
        rewardedVideoView = new RewardedVideoAd(mActivity, adid);
        // The completion, impression, close and click callbacks here only log. playRewardedVideo
        // installs its own listener before showing, so playback events are handled there.
        rewardedVideoView.setAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoCompleted() {
                SmallLog.showText("FacebookAdManager", "用户看完了 激励视频 , 开始发放奖励 !");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                SmallLog.showText("FacebookAdManager", "激励视频 广告展示记录了 !");
            }

            @Override
            public void onRewardedVideoClosed() {
                SmallLog.showText("FacebookAdManager", "激励视频 广告被关闭 !");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                SmallLog.showText("FacebookAdManager", "loadRewardedVideoAd fail, Code : " + adError.getErrorCode() + " , Msg : " + adError.getErrorMessage());
                StatisticsSdk.getInstance().uploadAdError(adError.getErrorCode(), adError.getErrorMessage(), bnAdEntity.getUploadParams());
                // The load flag is cleared before the caller is told, on error as on success.
                moveLoadState = 0;
                onMoveLoadingResult.result(Constant.AD_ERROR, BaseModel.getHttpErrorMsg(adError.getErrorCode(),adError.getErrorMessage()), null);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                SmallLog.showText("FacebookAdManager", "loadRewardedVideoAd Success");
                moveLoadState = 0;
                String adpos_id = bnAdEntity.getAdpos_id();
                // The loaded ad is queued under the placement id, and that id is passed back so
                // the caller can dequeue it with getAdData.
                facebookAdModel.addAdData(adpos_id, (RewardedVideoAd) ad);
                StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "load", null);
                onMoveLoadingResult.result(Constant.AD_LOAD, UIManager.getText(BnR.string.bn_tips_ad_loading_success), adpos_id);
            }

            @Override
            public void onAdClicked(Ad ad) {
                SmallLog.showText("FacebookAdManager", "激励视频 广告被点击 !");

            }
        });

        rewardedVideoView.loadAd();
    }

    @Override
    public void showRewardedVideoAd(final BnAdEntity bnAdEntity, final OnMoveResult onMoveResult) {
        SmallLog.showText("FacebookAdManager", "Start showRewardedVideoAd");

        //获取广告，信息
        rewardedVideoView = facebookAdModel.getAdData(bnAdEntity.getAdpos_id());

        // getAdData has already removed the ad from the cache, so an ad that is not loaded or is
        // invalidated is neither played nor put back.
        String noAdTips = "current ad no data loading , adpos_id : " + bnAdEntity.getAdpos_id();
        if (rewardedVideoView != null) {
            // Only an ad that is loaded and not invalidated plays at once; otherwise the tip
            // records the result of both checks.
            if (rewardedVideoView.isAdLoaded() && !rewardedVideoView.isAdInvalidated()) {
                playRewardedVideo(bnAdEntity, rewardedVideoView, onMoveResult);
                return;
            } else {
                noAdTips += " , isLoaded : " + rewardedVideoView.isAdLoaded() + " , isAdInvalidated : " + rewardedVideoView.isAdInvalidated();
            }
        }
        SmallLog.showText("FacebookAdManager", noAdTips);
        // With nothing playable, a fresh load runs behind a non-cancelable progress dialog.
        showProgress();
        loadRewardedVideoAd(bnAdEntity, new OnMoveLoadingResult() {
            @Override
            public void result(int code, String msg, String adpos_id) {
                // The dialog is closed first on every outcome, errors included.
                closeProgress();
                // Dequeuing by the returned id takes the oldest ad queued for it, which is the one
                // just loaded when the queue was empty.
                if (code == Constant.AD_LOAD && !TextUtils.isEmpty(adpos_id)) {
                    rewardedVideoView = facebookAdModel.getAdData(adpos_id);
                    if (rewardedVideoView != null) {
                        playRewardedVideo(bnAdEntity, rewardedVideoView, onMoveResult);
                    } else {
                        onMoveResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_ad_show_error));
                    }
                } else {
                    // A load failure passes its code and message straight through to the show
                    // listener.
                    onMoveResult.result(code, msg);
                }
            }
        });
    }

    /**
     * 播放激励视频
     * @param bnAdEntity
     * @param onMoveResult
     * @param rewardedVideoAd
     */
    public void playRewardedVideo(final BnAdEntity bnAdEntity, RewardedVideoAd rewardedVideoAd, final OnMoveResult onMoveResult) {
        SmallLog.showText("FacebookAdManager", "Start play rewardedVideo");
        //视频播放中
        if (videoState == 2) {
            SmallLog.showText("FacebookAdManager", "RewardedVideo is playing...");
            StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC, "当前视频正在播放，请勿重复播放", bnAdEntity.getUploadParams());
            onMoveResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_show_ad_now));
            return;
        }

        //播放奖励广告
        rewardedVideoAd.setAdListener(new RewardedVideoAdListener() {
            // This listener replaces the one set during loading, so every playback event from here
            // on comes to these callbacks.
            @Override
            public void onLoggingImpression(Ad ad) {
                SmallLog.showText("FacebookAdManager", "playRewardedVideo onLoggingImpression");
            }

            @Override
            public void onAdLoaded(Ad ad) {
                SmallLog.showText("FacebookAdManager", "playRewardedVideo onAdLoaded success");
            }

            @Override
            public void onRewardedVideoCompleted() {
                SmallLog.showText("FacebookAdManager", "RewardedVideo play end");
                // Completion records a "reward" event with verify "1" and empty name and amount,
                // then tells the caller AD_ENCOURAGE.
                Map<String, String> rewardParams = new HashMap<>();
                rewardParams.put(Constant.BN_KEY_VERIFY, "1");
                rewardParams.put(Constant.BN_KEY_NAMD, "");
                rewardParams.put(Constant.BN_KEY_AMOUNT, "");
                StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "reward", rewardParams);
                onMoveResult.result(Constant.AD_ENCOURAGE, UIManager.getText(BnR.string.bn_tips_ad_show_reward));
            }

            @Override
            public void onRewardedVideoClosed() {
                SmallLog.showText("FacebookAdManager", "playRewardedVideo close");
                // Closing resets videoState so the next play is allowed.
                videoState = 0;
                onMoveResult.result(Constant.AD_CLOSE, UIManager.getText(BnR.string.bn_tips_ad_close));
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                SmallLog.showText("FacebookAdManager", "RewardedVideo Play Fail , Code : " + adError.getErrorCode() + " , Msg : " + adError.getErrorMessage());
                // A play error also resets videoState, so a failed video does not block later
                // plays.
                videoState = 0;
                StatisticsSdk.getInstance().uploadAdError(adError.getErrorCode(), adError.getErrorMessage(), bnAdEntity.getUploadParams());
                onMoveResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_ad_show_error) + " , " + adError.getErrorMessage());
            }

            @Override
            public void onAdClicked(Ad ad) {
                SmallLog.showText("FacebookAdManager", "onClick rewardedVideo");
                StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "click", null);
                onMoveResult.result(Constant.AD_CLICK, UIManager.getText(BnR.string.bn_tips_ad_click));
            }
        });
        // AD_SHOW and the "view" event are reported before show() is called, not from the
        // impression callback, which only logs.
        StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "view", null);
        onMoveResult.result(Constant.AD_SHOW, UIManager.getText(BnR.string.bn_tips_ad_show));
        // videoState is set before show(), so a second call arriving during playback is refused.
        videoState = 2;
        rewardedVideoAd.show();
    }

    /**
     * 显示进度框
     */
    private void showProgress() {
        SmallLog.showText("GoogleAdManager", "showProgress");
        // Theme 0 selects the default dialog theme. Each call creates a new dialog and replaces
        // the field, so closeProgress dismisses only the latest one.
        progressDialog = new ProgressDialog(mActivity, 0);
        // Not cancelable, so the user cannot dismiss it; only closeProgress removes it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(UIManager.getText(BnR.string.bn_os_loading_in));
        progressDialog.show();
    }

    /**
     * 关闭进度款
     */
    private void closeProgress() {
        try {
            // Dismisses only a dialog that is still showing; any exception from dismissing is
            // ignored.
            if (progressDialog != null && progressDialog.isShowing()) {
                SmallLog.showText("GoogleAdManager", "closeProgress");
                progressDialog.dismiss();
            }
        } catch (Exception e) {

        }
    }

    /**
     * 广告销毁
     */
    public void onDestroy() {
        try {
            // Destroys the current banner and rewarded ad; ads still queued in facebookAdModel are
            // left as they are.
            if (bannerView != null) {
                bannerView.destroy();
            }
            if (rewardedVideoView != null) {
                rewardedVideoView.destroy();
                rewardedVideoView = null;
            }
        } catch (Exception e) {

        }
    }
}
