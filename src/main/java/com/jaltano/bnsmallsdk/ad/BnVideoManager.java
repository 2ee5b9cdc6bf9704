/*
 * Runs one rewarded video ad at a time through a lazily created singleton. showMoveAd checks the
 * entity and its ad-union id, marks the manager as loading and starts BnRewardVideoActivity with
 * the obtain entity and screen orientation. The player's events come back through bnVideoResult,
 * which uploads statistics and relays them to the stored OnMoveResult. bnVideoState blocks another
 * showMoveAd while it is 1; only the error and close events, or a context that is not an Activity,
 * set it to 2. clickAdButton records a click and starts a download, with clickState making
 * repeated clicks a no-op while one is running.
 */
package com.jaltano.bnsmallsdk.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.jaltano.basecompose.utils.FileUtils;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.ad.entity.BnAdEntity;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.small.download.BnDownloadHelper;
import com.jaltano.bnsmallsdk.statistics.StatisticsModel;
import com.jaltano.bnsmallsdk.statistics.StatisticsSdk;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.util.HashMap;
import java.util.Map;

public class BnVideoManager {
    private static BnVideoManager bnVideoManager;
    /**
     * Entity of the current video; replaced only when showMoveAd passes its busy check, and used
     * for every statistics upload in bnVideoResult.
     */
    private BnAdEntity bnAdEntity;
    /**
     * 0 before any show, 1 while a video is in flight, 2 after it ended; these values are separate
     * from the BN_VIDEO_ event codes below.
     */
    private int bnVideoState = 0;
    private OnMoveResult onMoveResult;
    //bn video state
    public static final int BN_VIDEO_START = 0;
    public static final int BN_VIDEO_LOAD = 1;
    public static final int BN_VIDEO_SHOW = 2;
    public static final int BN_VIDEO_COMPLE = 3;
    public static final int BN_VIDEO_REWARDVERIFY = 4;
    public static final int BN_VIDEO_ERROR = 5;
    public static final int BN_VIDEO_CLOSE = 6;
    public static final int BN_VIDEO_CLICK = 7;
    public static final int BN_VIDEO_CACHE = 8;
    /**
     * 0 idle, 1 downloading, 2 stopped; any value above 0 makes clickAdButton ignore a new click.
     */
    private int clickState;
    private BnDownloadHelper bnDownloadHelper;

    /**
     * Double-checked creation under the class lock, so concurrent first calls share one instance.
     */
    public static BnVideoManager getInstance() {
        if (bnVideoManager == null) {
            synchronized (BnVideoManager.class) {
                if (bnVideoManager == null) {
                    bnVideoManager = new BnVideoManager();
                }
            }
        }
        return bnVideoManager;
    }

    private void showLog(String msg) {
        SmallLog.show("BnVideoManager", msg);
    }

