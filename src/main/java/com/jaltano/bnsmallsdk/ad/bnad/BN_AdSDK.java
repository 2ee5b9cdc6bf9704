/*
 * A singleton front end that a host game calls to start the ad SDK, load and show ads, exit, and
 * pass along Activity lifecycle and permission events. init boots BnSmallManager, checks that an
 * app id is present, and asks BnAdController for init data. When that data returns, it starts the
 * statistics and ad sub-SDKs and reports the outcome. The field smallState is shared by all entry
 * points: loadingAd and showAd refuse to work until an init path has set it to 1. onStop and
 * onResume use the controller's background flag to pair a goAppToHome with a later
 * backAppFromHome. Every result reaches the caller as a code plus a JSONObject or null.
 */
package com.jaltano.bnsmallsdk.ad.bnad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.ad.BnAdSDK;
import com.jaltano.bnsmallsdk.ad.BnShowAdCallBack;
import com.jaltano.bnsmallsdk.ad.entity.BnAdEntity;
import com.jaltano.bnsmallsdk.ad.statistics.BnStatisticsAdSDK;
import com.jaltano.bnsmallsdk.base.BaseSdk;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.small.ICallBack;
import com.jaltano.bnsmallsdk.statistics.StatisticsSdk;
import com.jaltano.bnsmallsdk.utils.BnQueueFileManager;
import com.jaltano.bnsmallsdk.utils.BuglyUtils;
import com.jaltano.bnsmallsdk.utils.PermissionManager;
import com.jaltano.bnsmallsdk.utils.SdkUtils;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@Deprecated
public class BN_AdSDK implements BnAdSdk, BaseSdk.Lifecycle {
    /**
     * Lazily created by getInstance using double-checked locking on the class.
     */
    private static BN_AdSDK bN_AdSDK;
    // 0: 未初始化; 1: 已初始化
    private int smallState = 0;
    /**
     * Any later call returns the instance created by the first call.
     */
    public static BN_AdSDK getInstance() {
        if (bN_AdSDK == null) {
            synchronized (BN_AdSDK.class) {
                if (bN_AdSDK == null) {
                    bN_AdSDK = new BN_AdSDK();
                }
            }
        }
        return bN_AdSDK;
    }

    /**
     * Created once by startSdk and reused afterwards; a null check guards it in exit, onResume,
     * onStop and onDestroy.
     */
    private BnAdController bnAdController;

    private void sdkCreate(Activity activity) {
        SmallLog.show("BN_AdSDK", "sdk create");
    }

    /**
     * Runs from both onCreate and init, so it may run more than once; synchronized keeps two runs
     * from overlapping. A manifest read failure is only logged, and startup continues.
     */
    private synchronized void startSdk(Activity activity) {
        SmallLog.show("BN_AdSDK", "start sdk");
        if (!BnSmallManager.getInstance().setDataFromManifest()) {
            SmallLog.show("BN_AdSDK", "get manifest data error ");
        }
        BnSmallManager.getInstance().init(activity);

        BuglyUtils.setUid();

        // Reusing the existing controller keeps its state across a repeated start.
        if(this.bnAdController==null){
            this.bnAdController=new BnAdController();
        }
        BnQueueFileManager.getInstance().init();
    }

    /**
     * Resets smallState first, so loadingAd and showAd are refused while the init data is still
     * being fetched.
     */
    @Override
    public void init(Activity activity, HashMap<String, Object> params, final ICallBack iCallBack) {
        SmallLog.show("BN_AdSDK", "sdk init");
        smallState = 0;

        startSdk(activity);
        BnSmallManager.getInstance().setGameParams(params);

        // Game params are applied before this check, so an app id supplied through them can
        // satisfy it.
        if(TextUtils.isEmpty(BnSmallManager.getInstance().getAppId())){
            getInitErrorFromOther(iCallBack, activity.getResources().getString(UIManager.getString(activity, BnR.string.bn_tips_appid_null)));
            return;
        }

        initData(iCallBack);
    }

