/*
 * Adapts the TTAdSdk ad library to BaseAdManager. init configures the SDK with an app id and
 * builds the TTAdNative that the loaders use. Rewarded-video ads go through loadingMoveAd and
 * playMove. loadingMoveAd guards against overlapping loads with moveLoadState and a 5-second
 * main-thread timer, then stores the loaded ad in csjAdModel under its adpos_id. playMove blocks a
 * second play while moveState is 2. showMoveAd ties the two together, and banner and splash ads
 * load and attach their views directly, reporting SDK events to the caller's listener and to
 * StatisticsSdk.
 */
package com.jaltano.bnsmallsdk.ad.csjad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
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

import java.util.HashMap;
import java.util.Map;

public class CsjAdManager extends BaseAdManager {

    private TTAdManager ttAdManager;

    /**
     * Built from ttAdManager in init with the init context. The load paths check it for null
     * before use, so they stop cleanly when init returned early or the SDK calls threw.
     */
    private TTAdNative mTTAdNative;

    /**
     * Reset to false at the start of each init and set to true once an app id was found. The
     * loaders refuse to start while it is false.
     */
    private boolean isInit = false;

    /**
     * Set by each way a rewarded load ends (loaded, SDK error, thrown exception), so the timeout
     * runnable can tell whether the load is still pending. The runnable clears it again, and so
     * does the start of the next load.
     */
    private boolean isMoveLoadingFinish;
    /**
     * Main-looper handler holding the current load's timeout runnable. A new load clears any
     * earlier messages on it before creating its own, and the runnable nulls both fields once it
     * has run.
     */
    private Handler handler;
    private Runnable runnable;

    //1是准备加载
    private int moveLoadState = 0;

    //2是正在播放
    private int moveState = 0;

    /**
     * Holds loaded rewarded ads through loading and getAd, keyed by adpos_id. It is created only
     * at the end of init, so it stays null when init returned early.
     */
    private CsjAdModel csjAdModel;

    private void showLog(String log){
        SmallLog.show("CsjAdManager" , log);
    }

    @Override
    public void init(Context context) {
        // Cleared first so that a re-init that fails below leaves isInit false and the loaders
        // report not-initialised.
        isInit = false;
        if(context == null){
            showLog("the context is null , can`t user AATd");
            return;
        }

        // The app id comes from the init entity first, and an exception while reading it is logged
        // and treated as absent. Only a null id falls back to the adcsj_appid config value; an
        // empty string from the entity is not replaced and is rejected by the check below.
        String csjAppId = null;
        try {
            if(BnSmallManager.getInstance().getInitEntity() != null){
                csjAppId = BnSmallManager.getInstance().getInitEntity().getAdcsj_appid();
            }
        }catch (Exception e){
            showLog("get ttAdAppId error, " + e.getMessage());
            e.printStackTrace();
        }

        if(csjAppId == null){
            csjAppId = BnSmallManager.getInstance().getQdConfigData("adcsj_appid");
        }

        if(TextUtils.isEmpty(csjAppId)){
            showLog("the csjAppId is null , can`t user AATd");
            return;
        }

        try {
            //参数说明 上下文，TTAdConfig
            TTAdConfig ttAdConfig = new TTAdConfig.Builder()
                    .appId(csjAppId)     //appid
                    .appName("示例SDK")  //appname
                    .debug(true) //测试阶段打开，可以通过日志排查问题，上线时去除该调用
                    .build();
            // The SDK is initialised before the manager and TTAdNative are fetched from it. An
            // exception anywhere in this block is logged and the method carries on.
            TTAdSdk.init(context ,ttAdConfig);

            ttAdManager = TTAdSdk.getAdManager();
            mTTAdNative = ttAdManager.createAdNative(context);
        }catch (Exception e){
            showLog("create ttAdConfig/ttAdManager/ mTTAdNative error, " + e.getMessage());
            e.printStackTrace();
        }

        isInit = true;
        showLog("csj init finish");

        // Each init that reaches this point replaces the model with a new one, so ads stored under
        // the earlier model are no longer found by getAd.
        csjAdModel = new CsjAdModel();
        csjAdModel.init();
    }