    public void showMoveAd(BnAdEntity adEntity, OnMoveResult onMoveResult) {
        showLog("start show bn move Ad");
        // With no callback the request is dropped silently, with no statistics upload.
        if (onMoveResult == null) return;
        Context context = BnSmallManager.getInstance().getSadContext();
        // The busy check runs before bnAdEntity is assigned, so a rejected call leaves the running
        // video's entity and callback in place.
        if (bnVideoState == 1) {//loading now
            StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC, "\u5f53\u524d\u89c6\u9891\u6b63\u5728\u52a0\u8f7d\uff0c\u8bf7\u52ff\u91cd\u590d\u5c55\u793a", adEntity == null ? null : adEntity.getUploadParams());
            onMoveResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_show_ad_now));
            return;
        }
        bnAdEntity = adEntity;
        if (bnAdEntity == null) {
            showLog("the ad entity is null");
            onMoveResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_ad_show_error_id_null));
            return;
        }
        String adid = null;
        // A null obtain entity throws inside the try and leaves adid null, so it takes the
        // empty-id error path below.
        try {
            adid = bnAdEntity.getAdObtainEntity().getAdunion_adid();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(adid)) {
            showLog("the adId is null");
            StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC, "\u83b7\u53d6\u5e7f\u544aID\u4e3a\u7a7a\uff0c\u8bf7\u4f20\u5165\u6709\u6548\u7684\u5e7f\u544aID", adEntity.getUploadParams());
            onMoveResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_ad_show_error_id_null));
            return;
        }
        // The callback is stored only after these checks; the earlier error paths answer through
        // the parameter alone.
        bnVideoState = 1;
        this.onMoveResult = onMoveResult;
        // Only an Activity context is used to launch the player; the intent carries no new-task
        // flag.
        if (context instanceof Activity) {
            Intent intent = new Intent(context, BnRewardVideoActivity.class);
            // Orientation is passed as text: "0" for landscape, "1" for any other configuration.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                intent.putExtra("orientation", "0");
            } else {
                intent.putExtra("orientation", "1");
            }
            Bundle bnBundle = new Bundle();
            // The player receives only the obtain entity, not the whole BnAdEntity.
            bnBundle.putSerializable(Constant.AD_DATA, bnAdEntity.getAdObtainEntity());
            intent.putExtra("bn_bundle", bnBundle);
            context.startActivity(intent);
        } else {
            // Without an Activity the player cannot open; the slot is freed again.
            bnVideoState = 2;
            StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC, UIManager.getText(BnR.string.bn_tips_ad_show_error), bnAdEntity.getUploadParams());
            onMoveResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_ad_show_error));
        }
    }

    /**
     * Maps video events to callback codes: SHOW gives 1, CLOSE gives 2, CLICK gives 3,
     * REWARDVERIFY gives 4 and ERROR gives 0. Needs showMoveAd to have stored a callback first. Only
     * ERROR and CLOSE set state 2, which lets a new showMoveAd through.
     */
    public void bnVideoResult(int state, String msg) {
        BnSmallManager.getInstance().getContext();
        switch (state) {
            // START, LOAD and CACHE only log and never reach the callback.
            case BN_VIDEO_START:
                showLog("bn video start");
                break;
            case BN_VIDEO_LOAD:
                showLog("bn video load");
                break;
            case BN_VIDEO_SHOW:
                showLog("bn video show");
                // Statistics use the stored entity and are skipped when it is null, but the
                // callback below still runs.
                if (bnAdEntity != null) {
                    StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "view", null);
                }
                onMoveResult.result(Constant.AD_SHOW, UIManager.getText(BnR.string.bn_tips_ad_show));
                break;
            // Completion uploads a "load" event and sends no callback to the caller.
            case BN_VIDEO_COMPLE:
                showLog("bn video comple");
                if (bnAdEntity != null) {
                    StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "load", null);
                }
                break;
            case BN_VIDEO_REWARDVERIFY://verify
                showLog("bn video reward");
                if (bnAdEntity != null) {
                    // The reward upload marks verification as "1" and sends empty name and amount
                    // values.
                    Map<String, String> params = new HashMap<>();
                    params.put(Constant.BN_KEY_VERIFY, "1");
                    params.put(Constant.BN_KEY_NAMD, "");
                    params.put(Constant.BN_KEY_AMOUNT, "");
                    StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "reward", params);
                }
                onMoveResult.result(Constant.AD_ENCOURAGE, UIManager.getText(BnR.string.bn_tips_ad_show_complete));
                break;
            case BN_VIDEO_ERROR:
                // The slot is freed before the callback, so the caller can start another video
                // from inside it.
                bnVideoState = 2;
                showLog("bn video error");
                if (bnAdEntity != null) {
                    StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC, UIManager.getText(BnR.string.bn_tips_ad_show_error), bnAdEntity.getUploadParams());
                }
                // The error message from the player is passed on unchanged, while close, show,
                // click and reward use fixed texts.
                onMoveResult.result(Constant.AD_ERROR, msg);
                break;
            case BN_VIDEO_CLOSE:
                bnVideoState = 2;
                showLog("bn video close");
                onMoveResult.result(Constant.AD_CLOSE, UIManager.getText(BnR.string.bn_tips_ad_close));
                break;
            case BN_VIDEO_CLICK:
                showLog("bn video click");
                if (bnAdEntity != null) {
                    StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "click", null);
                }
                onMoveResult.result(Constant.AD_CLICK, UIManager.getText(BnR.string.bn_tips_ad_click));
                break;
            case BN_VIDEO_CACHE:
                SmallLog.show("BnVideoManager", "bn video cache");
                break;

        }
    }

    public void clickAdButton(Bitmap icon, String appName, String url, String packName) throws Exception {
        // The click monitor upload runs on every call, repeated ones included, before the repeat
        // check; a null entity throws out of this method.
        new StatisticsModel().uploadBnVideoClick(bnAdEntity.getAdObtainEntity().getBnAdinfo().getMonitor_url()
                , bnAdEntity.getAdObtainEntity().getAdunion_adid(), "3", bnAdEntity.getAdpos_id(), null);
        if (clickState > 0) {
            showLog("click now , do not repeat");
            return;
        }
        Context context = BnSmallManager.getInstance().getSadContext();
        // The click goes through bnVideoResult, which uploads a "click" statistic and calls the
        // stored callback before the download starts.
        bnVideoResult(BnVideoManager.BN_VIDEO_CLICK, UIManager.getText(BnR.string.bn_tips_ad_click));
        clickState = 1;
        showLog("will start action click");
        // The listener moves clickState: stop sets 2, startAgain 1, close and complete 0, and fail
        // or loadfail reset it to 0 only from 1, so a failure after a stop leaves clicks blocked.
        BnDownloadHelper.OnDownloadListener onDownloadListener = new BnDownloadHelper.OnDownloadListener() {
            @Override
            public void start(long fileSize) {

            }

            @Override
            public void loading(int progress) {

            }

            @Override
            public void stop() {
                clickState = 2;
            }

            @Override
            public void installError(String path) {

            }

            @Override
            public void startInstall() {

            }

            @Override
            public void startAgain() {
                clickState = 1;
            }

            @Override
            public void close() {
                clickState = 0;
            }

            @Override
            public void complete(String path) {
                clickState = 0;
            }

            @Override
            public void fail(int code, String msg) {
                if (clickState == 1) {
                    clickState = 0;
                }
            }

            @Override
            public void loadfail(String msg) {
                if (clickState == 1) {
                    clickState = 0;
                }
            }

            @Override
            public void openApp() {

            }
        };
        // The file is saved under the "jaltano/Ad/reward/download" folder on the SD card, with a
        // notification showing the given icon and app name.
        bnDownloadHelper = new BnDownloadHelper.Builder(context)
                .setDownloadType(0)
                .setNotice(true, icon, appName)
                .setPackName(packName)
                .setUrl(url)
                .setPath(FileUtils.getSDCardPath(Constant.FILENAME_AD_REWARD) + "/download")
                .setOnDownloadListener(onDownloadListener)
                .build();
        // Reached only when clickState was 0, so the helper field is replaced only after the
        // previous download closed, completed or failed.
        bnDownloadHelper.download();
    }
}
