/*
 * Routes ad requests from the host app to per-network ad managers, choosing the network by the
 * channel id in each entity's AdObtainEntity and gating each network by a switch read in init().
 * Callers preload with loadingAd (rewarded video or float ads only), which caches loaded entities
 * in BnAdModel. showAdFromCache then looks them up and, on a miss, asks the server for the ad
 * configuration through getAdData before showing. showAd dispatches by ad type, and two state
 * flags stop a second rewarded video or splash from starting while one is running. Every outcome
 * reaches the caller through BnShowAdCallBack, and init() must run first because it creates the
 * managers, the switches' values and the model.
 */
package com.jaltano.bnsmallsdk.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.ad.bnad.BnFloatAdManager;
import com.jaltano.bnsmallsdk.ad.csjad.CsjAdManager;
import com.jaltano.bnsmallsdk.ad.entity.BnAdEntity;
import com.jaltano.bnsmallsdk.ad.facebook.FacebookAdManager;
import com.jaltano.bnsmallsdk.ad.gdtad.GdtAdManager;
import com.jaltano.bnsmallsdk.ad.google.GoogleAdManager;
import com.jaltano.bnsmallsdk.base.BaseModel;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.small.MainModel;
import com.jaltano.bnsmallsdk.small.entity.AdObtainEntity;
import com.jaltano.bnsmallsdk.statistics.StatisticsSdk;
import com.jaltano.bnsmallsdk.utils.SdkUtils;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

/**
 * Used as a process-wide singleton whose fields (switches, managers, busy flags, cache) are read
 * by every call, so only the instance from getInstance() sees the state that init() set up.
 */
public class BnAdSDK {

    /**
     * Captured from BnSmallManager in init() and handed to the CSJ manager's init.
     */
    private Context context;
    /**
     * volatile so the double-checked locking in getInstance() never hands out a reference to a
     * half-constructed instance.
     */
    private static volatile BnAdSDK bnAdSDK;
    private CsjAdManager mCsjAdManager;
    private GdtAdManager gdtAdManager;
    /**
     * 0 means no splash is running and 1 means one is; only startSplash sets it, and endSplash
     * clears it when the splash reports close or error or cannot launch.
     */
    private int splashState = 0; //默认0，启动开屏1
    /**
     * Busy flag for rewarded video, set by startMove in showAd and cleared by showVideoAd's
     * callback on error, close or reward.
     */
    private int moveState = 0; //默认0，启动激励视频1
    /**
     * Kept because the splash outcome arrives later through getSplashResult rather than as a
     * direct callback from showAd.
     */
    private BnShowAdCallBack splashShowAdCallBack;
    /**
     * All four switches start false; each init() call sets only the overseas pair or only the
     * domestic pair, so the other group keeps its previous value.
     */
    private boolean switchCsj = false; //穿山甲开关
    private boolean switchGdt = false; //广点通开关
    private boolean switchGoogle = false; //google开关
    private boolean switchFacebook = false; //Facebook开关

    /**
     * Cache of loaded ads, null until init(); every use checks for null, so before init nothing is
     * cached and showAdFromCache always goes to the server.
     */
    private BnAdModel bnAdModel;
    private GoogleAdManager googleAdManager;
    private FacebookAdManager facebookAdManager;

    /**
     * The outer check skips locking once the instance exists, and the inner check stops two
     * threads that both saw null from creating two instances.
     */
    public static BnAdSDK getInstance() {
        if (bnAdSDK == null) {
            synchronized (BnAdSDK.class) {
                if (bnAdSDK == null) {
                    bnAdSDK = new BnAdSDK();
                }
            }
        }
        return bnAdSDK;
    }

    private void showLog(String msg) {
        SmallLog.show("BnAdSDK", msg);
    }