    /**
     * synchronized holds the lock only while the checks run and the load is started. The SDK
     * callbacks and the timeout runnable run later without it, and they also write moveLoadState
     * and isMoveLoadingFinish.
     */
    @Override
    public synchronized void loadingMoveAd(final BnAdEntity bnAdEntity, final OnMoveLoadingResult onMoveLoadingResult) {
        // With no listener there is nobody to report to, so nothing is loaded or uploaded.
        if(onMoveLoadingResult == null){
            return;
        }

        showLog("start loading csj move ad");
        // Each early exit below uploads a logic error to StatisticsSdk and answers with AD_ERROR
        // and a null adId.
        if(!isInit || mTTAdNative == null){
            showLog("don`t init csj");
            StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC , "广告未进行初始化或者初始化失败，无法加载", bnAdEntity.getUploadParams());
            onMoveLoadingResult.result(Constant.AD_ERROR , UIManager.getText(BnR.string.bn_tips_ad_loading_error_donot_init), null);
            return;
        }

        // A load that has started but not ended keeps moveLoadState at 1, so a second call is
        // refused instead of starting a parallel load. Each ending path sets it back to 0.
        if(moveLoadState != 0){
            showLog("the moveLoadState is not 0");
            StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC , "视频正在加载，请勿重复加载", bnAdEntity.getUploadParams());
            onMoveLoadingResult.result(Constant.AD_ERROR , UIManager.getText(BnR.string.bn_tips_loading_ad_now), null);
            return;
        }

        // Any exception while reading the ad unit id, such as a null getAdObtainEntity, leaves
        // codeId null, and the empty check then rejects it.
        String codeId = null;
        try {
            codeId = bnAdEntity.getAdObtainEntity().getAdunion_adid();
        }catch (Exception e){
            e.printStackTrace();
        }
        if(TextUtils.isEmpty(codeId)){
            showLog("the codeId is null");
            StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC , "获取广告位ID为空，请传入有效的广告位ID", bnAdEntity.getUploadParams());
            onMoveLoadingResult.result(Constant.AD_ERROR , UIManager.getText(BnR.string.bn_tips_ad_show_error_id_null) , null);
            return;
        }

        moveLoadState = 0;
        // Cleared before the timer is armed, so the new timer does not see the previous load's
        // completion flag; the previous load's timer goes with it.
        isMoveLoadingFinish = false;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        try {
            // The timer runs on the main looper, so the runnable and the timeout result it reports
            // arrive on the main thread whatever thread called this method.
            handler = new Handler(Looper.getMainLooper());
            runnable = new Runnable() {
                @Override
                public void run() {
                    showLog("move my loading end");
                    // Only a load that has not ended within 5000 ms is reported as timed out. When
                    // the SDK already answered, the runnable just resets the flag and tears down
                    // the handler.
                    if (!isMoveLoadingFinish) {
                        showLog("move loading timeout");
                        moveLoadState = 0;
                        StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC , "激励视频加载超时", bnAdEntity.getUploadParams());
                        onMoveLoadingResult.result(Constant.AD_ERROR , UIManager.getText(BnR.string.bn_tips_ad_loading_overtime), null);
                    }
                    isMoveLoadingFinish = false;
                    // Removing all messages and nulling both fields means the next load starts
                    // with a fresh handler and runnable.
                    if(handler != null){
                        handler.removeCallbacks(this);
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                        runnable = null;
                    }
                }
            };
            // The delay is 5000 ms. If posting throws, the error is logged and the load still
            // proceeds without a timer.
            handler.postDelayed(runnable, 5000);
        } catch (Exception e) {
            showLog("move my loading time error " + e.getMessage());
            e.printStackTrace();
        }

        // Marked as loading only after the timer is armed. From here on each failure path resets
        // it to 0 and sets isMoveLoadingFinish, as the catch blocks and callbacks below do.
        moveLoadState = 1;
        AdSlot adSlot;
        try {
            // A portrait 1080x1920 image size is requested for the rewarded video.
            adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    .build();
        }catch (Exception e){
            showLog("move create AdSlot error, " + e.getMessage());
            e.printStackTrace();
            moveLoadState = 0;
            // A builder failure is reported at once. Setting the flag keeps the pending timer from
            // adding a second, timeout error on top of it.
            isMoveLoadingFinish = true;
            StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC , "激励视频创建失败", bnAdEntity.getUploadParams());
            onMoveLoadingResult.result(Constant.AD_ERROR , UIManager.getText(BnR.string.bn_tips_create_ad_error), null);
            return;
        }

        try {
            mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    // The SDK's own code and message are uploaded rather than a logic error code.
                    showLog("move error, " + code + "  " + message);
                    StatisticsSdk.getInstance().uploadAdError(code , message, bnAdEntity.getUploadParams());
                    // Resetting the state lets the caller retry at once, and setting the flag
                    // stops the pending timer from also reporting a timeout.
                    moveLoadState = 0;
                    isMoveLoadingFinish = true;

                    onMoveLoadingResult.result(Constant.AD_ERROR , BaseModel.getHttpErrorMsg(code , message),null);
                }

                @Override
                public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                    showLog("move onRewardVideoAdLoad");
                    // The ad is stored under the entity's adpos_id, not under the ad unit id used
                    // for the slot. That same adpos_id is returned to the caller, so showMoveAd
                    // can fetch the ad with getAd.
                    moveLoadState = 0;
                    isMoveLoadingFinish = true;

                    String adId = bnAdEntity.getAdpos_id();
                    csjAdModel.loading(adId , ttRewardVideoAd);

                    StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams() , "load", null);

                    onMoveLoadingResult.result(Constant.AD_LOAD , UIManager.getText(BnR.string.bn_tips_ad_loading_success), adId);
                }

                @Override
                public void onRewardVideoCached() {
                    showLog("move onRewardVideoCached");
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            showLog("load move catch " + e.getMessage());
            // A synchronous exception from the SDK ends the load like an SDK error, including the
            // flag that silences the timer.
            moveLoadState = 0;
            isMoveLoadingFinish = true;
            StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC , "激励视频加载失败 " +e.getMessage(), bnAdEntity.getUploadParams());
            onMoveLoadingResult.result(Constant.AD_ERROR , UIManager.getText(BnR.string.bn_tips_ad_loading_error),null);
            return;
        }
    }

    @Override
    public void showMoveAd(final BnAdEntity bnAdEntity, final OnMoveResult onMoveResult) {
        // An ad already cached for this adpos_id plays at once. Otherwise the ad is loaded first
        // and played from the load callback.
        // Without init there is no model: the load below reports it.
        final TTRewardVideoAd ttRewardVideoAd = csjAdModel == null ? null : csjAdModel.getAd(bnAdEntity.getAdpos_id());
        if(ttRewardVideoAd != null){
            playMove(bnAdEntity , ttRewardVideoAd , onMoveResult);
            return;
        }

        // The wrapped listener turns loading results into OnMoveResult codes. Anything other than
        // AD_LOAD with a non-empty adId is passed through unchanged, so a load error or timeout
        // reaches the caller with the loader's own code and message.
        loadingMoveAd(bnAdEntity, new OnMoveLoadingResult() {
            @Override
            public void result(int resultCode, String msg, String adId) {
                showLog("the loading ad result on OnMoveResult " + resultCode + "  " + msg);
                if(resultCode != Constant.AD_LOAD || TextUtils.isEmpty(adId)){
                    onMoveResult.result(resultCode ,msg);
                    return;
                }

                // The adId just returned is looked up in csjAdModel again. If the model has no ad
                // under it, playing is reported as failed.
                TTRewardVideoAd ttRewardVideoAd = csjAdModel.getAd(adId);
                if(ttRewardVideoAd != null){
                    playMove(bnAdEntity , ttRewardVideoAd , onMoveResult);
                    return;
                }

                onMoveResult.result(Constant.AD_ERROR , UIManager.getText(BnR.string.bn_tips_ad_show_error));
            }
        });
    }

    /**
     * 1展示
     * 2关闭
     * 3点击广告
     * 4发放奖励
     * 0广告播放错误
     *
     * @param bnAdEntity
     * @param ttRewardVideoAd
     * @param onMoveResult
     */
    public void playMove(final BnAdEntity bnAdEntity , TTRewardVideoAd ttRewardVideoAd , final OnMoveResult onMoveResult){
        // moveState becomes 2 only when the SDK reports onAdShow, so this rejects a second play
        // while a video is on screen. It returns to 0 on close, completion, error, skip, or when
        // no Activity is available.
        if(moveState == 2){
            showLog("move onVideoError the state is 2");
            StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC , "当前视频正在播放，请勿重复播放", bnAdEntity.getUploadParams());
            onMoveResult.result(Constant.AD_ERROR , UIManager.getText(BnR.string.bn_tips_show_ad_now));
            return;
        }
        // Both listeners are set before the show call at the end, so events raised once playback
        // starts reach them.
        ttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

            @Override
            public void onAdShow() {
                //视频广告完全曝光时调用
                showLog("move onAdShow");

                StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams() , "view", null);

                onMoveResult.result(Constant.AD_SHOW , UIManager.getText(BnR.string.bn_tips_ad_show));
                // Set after the caller is told, marking the video as playing for the guard at the
                // top of playMove.
                moveState = 2;
            }

            @Override
            public void onAdVideoBarClick() {
                //视频广告被点击时调用
                //视频素材包含可点击按钮时才可以收到
                showLog("move onAdVideoBarClick");

                StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams() , "click", null);

                onMoveResult.result(Constant.AD_CLICK , UIManager.getText(BnR.string.bn_tips_ad_click));
            }

            @Override
            public void onAdClose() {
                //视频广告关闭时调用
                showLog("move onAdClose");

                // Close is reported whether or not a reward came first. The reward outcome arrives
                // separately through onRewardVerify.
                onMoveResult.result(Constant.AD_CLOSE , UIManager.getText(BnR.string.bn_tips_ad_close));
                moveState = 0;
            }

            @Override
            public void onVideoComplete() {
                //视频广告播放完成时调用
                showLog("move onVideoComplete");
                // Completion only frees moveState. The caller hears about the end through
                // onRewardVerify and onAdClose.
                moveState = 0;
            }

            @Override
            public void onVideoError() {
                //视频广告播放出错时调用
                showLog("move onVideoError");

                StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC , "激励视频播放错误", bnAdEntity.getUploadParams());

                // A playback error clears moveState, so a new play can start straight away.
                onMoveResult.result(Constant.AD_ERROR , UIManager.getText(BnR.string.bn_tips_ad_show_error));
                moveState = 0;
            }

            /**
             * 播放结束后，会回调该方法，告诉开发者广告是否播放成功
             * @param rewardVerify 播放成功，获得奖励通知
             * @param rewardCount 奖励数量
             * @param rewardName 奖励名称
             */
            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardCount, String rewardName) {
                //视频广告流程正常，播放完成时获得奖励的调用
                showLog("move onRewardVerify, " + rewardVerify + " " + rewardCount + " " + rewardName);

                // The verify flag is uploaded as "1" or "0" and the count as a decimal string; for
                // example, rewardVerify true and count 10 give verify "1" and amount "10". The
                // upload happens before the caller hears the outcome.
                Map<String , String> map = new HashMap<>();
                map.put(Constant.BN_KEY_VERIFY , rewardVerify ? "1" : "0");
                map.put(Constant.BN_KEY_NAMD , rewardName);
                map.put(Constant.BN_KEY_AMOUNT , ""+rewardCount);
                StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams() , "reward", map);

                // A failed verification reaches the caller as AD_ERROR rather than as a separate
                // code.
                if(rewardVerify){
                    onMoveResult.result(Constant.AD_ENCOURAGE , UIManager.getText(BnR.string.bn_tips_ad_show_reward));
                }else {
                    onMoveResult.result(Constant.AD_ERROR , UIManager.getText(BnR.string.bn_tips_ad_show_error));
                }
            }

            @Override
            public void onSkippedVideo() {
                //跳过视频时调用
                showLog("move onSkippedVideo");

                // A skip is uploaded as a logic error and reported to the caller as AD_ERROR. No
                // reward result is sent for it here.
                StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC , "跳过激励视频广告", bnAdEntity.getUploadParams());

                onMoveResult.result(Constant.AD_ERROR , UIManager.getText(BnR.string.bn_tips_ad_skip));
                moveState = 0;
            }

        });

        // Download events from an app-download ad are only logged. None of them reaches the caller
        // or StatisticsSdk.
        ttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                showLog("move onIdle");
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                showLog("move onDownloadActive, " + totalBytes +"  "+ currBytes + "  " + fileName + "  " + appName);
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                showLog("move onDownloadPaused, " + totalBytes +"  "+ currBytes + "  " + fileName + "  " + appName);
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                showLog("move onDownloadFailed, " + totalBytes +"  "+ currBytes + "  " + fileName + "  " + appName);
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                showLog("move onDownloadFinished, " + totalBytes +"  " + fileName + "  " + appName);
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                showLog("move onInstalled, " + fileName + "  " + appName);
            }
        });


        // showRewardVideoAd needs an Activity. Any other Context, or null (which fails
        // instanceof), ends the play with AD_ERROR and leaves moveState at 0.
        Context context = BnSmallManager.getInstance().getSadContext();
        if(context instanceof Activity){
            //展示广告
            ttRewardVideoAd.showRewardVideoAd((Activity) context);
        }else {
            showLog("move onVideoError");

            StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC , "激励视频播放错误，获取页面失败", bnAdEntity.getUploadParams());

            onMoveResult.result(Constant.AD_ERROR , UIManager.getText(BnR.string.bn_tips_ad_show_error));
            moveState = 0;
        }
    }

    @Override
    public void showBannerAd(final BnAdEntity bnAdEntity, final OnBannerAdResult onBannerAdResult) {
        if(onBannerAdResult == null){
            return;
        }

            // Unlike loadingMoveAd, this path checks the ad unit id before initialisation, so a
            // missing id is reported even when the SDK is not ready.
            String codeId = null;
            try {
                codeId = bnAdEntity.getAdObtainEntity().getAdunion_adid();
            }catch (Exception e){
                e.printStackTrace();
            }
            if(TextUtils.isEmpty(codeId)){
                StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC , "获取广告位ID为空，请传入有效的广告位ID", bnAdEntity.getUploadParams());
                onBannerAdResult.result(Constant.AD_ERROR , UIManager.getText(BnR.string.bn_tips_ad_show_error_id_null));
                return;
            }
            if(!isInit || mTTAdNative == null){
                StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC , "广告未进行初始化或者初始化失败，无法加载", bnAdEntity.getUploadParams());
                onBannerAdResult.result(Constant.AD_ERROR , UIManager.getText(BnR.string.bn_tips_ad_loading_error_donot_init));
                return;
            }

            // A 600x90 image size is requested for the banner.
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(600, 90)
                    .build();
            showLog("start banner");
            mTTAdNative.loadBannerAd(adSlot, new TTAdNative.BannerAdListener() {

                @Override
                public void onError(int code, String message) {
                    showLog("bannner error "+ code+"  "+message);
                    StatisticsSdk.getInstance().uploadAdError(code , message, bnAdEntity.getUploadParams());
                    // The SDK code and message are uploaded and also turned into the caller's
                    // message by getHttpErrorMsg.
                    onBannerAdResult.result(Constant.AD_ERROR , BaseModel.getHttpErrorMsg(code ,message));
                }

                @Override
                public void onBannerAdLoad(TTBannerAd ad) {

                    showLog("bannner onBannerAdLoad ");

                    // The banner view is what gets placed on screen. Without it, AD_ERROR is
                    // reported and no load event is uploaded.
                    final View bannerView = ad.getBannerView();
                    if (bannerView == null) {
                        showLog("the codeId is null");
                        onBannerAdResult.result(Constant.AD_ERROR , UIManager.getText(BnR.string.bn_tips_ad_show_error));
                        return;
                    }

                    StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "load", null);

                    HashMap<String , Object> params = bnAdEntity.getParams();

                    int screenWidth = DeviceInfoManager.getScreenWidth(BnSmallManager.getInstance().getContext());
                    int screenHeight = DeviceInfoManager.getScreenHeight(BnSmallManager.getInstance().getContext());

                    // These defaults apply when params is null or a key is missing: location "7",
                    // no offset, full width, wrapped height and a 3000 ms slide interval.
                    String location = "7";
                    int offsetX = 0;
                    int offsetY = 0;
                    int width = ViewGroup.LayoutParams.MATCH_PARENT;
                    int hight = ViewGroup.LayoutParams.WRAP_CONTENT;
                    int interval = 3 * 1000;
                    if(params != null){
                        if(params.containsKey("location")){
                            location = (String) params.get("location");
                        }
                        // Offsets are percentages of the screen, with the integer division done
                        // first. A 1080-pixel width and offsetX "10" give 1080/100 = 10, times 10
                        // = 100 pixels. A value that is not a String or not a number keeps the
                        // zero offset.
                        if(params.containsKey("offsetX")){
                            try {
                                int floatX = Integer.parseInt((String) params.get("offsetX"));
                                offsetX = screenWidth/100 * floatX;
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        if(params.containsKey("offsetY")){
                            try {
                                int floatY = Integer.parseInt((String) params.get("offsetY"));
                                offsetY = screenHeight / 100 * floatY;
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        // Width and hight follow the same percentage rule, but only when the
                        // screen size is non-zero; otherwise MATCH_PARENT and WRAP_CONTENT stay.
                        // For example, a 1920-pixel height and hight "8" give 19 * 8 = 152 pixels.
                        if(params.containsKey("width") && screenWidth != 0){
                            try {
                                width = Integer.parseInt((String) params.get("width"));
                                width = screenWidth / 100 * width;
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        if(params.containsKey("hight") && screenHeight != 0){
                            try {
                                hight = Integer.parseInt((String) params.get("hight"));
                                hight = screenHeight / 100 * hight;
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        // The interval is given in seconds and turned into milliseconds, so "5"
                        // becomes 5000. A bad value keeps the 3000 ms default.
                        if(params.containsKey("interval")){
                            try {
                                interval = Integer.parseInt((String) params.get("interval"));
                                interval = interval * 1000;
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                    // The value getBannerLocation returns for the location string becomes the
                    // FrameLayout gravity. The computed offsets are set as the left and top
                    // margins.
                    int bannerLocation = getBannerLocation(location);

                    FrameLayout.LayoutParams layoutParams = new  FrameLayout.LayoutParams(width, hight);
                    layoutParams.gravity = bannerLocation;
                    layoutParams.leftMargin = offsetX;
                    layoutParams.topMargin = offsetY;
                    bannerView.setLayoutParams(layoutParams);

                    final ViewGroup contentView = SdkUtils.getMainContentView();
                    // With no content view, the banner is not attached and AD_ERROR is reported,
                    // although the load was already uploaded above.
                    if(contentView == null){
                        showLog("get viewgroup is null");
                        onBannerAdResult.result(Constant.AD_ERROR , UIManager.getText(BnR.string.bn_tips_ad_show_error));
                        return;
                    }

                    ad.setSlideIntervalTime(interval); //设置轮播间隔 ms,播放下一张
                    contentView.addView(bannerView);


                    // Each click and show is uploaded and forwarded. The click message counts type
                    // from one, so type 0 reads as banner 1.
                    ad.setBannerInteractionListener(new TTBannerAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int type) {
                            showLog("bannner onAdClicked "+ type);
                            StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "click", null);
                            onBannerAdResult.result(Constant.AD_CLICK , "点击第"+(type+1)+"个banner");
                        }

                        @Override
                        public void onAdShow(View view, int type) {
                            showLog("bannner onAdShow "+ type);
                            StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "view", null);
                            onBannerAdResult.result(Constant.AD_SHOW , "Banner广告展示");
                        }
                    });

                    // Choosing a dislike reason removes the banner from the content view and
                    // reports AD_CLOSE. Cancelling the dialog leaves the banner in place.
                    ad.setShowDislikeIcon(new TTAdDislike.DislikeInteractionCallback() {
                        @Override
                        public void onSelected(int position, String value) {
                            showLog("bannner onSelected "+ position+"  "+value);
                            contentView.removeView(bannerView);
                            onBannerAdResult.result(Constant.AD_CLOSE , "Banner关闭");
                        }

                        @Override
                        public void onCancel() {
                            showLog("bannner onCancel ");
                        }
                    });
                }
            });
    }

    @Override
    public void showSplashAd(final BnAdEntity bnAdEntity, ViewGroup viewGroup, final OnSplashResult onSplashResult) {
        SmallLog.show("CsjAdManager" , "start csj splash Ad");
        // Without a listener, nothing is loaded or uploaded.
        if(onSplashResult == null){
            return;
        }

        // The splash view is added to this container, so a null container ends the request before
        // any load.
        if(viewGroup == null){
            StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC , "加载开屏页错误，无展示页面", bnAdEntity.getUploadParams());
            onSplashResult.result(Constant.AD_ERROR , "加载开屏页错误，无展示页面");
            return;
        }

        String codeId = null;
        try {
            codeId = bnAdEntity.getAdObtainEntity().getAdunion_adid();
        }catch (Exception e){
            e.printStackTrace();
        }
        if(TextUtils.isEmpty(codeId)){
            StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC , "获取广告位ID为空，请传入有效的广告位ID", bnAdEntity.getUploadParams());
            onSplashResult.result(Constant.AD_ERROR , "获取广告位ID为空，请传入有效的广告位ID");
            return;
        }

        // showTime defaults to 5 and keeps that value when the param is missing, is not a String
        // or cannot be parsed. It is passed on to getSplashAd as time.
        int showTime = 5;
        if(bnAdEntity.getParams() != null && bnAdEntity.getParams().containsKey("showTime")){
            try {
                showTime = Integer.parseInt((String) bnAdEntity.getParams().get("showTime"));
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // Each OnSplashAdListener event is uploaded to StatisticsSdk and mapped to an
        // OnSplashResult code: errors and timeouts to AD_ERROR, click to AD_CLICK, show to
        // AD_SHOW, and skip and time end to AD_CLOSE. onStart is only logged.
        getSplashAd(codeId, showTime, viewGroup, new OnSplashAdListener() {

            @Override
            public void onStart() {
                SmallLog.show("CsjAdManager" , "splash onStart");
            }

            @Override
            public void onError(int code, String msg) {
                SmallLog.show("CsjAdManager" , "splash onError, "+ code + "  " + msg);
                StatisticsSdk.getInstance().uploadAdError(code ,msg, bnAdEntity.getUploadParams());
                // The SDK code and message are uploaded as they are, while the caller gets the
                // text built by getHttpErrorMsg. Internal failures arrive here with code 0.
                onSplashResult.result(Constant.AD_ERROR , BaseModel.getHttpErrorMsg(code , msg));
            }

            @Override
            public void onTimeOut() {
                SmallLog.show("CsjAdManager" , "splash onTimeOut");
                StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC , "开屏广告超时", bnAdEntity.getUploadParams());
                onSplashResult.result(Constant.AD_ERROR , "开屏广告超时");
            }

            @Override
            public void onClick(View view, int type) {
                SmallLog.show("CsjAdManager" , "splash onClick");
                StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "click", null);
                onSplashResult.result(Constant.AD_CLICK , "开屏页点击");
            }

            @Override
            public void onShow(View view, int type) {
                SmallLog.show("CsjAdManager" , "splash onShow");
                StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "view", null);
                onSplashResult.result(Constant.AD_SHOW , "展示开屏页");
            }

            @Override
            public void onSkip() {
                SmallLog.show("CsjAdManager" , "splash onSkip");
                StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "load", null);
                onSplashResult.result(Constant.AD_CLOSE , "跳过开屏页");
            }

            @Override
            public void onTimeEnd() {
                SmallLog.show("CsjAdManager" , "splash onTimeEnd");
                StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "load", null);
                onSplashResult.result(Constant.AD_CLOSE , "开屏页关闭");
            }
        });
    }

    /**
     * Loads one splash ad, puts its view into viewGroup and turns the SDK's callbacks into
     * OnSplashAdListener calls, using code 0 for internal failures. The listener is required
     * because every outcome, including the early ones, goes through it.
     */
    public void getSplashAd(String codeId , int time , final ViewGroup viewGroup ,final OnSplashAdListener onSplashAdListener){
        if(onSplashAdListener == null){
            return;
        }

        //创建广告位id
        AdSlot adSlot ;
        try {
            // 1080x1800 is requested for the splash image. A builder exception ends the request
            // with onError before anything loads.
            adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1800)
                    .build();
        }catch (Exception e){
            SmallLog.show("CsjAdManager" , " create AdSlot error, " + e.getMessage());
            e.printStackTrace();
            onSplashAdListener.onError(0 ,"创建广告内部错误");
            return;
        }

        // The init check comes after slot creation. onStart is sent only once both checks have
        // passed, so the listener never sees onStart followed by one of these early errors.
        if(mTTAdNative == null){
            onSplashAdListener.onError(0 , UIManager.getText(BnR.string.bn_tips_ad_loading_error_donot_init));
            return;
        }
        //加载广告
        onSplashAdListener.onStart();
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String msg) {
                onSplashAdListener.onError(code,msg);
            }

            @Override
            public void onTimeout() {
                onSplashAdListener.onTimeOut();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                // A null ad is treated as an error with code 0.
                if(ttSplashAd == null){
                    onSplashAdListener.onError(0 ,"广告不存在");
                    return;
                }

                View view;
                try {
                    // The view is attached as soon as the ad loads. If getting or adding it fails,
                    // error 0 is reported and no interaction listener is set.
                    view = ttSplashAd.getSplashView();
                    viewGroup.addView(view); //广告加载结束，开始加载闪屏
                }catch (Exception e){
                    e.printStackTrace();
                    SmallLog.show("CsjAdManager" , " csj splash add view error, " + e.getMessage());
                    onSplashAdListener.onError(0 ,"广告页面创建失败");
                    return;
                }

                // Interaction events are forwarded one to one, with onAdTimeOver passed on as
                // onTimeEnd.
                ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        onSplashAdListener.onClick(view, type);
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        onSplashAdListener.onShow(view, type);
                    }

                    @Override
                    public void onAdSkip() {
                        onSplashAdListener.onSkip();
                    }

                    @Override
                    public void onAdTimeOver() {
                        onSplashAdListener.onTimeEnd();
                    }
                });
            }
        });
    }

    /**
     * Callback set that getSplashAd drives and showSplashAd implements. onStart comes once before
     * loading, and each later method mirrors one SDK splash callback or an internal error with
     * code 0.
     */
    public interface OnSplashAdListener{
        public void onStart();
        public void onError(int code , String msg);
        public void onTimeOut();
        public void onClick(View view, int type);
        public void onShow(View view, int type);
        public void onSkip();
        public void onTimeEnd();
    }
}
