/*
 * Routes the SDK's rewarded video, banner and splash requests to the GDT ad SDK and turns its
 * listener events into the game's result codes and statistics uploads. Each request first runs
 * getCodeId, which starts GDT on first use and takes the code id from the server settings on the
 * BnAdEntity; a failure there ends the request with an error callback. Rewarded videos go through
 * GdtAdMoveHelper: loadingMoveAd creates and loads one and queues it in gdtAdModel under the
 * adpos_id, and showMoveAd takes a queued one, or loads one on demand, before playMove shows it on
 * the current Activity. Banners are added to the game's content view, with bannerView holding the
 * current one, and splash ads are fetched straight into the container passed in.
 */
package com.jaltano.bnsmallsdk.ad.gdtad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.ad.BaseAdManager;
import com.jaltano.bnsmallsdk.ad.OnBannerAdResult;
import com.jaltano.bnsmallsdk.ad.OnMoveLoadingResult;
import com.jaltano.bnsmallsdk.ad.OnMoveResult;
import com.jaltano.bnsmallsdk.ad.OnSplashResult;
import com.jaltano.bnsmallsdk.ad.entity.BnAdEntity;
import com.jaltano.bnsmallsdk.base.BaseModel;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.statistics.StatisticsSdk;
import com.jaltano.bnsmallsdk.utils.DeviceInfoManager;
import com.jaltano.bnsmallsdk.utils.SdkUtils;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

/**
 * Ad manager for union 2 (GDT): rewarded video (loaded ads queued per adpos_id in GdtAdModel),
 * banner and splash. Codes as in the other managers: 0 error, 1 shown, 2 closed, 3 click,
 * 4 reward, 5 loaded; local failures are uploaded with code 11, SDK failures with the SDK's own.
 */
public class GdtAdManager extends BaseAdManager {
    /**
     * Set only after GDTAdSdk.init has run; a failed checkInit leaves it false, so the next
     * request tries to start GDT again.
     */
    private boolean isInit = false;
    /**
     * Loaded rewarded-video helpers keyed by adpos_id: loadingMoveAd fills it and showMoveAd reads
     * it.
     */
    private final GdtAdModel gdtAdModel = new GdtAdModel();
    /**
     * The banner currently attached, kept so the next showBannerAd can detach it first; null when
     * no banner has been placed.
     */
    private UnifiedBannerView bannerView;

    public GdtAdManager() {
        gdtAdModel.init();
    }

    private static void showLog(String msg) {
        SmallLog.show("GdtAdManager", msg);
    }

    /**
     * BnAdSDK never calls init on this manager, so the GDT SDK is started on first use, with the
     * app id from the init data (or the config).
     */
    private boolean checkInit() {
        if (isInit) {
            return true;
        }
        Context context = BnSmallManager.getInstance().getContext();
        String appId = null;
        try {
            // The init entity can be null before the init data arrives, so the config is the
            // fallback whenever it is absent or gives an empty id.
            if (BnSmallManager.getInstance().getInitEntity() != null) {
                appId = BnSmallManager.getInstance().getInitEntity().getAdgdt_appid();
            }
            if (TextUtils.isEmpty(appId)) {
                appId = BnSmallManager.getInstance().getQdConfigData("adgdt_appid");
            }
        } catch (Exception e) {
            showLog("get gdt app id error, " + e.getMessage());
        }
        if (context == null || TextUtils.isEmpty(appId)) {
            showLog("the gdt app id or context is null");
            return false;
        }
        // Reached only with a context and a non-empty id; isInit is set afterwards so later
        // requests skip straight to true.
        GDTAdSdk.init(context, appId);
        isInit = true;
        return true;
    }