    /**
     * 初始化广告SDK
     */
    public void init() {
        context = BnSmallManager.getInstance().getContext();

        // SDK type 2 selects the overseas networks, whose switches are read with a false default;
        // any other type reads the domestic switches with a true default.
        if (BnSmallManager.getInstance().getSdkType() == 2) { //海外
            showLog("init ad, type is overseas");
            switchGoogle = SdkUtils.functionSwitch(Constant.BN_SWITCH_GOOGLE_SDK, false);
            switchFacebook = SdkUtils.functionSwitch(Constant.BN_SWITCH_FACEBOOK_SDK, false);
        } else { //国内
            switchCsj = SdkUtils.functionSwitch(Constant.BN_SWITCH_CSJ_SDK, true);
            switchGdt = SdkUtils.functionSwitch(Constant.BN_SWITCH_GDT_SDK, true);
        }

        if (switchCsj) {
            showLog("will init csj function");
            // Managers are created only once and reused on later init() calls, but the CSJ
            // manager's init runs on every call.
            if (mCsjAdManager == null) {
                mCsjAdManager = new CsjAdManager();
            }
            mCsjAdManager.init(context);
        }

        if (switchGdt) {
            showLog("will init gdt function");
            if (gdtAdManager == null) {
                gdtAdManager = new GdtAdManager();
            }
        }

        if (switchGoogle) {
            showLog("will init google ad function");
            if (googleAdManager == null) {
                googleAdManager = new GoogleAdManager();
            }
            // The context is cast to Activity here, so with the overseas switches on,
            // BnSmallManager's context must be an Activity or the cast throws ClassCastException.
            googleAdManager.init((Activity) BnSmallManager.getInstance().getContext());
        }

        if (switchFacebook) {
            showLog("will init facebook ad function");
            if (facebookAdManager == null) {
                facebookAdManager = new FacebookAdManager();
            }
            facebookAdManager.init((Activity) BnSmallManager.getInstance().getContext());
        }

        // A fresh model on every init() call, so re-initialising drops every ad cached by earlier
        // loads.
        bnAdModel = new BnAdModel();
    }