    /**
     * 初始化加载数据
     */
    private void initData(final ICallBack iCallBack) {
        bnAdController.initData(new BnAdController.InitCallBack() {
            @Override
            public void result(int code, String msg) {
                // The SDK counts as initialised whether the init data request succeeded or failed;
                // only the payload passed to the caller differs.
                smallState = 1;
                //SDK初始化
                initSDK();

                // On success the caller gets msg, uid, is_pad and app_id. If building the JSON
                // throws, the object is passed on with whatever fields were already put.
                if (code == Constant.CODE_SUCCESS) {
                    SmallLog.show("BN_AdSDK", "get init data success");
                    JSONObject jsonObj = null;
                    try {
                        jsonObj = new JSONObject();
                        jsonObj.put("msg", msg);
                        jsonObj.put("uid", BnSmallManager.getInstance().getUid());
                        jsonObj.put("is_pad", BnSmallManager.getInstance().getIsPad());
                        jsonObj.put("app_id", BnSmallManager.getInstance().getAppId());
                    } catch (Exception e) {
                        SmallLog.show("BN_AdSDK", "setting init result jsonObj error " + e.getMessage());
                        e.printStackTrace();
                    }
                    iCallBack.result(code, jsonObj);
                    return;
                }

                SmallLog.show("BN_AdSDK", "get init data error " + code);
                try {
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("msg", msg);
                } catch (Exception e) {
                    SmallLog.show("BN_AdSDK", "setting init result jsonObj error " + e.getMessage());
                    e.printStackTrace();
                }

                // On failure the caller receives the code with a null object, and the message is
                // only logged.
                iCallBack.result(code, null);
            }
        });

    }

    /**
     * SDK初始化
     */
    private void initSDK() {
        //初始化统计
        StatisticsSdk.getInstance().init(TimeUtil.unixTime());
        //初始化BnAdSDK
        BnAdSDK.getInstance().init();
        //初始化BnStatisticsAdSDK
        BnStatisticsAdSDK.getInstance().init(BnSmallManager.getInstance().getContext());
    }