    /**
     * Checks init and the union's code id; on failure reports to the caller through onError and
     * returns null.
     */
    private String getCodeId(BnAdEntity bnAdEntity, OnErrorResult onError) {
        if (!checkInit()) {
            // The report carries the local logic error code and the text meant for logs, while the
            // game gets a localized message through onError.
            StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC, "广告未进行初始化或者初始化失败，无法加载", bnAdEntity.getUploadParams());
            onError.result(UIManager.getText(BnR.string.bn_tips_ad_loading_error_donot_init));
            return null;
        }
        String codeId = null;
        // The code id is the server settings' adunion_adid; if the settings were never fetched,
        // codeId stays null and the request fails as an empty id.
        if (bnAdEntity.getAdObtainEntity() != null) {
            codeId = bnAdEntity.getAdObtainEntity().getAdunion_adid();
        }
        if (TextUtils.isEmpty(codeId)) {
            StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC, "获取广告位ID为空，请传入有效的广告位ID", bnAdEntity.getUploadParams());
            onError.result(UIManager.getText(BnR.string.bn_tips_ad_show_error_id_null));
            return null;
        }
        return codeId;
    }

    /**
     * Lets getCodeId report to callbacks of different shapes: each caller wraps its own callback
     * and answers with the error code 0.
     */
    private interface OnErrorResult {
        void result(String msg);
    }

    @Override
    public void loadingMoveAd(final BnAdEntity bnAdEntity, final OnMoveLoadingResult onMoveLoadingResult) {
        // With no callback there is nowhere to send the result, so nothing is loaded.
        if (onMoveLoadingResult == null) {
            return;
        }
        showLog("start loading gdt move ad");
        String codeId = getCodeId(bnAdEntity, new OnErrorResult() {
            @Override
            public void result(String msg) {
                onMoveLoadingResult.result(Constant.AD_ERROR, msg, null);
            }
        });
        if (codeId == null) {
            return;
        }
        // The helper loads with the SDK's context; the Activity it plays on is only looked up at
        // show time in playMove.
        final GdtAdMoveHelper helper = new GdtAdMoveHelper(BnSmallManager.getInstance().getContext(), bnAdEntity, codeId);
        helper.load(new OnMoveLoadingResult() {
            @Override
            public void result(int code, String msg, String adId) {
                // Queued under adpos_id before the caller hears 5, so showMoveAd finds it by that id.
                if (code == Constant.AD_LOAD) {
                    gdtAdModel.loading(adId, helper);
                    // Only a successful load is reported here, since the helper's onError already
                    // uploads failures.
                    StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "load", null);
                }
                // Every code the helper gives is passed on, including an error with a null id.
                onMoveLoadingResult.result(code, msg, adId);
            }
        });
    }

    /**
     * Plays an ad queued for the adpos_id, or loads one and plays it.
     */
    @Override
    public void showMoveAd(final BnAdEntity bnAdEntity, final OnMoveResult onMoveResult) {
        if (onMoveResult == null) {
            return;
        }
        // A video queued earlier under this request's adpos_id is played at once, without a new
        // load.
        GdtAdMoveHelper helper = gdtAdModel.getAd(bnAdEntity.getAdpos_id());
        if (helper != null) {
            playMove(bnAdEntity, helper, onMoveResult);
            return;
        }
        // The fallback relies on loadingMoveAd queuing the helper before this callback runs, so
        // getAd(adId) below finds it; adId is the adpos_id that onADLoad hands back.
        loadingMoveAd(bnAdEntity, new OnMoveLoadingResult() {
            @Override
            public void result(int code, String msg, String adId) {
                // A non-load code, or a load without an id, reaches the game unchanged; for
                // example an init failure arrives as 0 with its localized message.
                if (code != Constant.AD_LOAD || TextUtils.isEmpty(adId)) {
                    onMoveResult.result(code, msg);
                    return;
                }
                GdtAdMoveHelper loaded = gdtAdModel.getAd(adId);
                if (loaded != null) {
                    playMove(bnAdEntity, loaded, onMoveResult);
                } else {
                    // If nothing is found under the id just queued, the game gets a show error
                    // instead of waiting forever.
                    onMoveResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_ad_show_error));
                }
            }
        });
    }

    private void playMove(BnAdEntity bnAdEntity, GdtAdMoveHelper helper, OnMoveResult onMoveResult) {
        // The video needs an Activity to play on, so a non-Activity context is uploaded as a logic
        // error and answered with 0.
        Context context = BnSmallManager.getInstance().getSadContext();
        if (!(context instanceof Activity)) {
            StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC, "激励视频播放错误，获取页面失败", bnAdEntity.getUploadParams());
            onMoveResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_ad_show_error));
            return;
        }
        helper.show((Activity) context, bnAdEntity, onMoveResult);
    }

    /**
     * Puts the banner in the game's content view at the place and size the params give (as the
     * CSJ banner does), then loads it. One GDT banner at a time: a new one replaces the last.
     */
    @Override
    public void showBannerAd(final BnAdEntity bnAdEntity, final OnBannerAdResult onBannerAdResult) {
        if (onBannerAdResult == null) {
            return;
        }
        String codeId = getCodeId(bnAdEntity, new OnErrorResult() {
            @Override
            public void result(String msg) {
                onBannerAdResult.result(Constant.AD_ERROR, msg);
            }
        });
        if (codeId == null) {
            return;
        }
        Context context = BnSmallManager.getInstance().getSadContext();
        final ViewGroup rootView = SdkUtils.getMainContentView();
        // Both the Activity and the content view are needed: the banner is built with the one and
        // attached to the other.
        if (!(context instanceof Activity) || rootView == null) {
            showLog("banner can not get activity or content view");
            StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC, "Banner展示失败，获取页面失败", bnAdEntity.getUploadParams());
            onBannerAdResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_ad_show_error));
            return;
        }
        // The previous banner is detached before the new one is built, so only one GDT banner sits
        // in the content view.
        removeBanner();
        // A one-element array lets the listener, created inside the constructor call, refer later
        // to the view it belongs to; a local variable cannot be read in its own initializer.
        final UnifiedBannerView[] banner = new UnifiedBannerView[1];
        banner[0] = new UnifiedBannerView((Activity) context, codeId, new UnifiedBannerADListener() {
            @Override
            public void onNoAD(AdError adError) {
                showLog("banner onNoAD " + adError.getErrorCode() + " " + adError.getErrorMsg());
                // A banner with no ad is taken out of the content view so an empty space is not
                // left on screen.
                rootView.removeView(banner[0]);
                StatisticsSdk.getInstance().uploadAdError(adError.getErrorCode(), adError.getErrorMsg(), bnAdEntity.getUploadParams());
                onBannerAdResult.result(Constant.AD_ERROR, BaseModel.getHttpErrorMsg(adError.getErrorCode(), adError.getErrorMsg()));
            }

            @Override
            public void onADReceive() {
                showLog("banner onADReceive");
                // Receiving the ad is only reported; the game hears its first callback at
                // exposure, with code 1.
                StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "load", null);
            }

            @Override
            public void onADExposure() {
                showLog("banner onADExposure");
                StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "view", null);
                onBannerAdResult.result(Constant.AD_SHOW, UIManager.getText(BnR.string.bn_tips_ad_show));
            }

            @Override
            public void onADClicked() {
                showLog("banner onADClicked");
                StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "click", null);
                onBannerAdResult.result(Constant.AD_CLICK, UIManager.getText(BnR.string.bn_tips_ad_click));
            }

            @Override
            public void onADClosed() {
                showLog("banner onADClosed");
                rootView.removeView(banner[0]);
                onBannerAdResult.result(Constant.AD_CLOSE, UIManager.getText(BnR.string.bn_tips_ad_close));
            }
        });
        HashMap<String, Object> params = bnAdEntity.getParams();
        // Refresh is set only for a positive interval; a missing, zero or non-numeric value leaves
        // the SDK's own behaviour.
        int interval = getInt(params, "interval", 0);
        if (interval > 0) {
            banner[0].setRefresh(interval);
        }
        // Layout params and the view are in place before loadAD, so the ad appears inside an
        // already positioned view.
        banner[0].setLayoutParams(getBannerParams(params));
        bannerView = banner[0];
        rootView.addView(bannerView);
        bannerView.loadAD();
    }

    private void removeBanner() {
        if (bannerView != null && bannerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        }
        bannerView = null;
    }

    /**
     * location as getBannerLocation reads it (default "7"); offsetX, offsetY, width and hight are
     * percentages of the screen, as for the CSJ banner.
     */
    private FrameLayout.LayoutParams getBannerParams(HashMap<String, Object> params) {
        Context context = BnSmallManager.getInstance().getContext();
        int screenWidth = DeviceInfoManager.getScreenWidth(context);
        int screenHeight = DeviceInfoManager.getScreenHeight(context);
        int width = getInt(params, "width", 0);
        int hight = getInt(params, "hight", 0);
        // Screen size is divided by 100 before multiplying, so on a 1080 px screen width 50 gives
        // 10 * 50 = 500 px, not 540; a missing or zero width means full width and a missing or
        // zero hight wraps the content.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                width > 0 ? screenWidth / 100 * width : ViewGroup.LayoutParams.MATCH_PARENT,
                hight > 0 ? screenHeight / 100 * hight : ViewGroup.LayoutParams.WRAP_CONTENT);
        Object location = params == null ? null : params.get("location");
        // Without a location param "7" is passed, and getBannerLocation turns it into the gravity.
        layoutParams.gravity = getBannerLocation(location == null ? "7" : location.toString());
        // Margins use the same integer rounding: offsetX 10 on a 1080 px screen gives 100 px from
        // the left.
        layoutParams.leftMargin = screenWidth / 100 * getInt(params, "offsetX", 0);
        layoutParams.topMargin = screenHeight / 100 * getInt(params, "offsetY", 0);
        return layoutParams;
    }

    /**
     * A missing or non-numeric param gives the default.
     */
    private static int getInt(HashMap<String, Object> params, String key, int def) {
        if (params == null || params.get(key) == null) {
            return def;
        }
        try {
            // Values are trimmed first, so " 30 " parses as 30, while "30.5" throws and gives the
            // default.
            return Integer.parseInt(params.get(key).toString().trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    @Override
    public void showSplashAd(final BnAdEntity bnAdEntity, ViewGroup viewGroup, final OnSplashResult onSplashResult) {
        showLog("start gdt splash Ad");
        if (onSplashResult == null) {
            return;
        }
        // The container is checked before getCodeId, so a missing view is reported even when GDT
        // has not been started.
        if (viewGroup == null) {
            StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC, "加载开屏页错误，无展示页面", bnAdEntity.getUploadParams());
            onSplashResult.result(Constant.AD_ERROR, "加载开屏页错误，无展示页面");
            return;
        }
        String codeId = getCodeId(bnAdEntity, new OnErrorResult() {
            @Override
            public void result(String msg) {
                onSplashResult.result(Constant.AD_ERROR, msg);
            }
        });
        if (codeId == null) {
            return;
        }
        // Built with the container's context; fetchAndShowIn loads and displays in one step, and
        // the events map to 1 on present, 3 on click, 2 on dismiss and 0 on no ad.
        new SplashAD(viewGroup.getContext(), codeId, new SplashADListener() {
            @Override
            public void onADPresent() {
                showLog("splash onADPresent");
                StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "view", null);
                onSplashResult.result(Constant.AD_SHOW, "展示开屏页");
            }

            @Override
            public void onADClicked() {
                showLog("splash onADClicked");
                StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "click", null);
                onSplashResult.result(Constant.AD_CLICK, "开屏页点击");
            }

            @Override
            public void onADDismissed() {
                showLog("splash onADDismissed");
                onSplashResult.result(Constant.AD_CLOSE, "开屏页关闭");
            }

            @Override
            public void onNoAD(AdError adError) {
                showLog("splash onNoAD " + adError.getErrorCode() + " " + adError.getErrorMsg());
                StatisticsSdk.getInstance().uploadAdError(adError.getErrorCode(), adError.getErrorMsg(), bnAdEntity.getUploadParams());
                onSplashResult.result(Constant.AD_ERROR, BaseModel.getHttpErrorMsg(adError.getErrorCode(), adError.getErrorMsg()));
            }
        }).fetchAndShowIn(viewGroup);
    }

    /**
     * One GDT rewarded video. The SDK binds its listener when the ad is made, so this helper is
     * that listener and passes the events to whoever loads it, then to whoever shows it.
     */
    public static class GdtAdMoveHelper implements RewardVideoADListener {
        /**
         * Made once in the constructor with this helper as its listener, so a helper loads and
         * shows exactly one GDT ad object.
         */
        private final RewardVideoAD rewardVideoAD;
        /**
         * Starts as the loading request's entity and is swapped by show, so which request a report
         * carries depends on whether show has run.
         */
        private BnAdEntity bnAdEntity;
        /**
         * Set by load and cleared after its first answer, which is also how onError tells a load
         * failure from a show failure.
         */
        private OnMoveLoadingResult onLoadingResult;
        /**
         * Set only by show; the show, click, reward and close events below answer through it.
         */
        private OnMoveResult onMoveResult;

        GdtAdMoveHelper(Context context, BnAdEntity bnAdEntity, String codeId) {
            this.bnAdEntity = bnAdEntity;
            this.rewardVideoAD = new RewardVideoAD(context, codeId, this);
        }

        void load(OnMoveLoadingResult onLoadingResult) {
            this.onLoadingResult = onLoadingResult;
            rewardVideoAD.loadAD();
        }

        /**
         * The show request's entity replaces the loading one, so its reports carry the show's
         * request.
         */
        void show(Activity activity, BnAdEntity bnAdEntity, OnMoveResult onMoveResult) {
            this.bnAdEntity = bnAdEntity;
            this.onMoveResult = onMoveResult;
            rewardVideoAD.showAD(activity);
        }

        @Override
        public void onADLoad() {
            showLog("move onADLoad");
            // The callback is cleared before it is called, so a repeated load event or a later
            // error cannot answer the load a second time.
            if (onLoadingResult != null) {
                OnMoveLoadingResult result = onLoadingResult;
                onLoadingResult = null;
                // The id returned is the loading entity's adpos_id, the same key loadingMoveAd
                // stores this helper under.
                result.result(Constant.AD_LOAD, UIManager.getText(BnR.string.bn_tips_ad_loading_success), bnAdEntity.getAdpos_id());
            }
        }

        @Override
        public void onVideoCached() {
            showLog("move onVideoCached");
        }

        @Override
        public void onADShow() {
            showLog("move onADShow");
            // The view report uses the show request's entity, since show replaced the loading one.
            StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "view", null);
            onMoveResult.result(Constant.AD_SHOW, UIManager.getText(BnR.string.bn_tips_ad_show));
        }

        @Override
        public void onADClick() {
            showLog("move onADClick");
            StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "click", null);
            onMoveResult.result(Constant.AD_CLICK, UIManager.getText(BnR.string.bn_tips_ad_click));
        }

        @Override
        public void onVideoComplete() {
            showLog("move onVideoComplete");
        }

        @Override
        public void onReward() {
            showLog("move onReward");
            Map<String, String> map = new HashMap<>();
            // The reward report always carries verify "1" with empty name and amount fields.
            map.put(Constant.BN_KEY_VERIFY, "1");
            map.put(Constant.BN_KEY_NAMD, "");
            map.put(Constant.BN_KEY_AMOUNT, "");
            StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "reward", map);
            // Reward is code 4, sent after the report is uploaded.
            onMoveResult.result(Constant.AD_ENCOURAGE, UIManager.getText(BnR.string.bn_tips_ad_show_reward));
        }

        @Override
        public void onADClose() {
            showLog("move onADClose");
            // Close is only passed to the game; no statistics event is uploaded for it.
            onMoveResult.result(Constant.AD_CLOSE, UIManager.getText(BnR.string.bn_tips_ad_close));
        }

        /**
         * An error before the load answered fails the load; after that it fails the show.
         */
        @Override
        public void onError(AdError adError) {
            showLog("move onError " + adError.getErrorCode() + " " + adError.getErrorMsg());
            // Every GDT error is uploaded with the SDK's own code before deciding which callback
            // hears it.
            StatisticsSdk.getInstance().uploadAdError(adError.getErrorCode(), adError.getErrorMsg(), bnAdEntity.getUploadParams());
            if (onLoadingResult != null) {
                OnMoveLoadingResult result = onLoadingResult;
                onLoadingResult = null;
                // A load failure goes back with a null id, so showMoveAd's fallback forwards it to
                // the game as is.
                result.result(Constant.AD_ERROR, BaseModel.getHttpErrorMsg(adError.getErrorCode(), adError.getErrorMsg()), null);
            } else if (onMoveResult != null) {
                // The show failure text joins the localized error with GDT's own message,
                // separated by a comma.
                onMoveResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_ad_show_error) + " , " + adError.getErrorMsg());
            }
        }
    }
}