    /**
     * 加载广告，支持激励视频和浮标广告
     *
     * @param bnAdEntity       广告数据
     * @param bnShowAdCallBack 结果回调
     */
    public void loadingAd(BnAdEntity bnAdEntity, BnShowAdCallBack bnShowAdCallBack) {
        // The entity and its AdObtainEntity must be non-null here, since both the log and the type
        // check dereference them.
        showLog("loading ad , the type is " + bnAdEntity.getAdObtainEntity().getType() + " ,and movestate is " + moveState);
        AdObtainEntity adObtainEntity = bnAdEntity.getAdObtainEntity();
        if (adObtainEntity.getType() == 1) { //激励视频
            loadingVideoAd(bnAdEntity, bnShowAdCallBack);

        } else if (adObtainEntity.getType() == 5) { //浮标广告
            loadingFloatAd(bnAdEntity, bnShowAdCallBack);

        } else {
            StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC, "不存在广告类型", bnAdEntity.getUploadParams());
            bnShowAdCallBack.result(bnAdEntity, Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_no_ad_type));
        }
    }

    /**
     * 加载视频广告
     */
    private void loadingVideoAd(final BnAdEntity bnAdEntity, final BnShowAdCallBack bnShowAdCallBack) {
        // With no callback, nothing is loaded, because the callback is the only way a load result
        // could be returned.
        if (bnShowAdCallBack == null) {
            return;
        }

        showLog("will loading video ad");
        // Only a successful load (AD_LOAD with a non-empty adId) is cached, under the adId the
        // manager returns. showAdFromCache later queries the cache by adpos_id, so a hit depends
        // on those two ids matching. Every result, successful or not, is forwarded to the caller.
        OnMoveLoadingResult onMoveLoadingResult = new OnMoveLoadingResult() {
            @Override
            public void result(int type, String msg, String adId) {
                showLog("the loading ad result on OnMoveResult " + type + "  " + msg);
                if (type == Constant.AD_LOAD && !TextUtils.isEmpty(adId)) {
                    if (bnAdModel != null) {
                        bnAdModel.setData(adId, bnAdEntity);
                    }
                    bnShowAdCallBack.result(bnAdEntity, type, msg);

                } else {
                    bnShowAdCallBack.result(bnAdEntity, type, msg);
                }
            }
        };

        if (bnAdEntity != null && bnAdEntity.getAdObtainEntity() != null) {
            // Each channel is tried only if its switch is on; a disabled network fails at once
            // with AD_ERROR. Channels other than these four, including BN_AD_CHANNEL_BN, fall to
            // the final branch.
            int channel = bnAdEntity.getAdObtainEntity().getAdunion_id();
            if (channel == Constant.BN_AD_CHANNEL_CSJ) {
                //穿山甲广告
                if (switchCsj) {
                    showLog("will show csj move ad");
                    mCsjAdManager.loadingMoveAd(bnAdEntity, onMoveLoadingResult);
                } else {
                    onMoveLoadingResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_no_ad_function), bnAdEntity.getAdpos_id());
                }

            } else if (channel == Constant.BN_AD_CHANNEL_GDT) {
                //广点通广告
                if (switchGdt) {
                    showLog("will show gdt move ad");
                    gdtAdManager.loadingMoveAd(bnAdEntity, onMoveLoadingResult);
                } else {
                    onMoveLoadingResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_no_ad_function), bnAdEntity.getAdpos_id());
                }

            } else if (channel == Constant.BN_AD_CHANNEL_FACEBOOK) {
                // facebook广告
                if (switchFacebook) {
                    showLog("will show facebook move ad");
                    facebookAdManager.loadRewardedVideoAd(bnAdEntity, onMoveLoadingResult);
                } else {
                    onMoveLoadingResult.result(Constant.AD_ERROR, "不存在广告功能", bnAdEntity.getAdpos_id());
                }

            } else if (channel == Constant.BN_AD_CHANNEL_GOOGLE) {
                // google广告
                if (switchGoogle) {
                    showLog("will show google move ad");
                    googleAdManager.loadRewardedVideoAd(bnAdEntity, onMoveLoadingResult);
                } else {
                    onMoveLoadingResult.result(Constant.AD_ERROR, "不存在广告功能", bnAdEntity.getAdpos_id());
                }

            } else {
                showLog("the adObtainEntity.getAdunion_id() is not my type, id is " + channel);
                StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC, "不存在广告商", bnAdEntity.getUploadParams());
                onMoveLoadingResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_no_advertiser), bnAdEntity.getAdpos_id());
            }

        } else {
            // Reached when the entity or its AdObtainEntity is missing; failure results pass
            // adpos_id as the adId, which the callback ignores because the type is AD_ERROR.
            showLog("loading video can not get adunion_id");
            StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC, "获取广告数据失败", bnAdEntity.getUploadParams());
            onMoveLoadingResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_get_ad_data_error), bnAdEntity.getAdpos_id());
        }

    }


    /**
     * 加载浮标广告
     */
    public void loadingFloatAd(final BnAdEntity bnAdEntity, final BnShowAdCallBack bnShowAdCallBack) {
        // Unlike the video path, every load result is stored in the float cache, whatever its
        // type. The entity passed back by BnFloatAdManager, not the one supplied here, is cached
        // and forwarded.
        showLog("will loading float ad");
        if (bnShowAdCallBack == null) {
            return;
        }

        BnFloatAdManager.getInstance().loadingImg(bnAdEntity, new BnFloatAdManager.OnLoadCallBack() {
            @Override
            public void result(int type, String msg, String adId, BnAdEntity bnAdEntity) {
                showLog("loading float ad result " + type + " " + msg);
                if (bnAdModel != null) {
                    bnAdModel.setFloatAd(adId, bnAdEntity);
                }
                bnShowAdCallBack.result(bnAdEntity, type, msg);
            }
        });
    }

    /**
     * 展示广告，优先使用已加载的广告，没有时先请求广告数据
     *
     * @param bnAdEntity       广告数据
     * @param bnShowAdCallBack 结果回调
     */
    public void showAdFromCache(BnAdEntity bnAdEntity, BnShowAdCallBack bnShowAdCallBack) {
        showLog("will show ad");
        // Both cache lookups need an entity and a non-empty adpos_id, so those are rejected before
        // the model is touched.
        if (bnAdEntity == null || TextUtils.isEmpty(bnAdEntity.getAdpos_id())) {
            showLog("show ad error, data or adpos_id is null");
            bnShowAdCallBack.result(bnAdEntity, Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_get_ad_data_error));
            return;
        }

        BnAdEntity adEntity = null;
        if (bnAdModel != null) {

            // A request whose params hold ad_function equal to "float" is looked up only in the
            // float cache by its loading_id and never falls back to the server. A missing key, an
            // empty id or a cache miss all end in the float-specific error.
            if (bnAdEntity.getParams() != null && bnAdEntity.getParams().containsKey("ad_function")
                    && "float".equals(bnAdEntity.getParams().get("ad_function"))) {
                if (bnAdEntity.getParams().containsKey("loading_id")) {
                    String loadingId = (String) bnAdEntity.getParams().get("loading_id");
                    showLog("show ad , function is float " + loadingId);
                    if (!TextUtils.isEmpty(loadingId)) {
                        BnAdEntity floatAdEntity = bnAdModel.getFloatAd(loadingId);
                        if (floatAdEntity != null) {
                            showLog("show ad , function is float");
                            showAd(floatAdEntity, bnShowAdCallBack);
                            return;
                        }
                    }
                }

                showLog("show float ad error");
                bnShowAdCallBack.result(bnAdEntity, Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_float_ad_show_error_data_null));
                return;
            }

            // For all other requests the cache key is the entity's adpos_id.
            adEntity = bnAdModel.getData(bnAdEntity.getAdpos_id());
        }

        // A hit is shown directly. A miss calls getAdData with type 1, which fetches the
        // configuration, attaches it to the entity and then calls showAd.
        if (adEntity != null) { //已经加载过广告
            showAd(adEntity, bnShowAdCallBack);

        } else { //其他情况先请求广告数据再展示
            getAdData(1, bnAdEntity, bnShowAdCallBack);
        }
    }


    public void showAd(BnAdEntity adEntity, BnShowAdCallBack bnShowAdCallBack) {
        // Entities reaching showAd from the cache or from getAdData already carry an
        // AdObtainEntity; this guard covers direct callers.
        if (adEntity == null || adEntity.getAdObtainEntity() == null) {
            bnShowAdCallBack.result(adEntity, Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_get_ad_data_error)); //其他错误
            return;
        }

        showLog("show ad , the type is " + adEntity.getAdObtainEntity().getType() + " ,and movestate is " + moveState);
        AdObtainEntity adObtainEntity = adEntity.getAdObtainEntity();
        switch (adObtainEntity.getType()) {
            case 1: //激励视频
                // startMove fails while a video is marked busy, so a second request is rejected
                // and uploaded as a logic error. The flag stays set until showVideoAd's callback
                // sees error, close or reward.
                if (!startMove()) {
                    showLog("show move now , can not repeat");
                    StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC, "当前广告正在展示，请勿重复展示", adEntity.getUploadParams());
                    bnShowAdCallBack.result(adEntity, Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_show_ad_now));
                    return;
                }

                // Calls to showVideoAd are serialised on the singleton's monitor.
                synchronized (bnAdSDK) {
                    showVideoAd(adEntity, bnShowAdCallBack);
                }

                break;

            case 5: //浮标广告
                showFloatAd(adEntity, bnShowAdCallBack);
                break;

            case 2: // 横幅广告
                showBannerAd(adEntity, bnShowAdCallBack);
                break;

            case 3: //开屏
                // The callback is stored before the splash screen is started, because its results
                // arrive later through getSplashResult. The busy flag is released there, or in
                // showSplashAd if no context is available.
                if (!startSplash()) {
                    showLog("show splash now , can not repeat");
                    StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC, "当前广告正在展示，请勿重复展示", adEntity.getUploadParams());
                    bnShowAdCallBack.result(adEntity, Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_show_ad_now));
                    return;
                }

                splashShowAdCallBack = bnShowAdCallBack;
                showSplashAd(adEntity);
                break;
            default:
                // Only this branch checks for a null callback; the others call it directly.
                if (bnShowAdCallBack != null) {
                    StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC, "不存在广告类型", adEntity.getUploadParams());
                    bnShowAdCallBack.result(adEntity, Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_no_ad_type));
                }
                break;
        }
    }


    /**
     * 启动sdk自带的开屏页面
     */
    private void showSplashAd(BnAdEntity bnAdEntity) {
        Context context = BnSmallManager.getInstance().getContext();
        if (context != null) {
            showLog("intent splashActivity");
            // The entity travels as a Serializable under Constant.AD_DATA inside a bundle stored
            // under "bn_bundle", and the receiving screen has to read it back with the same two
            // keys.
            Intent intent = new Intent(context, BnSplashActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable(Constant.AD_DATA, bnAdEntity);
            intent.putExtra("bn_bundle", bundle);
            context.startActivity(intent);

        } else {
            // Without a context no splash can start, so the failure is reported and the flag is
            // cleared so that a later splash request is not rejected as a repeat.
            if (splashShowAdCallBack != null) {
                splashShowAdCallBack.result(bnAdEntity, Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_open_splash_ad_error));
            }
            endSplash();
        }
    }

    /**
     * Only the CSJ and GDT channels can render a splash into the given container; any other
     * channel is uploaded and reported as an unknown ad type. Results go straight to the
     * OnSplashResult passed in, not to splashShowAdCallBack, and splashState is not changed here.
     */
    public void openSplashAd(BnAdEntity bnAdEntity, ViewGroup container, OnSplashResult callBack) {
        int adChannel = bnAdEntity.getAdObtainEntity().getAdunion_id();
        if (adChannel == Constant.BN_AD_CHANNEL_CSJ) {
            if (switchCsj) {
                mCsjAdManager.showSplashAd(bnAdEntity, container, callBack);
            } else {
                callBack.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_no_ad_function));
            }

        } else if (adChannel == Constant.BN_AD_CHANNEL_GDT) {
            if (switchGdt) {
                gdtAdManager.showSplashAd(bnAdEntity, container, callBack);
            } else {
                callBack.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_no_ad_function));
            }
        } else {
            StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC, UIManager.getText(BnR.string.bn_tips_no_ad_type), bnAdEntity.getUploadParams());
            callBack.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_no_ad_type));
        }
    }

    /**
     * Every splash event is forwarded to the callback saved by showAd, but only AD_CLOSE or
     * AD_ERROR release the busy flag, so other events keep the splash marked as running. The saved
     * callback is not cleared afterwards.
     */
    public void getSplashResult(BnAdEntity bnAdEntity, int type, String msg) {
        showLog("get splash result form Activity " + type);
        if (splashShowAdCallBack != null) {
            splashShowAdCallBack.result(bnAdEntity, type, msg);
        }

        if (type == Constant.AD_CLOSE || type == Constant.AD_ERROR) {
            endSplash();
        }
    }


    /**
     * 展示视频广告
     */
    private void showVideoAd(final BnAdEntity adEntity, final BnShowAdCallBack bnShowAdCallBack) {
        showLog("will show video ad ");

        // Error, close and reward each release the video flag, so a reward followed by a close
        // calls endMove twice, which is harmless because it simply resets to 0. Other result types
        // leave the video marked busy.
        OnMoveResult onMoveResult = new OnMoveResult() {
            @Override
            public void result(int type, String msg) {
                showLog("the ad result on OnMoveResult " + type + "  " + msg);
                if (type == Constant.AD_ERROR || type == Constant.AD_CLOSE || type == Constant.AD_ENCOURAGE) {
                    endMove();
                }

                if (bnShowAdCallBack != null) {
                    bnShowAdCallBack.result(adEntity, type, msg);
                }
            }
        };

        if (adEntity != null && adEntity.getAdObtainEntity() != null) {
            int channel = adEntity.getAdObtainEntity().getAdunion_id();
            if (channel == Constant.BN_AD_CHANNEL_CSJ) {
                //穿山甲广告
                if (switchCsj) {
                    showLog("will show csj move ad");
                    mCsjAdManager.showMoveAd(adEntity, onMoveResult);
                } else {
                    onMoveResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_no_ad_function));
                }

            } else if (channel == Constant.BN_AD_CHANNEL_GDT) {
                //广点通广告
                if (switchGdt) {
                    showLog("will show gdt move ad");
                    gdtAdManager.showMoveAd(adEntity, onMoveResult);
                } else {
                    onMoveResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_no_ad_function));
                }

            } else if (channel == Constant.BN_AD_CHANNEL_BN) {
                showLog("will show bn move ad");
                BnVideoManager.getInstance().showMoveAd(adEntity, onMoveResult);

            } else if (channel == Constant.BN_AD_CHANNEL_FACEBOOK) {
                // facebook广告
                if (switchFacebook) {
                    showLog("will show facebook move ad");
                    facebookAdManager.showRewardedVideoAd(adEntity, onMoveResult);
                } else {
                    onMoveResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_no_ad_function));
                }

            } else if (channel == Constant.BN_AD_CHANNEL_GOOGLE) {
                // google广告
                if (switchGoogle) {
                    showLog("will show google move ad");
                    googleAdManager.showRewardedVideoAd(adEntity, onMoveResult);
                } else {
                    onMoveResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_no_ad_function));
                }

            } else {
                // An unknown channel id is logged, uploaded as a logic error and returned as an
                // advertiser error, which releases the video flag through the callback.
                showLog("the adObtainEntity.getAdunion_id() is " + channel);
                StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC, "不存在广告商", adEntity.getUploadParams());
                onMoveResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_no_advertiser));
            }

        } else {
            showLog("show video can not get adunion_id");
            StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC, "获取广告数据失败", adEntity.getUploadParams());
            onMoveResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_get_ad_data_error));
        }

    }

    /**
     * 显示横幅广告
     */
    private void showBannerAd(final BnAdEntity bnAdEntity, final BnShowAdCallBack bnShowAdCallBack) {
        // Banners use no busy flag, so several may be requested at once; every result is forwarded
        // unchanged.
        OnBannerAdResult onBannerAdResult = new OnBannerAdResult() {
            @Override
            public void result(int type, String msg) {
                if (bnShowAdCallBack != null) {
                    bnShowAdCallBack.result(bnAdEntity, type, msg);
                }
            }
        };

        if (bnAdEntity != null && bnAdEntity.getAdObtainEntity() != null) {
            int channel = bnAdEntity.getAdObtainEntity().getAdunion_id();
            if (channel == Constant.BN_AD_CHANNEL_CSJ) {
                //穿山甲广告
                if (switchCsj) {
                    showLog("will show csj banner ad");
                    mCsjAdManager.showBannerAd(bnAdEntity, onBannerAdResult);
                } else {
                    onBannerAdResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_no_ad_function));
                }

            } else if (channel == Constant.BN_AD_CHANNEL_GDT) {
                //广点通广告
                if (switchGdt) {
                    showLog("will show gdt banner ad");
                    gdtAdManager.showBannerAd(bnAdEntity, onBannerAdResult);
                } else {
                    onBannerAdResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_no_ad_function));
                }
            } else if (channel == Constant.BN_AD_CHANNEL_FACEBOOK) {
                // facebook广告
                if (switchFacebook) {
                    showLog("will show facebook banner ad");
                    // On the facebookAdManager and googleAdManager channels the banner is loaded
                    // and shown in one call, loadBannerView.
                    facebookAdManager.loadBannerView(bnAdEntity, onBannerAdResult);
                } else {
                    onBannerAdResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_no_ad_function));
                }

            } else if (channel == Constant.BN_AD_CHANNEL_GOOGLE) {
                // google广告
                if (switchGoogle) {
                    showLog("will show google banner ad");
                    googleAdManager.loadBannerView(bnAdEntity, onBannerAdResult);
                } else {
                    onBannerAdResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_no_ad_function));
                }

            } else {
                // Unlike the video path, an unknown channel here reports a channel error instead
                // of an advertiser error.
                showLog("the adObtainEntity.getAdunion_id() is not 1 or 2");
                StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC, "获取广告渠道失败", bnAdEntity.getUploadParams());
                onBannerAdResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_get_ad_channel_error));
            }

        } else {
            showLog("show video can not get adunion_id");
            StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC, "获取广告数据失败", bnAdEntity.getUploadParams());
            onBannerAdResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_get_ad_data_error));
        }
    }

    /**
     * 获取服务器广告信息
     * @param type 1，展示广告 0，加载广告
     */
    public void getAdData(final int type, final BnAdEntity bnAdEntity, final BnShowAdCallBack bnShowAdCallBack) {
        // Each request uses a new MainModel, which asks the server for the ad configuration of
        // this adpos_id and answers through the callback below.
        MainModel mainModel = new MainModel();
        mainModel.showAd(bnAdEntity.getAdpos_id(), new MainModel.ShowAdCallBack() {
            @Override
            public void result(int code, String msg, AdObtainEntity adObtainEntity) {
                // A success code with a configuration attaches it to the entity, uploads a "req"
                // statistic, and then shows it for type 1 or preloads it for type 0. Any other
                // type value does nothing further, so the caller's callback is never invoked. A
                // success code with no configuration reports an error only if a callback was
                // given.
                if (code == Constant.CODE_SUCCESS) {
                    if (adObtainEntity == null) {
                        showLog("get ad data is null");
                        if (bnShowAdCallBack != null) {
                            StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_HTTP, "获取服务器数据为空", bnAdEntity.getUploadParams());
                            bnShowAdCallBack.result(bnAdEntity, Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_get_ad_error));
                        }

                    } else {
                        showLog("request ad data success");
                        bnAdEntity.setObtainData(adObtainEntity);
                        StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "req", null);
                        if (type == 1) { //展示
                            showAd(bnAdEntity, bnShowAdCallBack);

                        } else if (type == 0) { //加载
                            loadingAd(bnAdEntity, bnShowAdCallBack);
                        }
                    }

                } else {
                    // For example, code -1 is uploaded as BNQD_UPLOAD_ERROR_HTTP, while any other
                    // code, such as 500, is uploaded unchanged. The user message comes from
                    // BaseModel.getHttpErrorMsg, given the raw code and the generic text joined to
                    // the server message.
                    int errorCode = code == -1 ? Constant.BNQD_UPLOAD_ERROR_HTTP : code;
                    StatisticsSdk.getInstance().uploadAdError(errorCode, msg, bnAdEntity.getUploadParams());
                    bnShowAdCallBack.result(bnAdEntity, Constant.AD_ERROR,
                            BaseModel.getHttpErrorMsg(code, UIManager.getText(BnR.string.bn_tips_get_ad_error) + "，" + msg));
                }
            }
        });

    }


    /**
     * 展示浮标广告
     */
    private void showFloatAd(BnAdEntity bnAdEntity, final BnShowAdCallBack bnShowAdCallBack) {
        // Float ads can only be shown for the BN channel; any other channel is uploaded as an
        // unknown advertiser and returned as an error.
        AdObtainEntity adObtainEntity = bnAdEntity.getAdObtainEntity();
        if (adObtainEntity.getAdunion_id() == Constant.BN_AD_CHANNEL_BN) {
            showLog("will show bn float ad");
            BnFloatAdManager.getInstance().showFloatAd(bnAdEntity, new BnFloatAdManager.OnShowAdCallBack() {
                @Override
                public void result(int type, String msg, BnAdEntity bnAdEntity) {
                    // The entity forwarded is the one BnFloatAdManager passes back, which shadows
                    // the method's parameter.
                    bnShowAdCallBack.result(bnAdEntity, type, msg);
                }
            });

        } else {
            showLog("showFloatAd error, the adObtainEntity.getAdunion_id() is not 5");
            StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC, "搜索不到该广告商", bnAdEntity.getUploadParams());
            bnShowAdCallBack.result(bnAdEntity, Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_no_advertiser));
        }


    }

    /**
     * 设置启动开屏
     */
    public boolean startSplash() {
        // Moves only from idle (0) to busy (1) and returns true. In any non-zero state it returns
        // false and changes nothing.
        if (splashState != 0) { // 启动开屏不为 0，停止启动
            return false;
        }

        splashState = 1;
        return true;
    }

    /**
     * 设置关闭开屏
     */
    public void endSplash() {
        // Resets the flag unconditionally, so calling it while idle has no effect.
        splashState = 0;
    }


    /**
     * 设置启动激励视频
     */
    public boolean startMove() {
        // Same check-and-set as startSplash, but on the rewarded-video flag used by showAd.
        if (moveState != 0) { // 启动激励视频不为 0，停止启动
            return false;
        }

        moveState = 1;
        return true;
    }

    /**
     * 设置激励视频关闭
     */
    public void endMove() {
        // Called from showVideoAd's callback; resets unconditionally, so repeated calls are
        // harmless.
        moveState = 0;
    }
}