    /**
     * init失败返回-其它
     */
    private void getInitErrorFromOther(ICallBack iCallBack, String msg) {

        // Used when init stops before the controller is asked for data, for example when the app
        // id is empty.
        SmallLog.show("BN_AdSDK", "init other error " + msg);

        // smallState is set to 1 only when a callback is present, so a null callback leaves ad
        // calls blocked.
        if (iCallBack != null) {
            smallState = 1;

            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("msg", msg);
                iCallBack.result(Constant.CODE_ERROR, jsonObj);
            } catch (Exception e) {
                e.printStackTrace();
                iCallBack.result(Constant.CODE_ERROR, null);
            }
        }
    }

    /**
     * Rejects the request with Constant.AD_ERROR if init has not finished or the ad position id is
     * empty. Otherwise it wraps the id and params in a BnAdEntity and lets the controller load it.
     */
    @Override
    public void loadingAd(String adposId, HashMap<String, Object> params, ICallBack iCallBack) {
        SmallLog.show("BnSmallSdk", "sdk loadingAd");

        BnSmallManager.getInstance().getLadContext();

        if (smallState == 0) {
            SmallLog.show("BnSmallSdk", "loading AD error, no init ");
            getErrorResutFromShowAd(UIManager.getText(BnR.string.bn_tips_no_init), iCallBack);
            return;
        }

        if (TextUtils.isEmpty(adposId)) {
            SmallLog.show("BnSmallSdk", "loading AD error, adpos_id is null");
            getErrorResutFromShowAd(UIManager.getText(BnR.string.bn_tips_adid_cannot_null), iCallBack);
            return;
        }

        final BnAdEntity bnAdEntity = new BnAdEntity(adposId, params);
        bnAdController.loadingAd(bnAdEntity, new BnShowAdCallBack() {
            @Override
            public void result(BnAdEntity bnAdEntity, int resultCode, String resultMsg) {
                if (iCallBack != null) {
                    getSuccessResutFromLoadingAd(bnAdEntity, resultCode, resultMsg, iCallBack);
                }
            }
        });
    }

    /**
     * Flattens the entity returned by the controller into the JSON sent to the game; the "extra"
     * key carries the ad position id and "ad_id" carries the entity's getExtra value.
     */
    private void getSuccessResutFromLoadingAd(BnAdEntity bnAdEntity, int resultCode, String resultMsg, ICallBack iCallBack) {
        String ad_type = null;
        String extra = null;
        String loading_id = null;
        String float_pic = null;
        String idExtra = null;
        // All reads share one try, so if getAdObtainEntity fails every field from that point on
        // stays null.
        try {
            ad_type = bnAdEntity.getAdObtainEntity().getType() + "";
            extra = bnAdEntity.getAdpos_id();
            idExtra = bnAdEntity.getExtra();
            // loading_id and float_pic exist only when a loading result was attached.
            if (bnAdEntity.getAdLoadingResult() != null) {
                loading_id = bnAdEntity.getAdLoadingResult().getLoadingId();
                float_pic = bnAdEntity.getAdLoadingResult().getFloatPic();
            }
        } catch (Exception e) {
            SmallLog.show("BnSmallSdk", "get bnAdEntity data to result error " + e.getMessage());
            e.printStackTrace();
        }
        // org.json's put with a null value removes the key rather than storing null, so any field
        // still null is absent from the object.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msg", resultMsg);
            jsonObject.put("ad_type", ad_type);
            jsonObject.put("ad_id", idExtra);
            jsonObject.put("extra", extra);
            jsonObject.put("loading_id", loading_id);
            jsonObject.put("float_pic", float_pic);
        } catch (Exception e) {
            SmallLog.show("BnSmallSdk", "get bnAdEntity data to jsonObj result error " + e.getMessage());
            e.printStackTrace();
        }
        iCallBack.result(resultCode, jsonObject);
    }

    /**
     * 展示广告入口
     */
    @Override
    public void showAd(String adposId, HashMap<String, Object> params, ICallBack iCallBack) {
        // Uses the same checks and error reply as loadingAd, then passes a new BnAdEntity to the
        // controller's show path.
        SmallLog.show("BnSmallSdk", "sdk showAd");

        BnSmallManager.getInstance().getSadContext();

        if (smallState == 0) {
            SmallLog.show("BnSmallSdk", "show AD error, no init ");
            getErrorResutFromShowAd(UIManager.getText(BnR.string.bn_tips_no_init), iCallBack);
            return;
        }

        if (TextUtils.isEmpty(adposId)) {
            SmallLog.show("BnSmallSdk", "show AD error, adpos_id is null");
            getErrorResutFromShowAd(UIManager.getText(BnR.string.bn_tips_adid_cannot_null), iCallBack);
            return;
        }

        final BnAdEntity bnAdEntity = new BnAdEntity(adposId, params);
        bnAdController.showAd(bnAdEntity, new BnShowAdCallBack() {
            @Override
            public void result(BnAdEntity bnAdEntity, int resultCode, String resultMsg) {
                if (iCallBack != null) {
                    getSuccessResutFromShowAd(bnAdEntity, resultCode, resultMsg, iCallBack);
                }
            }
        });
    }

    /**
     * 从请求广告的回调获取数据
     */
    private void getSuccessResutFromShowAd(BnAdEntity bnAdEntity, int resultCode, String resultMsg, ICallBack iCallBack) {
        // Same mapping as the loading result, without loading_id and float_pic.
        String ad_type = null;
        String extra = null;
        String idExtra = null;
        try {
            ad_type = bnAdEntity.getAdObtainEntity().getType() + "";
            extra = bnAdEntity.getAdpos_id();
            idExtra = bnAdEntity.getExtra();
        } catch (Exception e) {
            SmallLog.show("BnSmallSdk", "get bnAdEntity data to result error " + e.getMessage());
            e.printStackTrace();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msg", resultMsg);
            jsonObject.put("ad_type", ad_type);
            jsonObject.put("ad_id", idExtra);
            jsonObject.put("extra", extra);
        } catch (Exception e) {
            SmallLog.show("BnSmallSdk", "get bnAdEntity data to jsonObj result error " + e.getMessage());
            e.printStackTrace();
        }
        iCallBack.result(resultCode, jsonObject);
    }

    /**
     * Uses the error reply shape with code Constant.AD_ERROR. Because a null put removes the key,
     * the object ends up holding only msg.
     */
    private void getErrorResutFromShowAd(String resultMsg, ICallBack iCallBack) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msg", resultMsg);
            jsonObject.put("ad_type", null);
            jsonObject.put("ad_id", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        iCallBack.result(Constant.AD_ERROR, jsonObject);
    }


    /**
     * 验证权限
     */
    @Override
    public void onRequestRunPermission(Activity ctx, List<String> permissionList, ICallBack callBack) {
        SmallLog.show("BN_AdSDK", "sdk onRequestRunPermission");
        PermissionManager.getInstance().onRequestRunPermission(ctx, permissionList, callBack);
    }

    /**
     * Asks the player to confirm with a dialog. Only the exit button reaches exitGame and the
     * callback. The continue button closes the dialog without calling back.
     */
    @Override
    public void exit(final Activity activity, final ICallBack iCallBack) {
        SmallLog.show("BN_AdSDK", "sdk exit");

        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_DARK);
            dialogBuilder.setTitle(activity.getResources().getString(UIManager.getString(activity, BnR.string.bn_system_hint)));
            dialogBuilder.setMessage(activity.getResources().getString(UIManager.getString(activity, BnR.string.bn_sure_exit_game)));
            dialogBuilder.setPositiveButton(activity.getResources().getString(UIManager.getString(activity, BnR.string.bn_exit_game)), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    exitGame(iCallBack);

                }
            });
            dialogBuilder.setNegativeButton(activity.getResources().getString(UIManager.getString(activity, BnR.string.bn_continue_game)), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialogBuilder.show();
        } catch (Exception e) {
            SmallLog.show("BN_AdSDK", "exitgame error: " + e.getMessage());
            e.printStackTrace();
            // If the dialog cannot be built or shown, the game exits without asking so the caller
            // still gets a result.
            exitGame(iCallBack);
        }
    }

    /**
     * Shuts the controller down when one exists, then always reports CODE_SUCCESS with no data.
     */
    private void exitGame(ICallBack iCallBack) {
        if(bnAdController!=null){
            bnAdController.exit();
        }
        iCallBack.result(Constant.CODE_SUCCESS, null);
    }

    /**
     * Starts the SDK here as well as in init, so the manager and controller exist before init is
     * called.
     */
    @Override
    public void onCreate(Activity ctx) {
        SmallLog.show("BN_AdSDK", "onCreate");
        sdkCreate(ctx);
        startSdk(ctx);

    }

    @Override
    public void onStart(Activity ctx) {
        SmallLog.show("BN_AdSDK", "onStart");
    }

    @Override
    public void onRestart(Activity ctx) {
        SmallLog.show("BN_AdSDK", "onRestart");
    }

    /**
     * Permission handling is wrapped so its failure cannot skip the foreground check below.
     */
    @Override
    public void onResume(Activity ctx) {
        SmallLog.show("BN_AdSDK", "onResume");
        try {
            PermissionManager.getInstance().onResume(ctx);
        }catch(Exception e){
            e.printStackTrace();
        }
        // backAppFromHome runs only when onStop earlier set the background flag and the app is
        // visible again; clearing the flag first keeps it from running twice.
        if (smallState > 0
                && bnAdController != null
                && bnAdController.isBackground()
                && SdkUtils.isAppOnForeground(ctx)) {
            //切换到前台的成功回调
            bnAdController.setBackground(false);
            bnAdController.backAppFromHome();
        }
    }

    @Override
    public void onPause(Activity ctx) {
        SmallLog.show("BN_AdSDK", "onPause");
    }

    /**
     * Marks the background transition only after init and only when the app is no longer in the
     * foreground. An onStop caused by switching to another of the app's own Activities does not
     * count.
     */
    @Override
    public void onStop(Activity ctx) {
        SmallLog.show("BN_AdSDK", "onStop");
        if (smallState > 0
                && bnAdController != null) {
            if (!SdkUtils.isAppOnForeground(ctx)) {
                //切换到后台
                bnAdController.setBackground(true);
                bnAdController.goAppToHome();
            }
        }
    }

    /**
     * Passed on even when init never completed, as long as onCreate or init created the
     * controller.
     */
    @Override
    public void onDestroy(Activity ctx) {
        SmallLog.show("BN_AdSDK", "onDestroy");
        if (bnAdController != null) {
            bnAdController.onDestroy();
        }
    }

    @Override
    public void onNewIntent(Activity ctx, Intent intent) {
        SmallLog.show("BN_AdSDK", "onNewIntent");
    }

    @Override
    public void onWindowFocusChanged(Activity ctx, boolean onWindowFocusChanged) {
        SmallLog.show("BN_AdSDK", "onWindowFocusChanged");
    }


    @Override
    public void onActivityResult(Activity ctx, int requestCode, int resultCode, Intent data) {
        SmallLog.show("BN_AdSDK", "onActivityResult");
    }

    /**
     * Permission results go to PermissionManager, which also handles the onRequestRunPermission
     * requests.
     */
    @Override
    public void onRequestPermissionsResult(Activity ctx, int requestCode, String[] permissions, int[] grantResults) {
        SmallLog.show("BN_AdSDK", "onRequestPermissionsResult");
        PermissionManager.getInstance().onRequestPermissionsResult(ctx, requestCode, permissions, grantResults);
    }
}
