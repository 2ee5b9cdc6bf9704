/*
 * Serves as the single entry point that a game calls for init, ads, sharing, vibration, network
 * state, server time, game-data upload and save/load, purchases and activity lifecycle events. A
 * lazily built singleton owns one BnSmallController. Most public methods log, check the
 * allSdkSwitch flag and their argument preconditions, then hand the call to that controller, while
 * purchase calls go straight to the BuyManager singleton. The switch is read from SdkUtils only
 * inside init, so init should come first; until then the switch keeps its initial true value and
 * blocks nothing. Refusals reach the caller's ICallBack as Constant.AD_ERROR plus a localized
 * message wrapped by the controller's setMsgToData.
 */
package com.jaltano.bnsmallsdk.small;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.ad.entity.BnAdEntity;
import com.jaltano.bnsmallsdk.base.BaseSdk;
import com.jaltano.bnsmallsdk.buy.entity.PayOrderInfo;
import com.jaltano.bnsmallsdk.buy.iapi.ProductCallBack;
import com.jaltano.bnsmallsdk.buy.manager.BuyManager;
import com.jaltano.bnsmallsdk.utils.SdkUtils;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.util.HashMap;
import java.util.List;

/**
 * 核心类，所有功能均由此类进入
 */
public class BnSmallSdk implements SmallSdk, BaseSdk.Lifecycle {

    /**
     * Volatile so that a thread seeing a non-null reference in the unlocked check of getInstance
     * also sees a fully constructed object.
     */
    private static volatile BnSmallSdk bnSmallSdk;
    /**
     * Set once in the constructor; most feature calls and all lifecycle calls are forwarded to it.
     */
    private BnSmallController mBnSmallController;

    /**
     * 当前所有功能开关
     */
    private boolean allSdkSwitch = true;

    /**
     * 单例模式
     */
    public static BnSmallSdk getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops a thread that waited on the lock from building a second instance.
        if (bnSmallSdk == null) {
            synchronized (BnSmallSdk.class) {
                if (bnSmallSdk == null) {
                    bnSmallSdk = new BnSmallSdk();
                }
            }
        }
        return bnSmallSdk;
    }

    /**
     * 构造方法
     */
    private BnSmallSdk() {
        if (mBnSmallController == null) {
            mBnSmallController = new BnSmallController();
        }
        // Runs once, when the singleton is first built, before init or any other call reaches the
        // controller.
        mBnSmallController.initSdkType();
    }

    /**
     * 初始化方法
     *
     * @param context 当前Activity
     */
    @Override
    public void init(Activity context, HashMap<String, Object> params, ICallBack callBack) {
        SmallLog.show("BnSmallSdk", "sdk init");
        // The activity is stored in the manager before sdkinit runs, and the game params are
        // stored before the appId check, so that check reads the manager after the params are in
        // place.
        BnSmallManager.getInstance().setContext(context);
        if (mBnSmallController != null) {
            mBnSmallController.sdkinit(context);
        }
        BnSmallManager.getInstance().setGameParams(params);
        // This is the only place the switch is refreshed. A false here turns off ads, share,
        // network state, server time, shake and game-data save/load until init runs again.
        this.allSdkSwitch = SdkUtils.getAllSwitch();
        if (!this.allSdkSwitch) {
            SmallLog.show("BnSmallSdk", "close all function");
            // Every error result in this class uses AD_ERROR (0), even where the operation is not
            // an ad.
            callBack.result(Constant.AD_ERROR, mBnSmallController.setMsgToData(
                    UIManager.getText(BnR.string.bn_tips_prohibit_all)));
            return;
        }

        //appId不为null才能初始化
        if (TextUtils.isEmpty(BnSmallManager.getInstance().getAppId())) {
            SmallLog.show("BnSmallSdk", "init error, appId is null");
            callBack.result(Constant.AD_ERROR, mBnSmallController.setMsgToData(
                    UIManager.getText(BnR.string.bn_tips_appid_null)));
            return;
        }
        // initData is reached only when the switch is on and the appId is neither null nor empty,
        // since TextUtils.isEmpty covers both.
        if (mBnSmallController != null) {
            mBnSmallController.initData(callBack);
        }
    }

    /**
     * 运行时动态请求权限
     */
    @Override
    public void onRequestRunPermission(Activity context, List<String> requestRunPermList, ICallBack callBack) {
        SmallLog.show("BnSmallSdk", "sdk onRequestRunPermission");
        if (mBnSmallController != null) {
            // No switch check on this path; sdkinit runs with the given activity before the
            // permissions are requested.
            mBnSmallController.sdkinit(context);
            mBnSmallController.onRequestRunPermission(context, requestRunPermList, callBack);
        }
    }

    /**
     * 加载广告
     *
     * @param extend 参数
     */
    @Override
    public void loadingAd(String adposId, HashMap<String, Object> extend, ICallBack callBack) {
        SmallLog.show("BnSmallSdk", "sdk loading Ad");
        // The switch is checked before the ad id, so with the switch off an empty id still gets
        // the prohibit message, not the id message.
        if (!this.allSdkSwitch) {
            SmallLog.show("BnSmallSdk", "show AD error, do not open switch");
            callBack.result(Constant.AD_ERROR, mBnSmallController.setMsgToData(
                    UIManager.getText(BnR.string.bn_tips_prohibit_all)));
            return;
        }
        if (TextUtils.isEmpty(adposId)) {
            SmallLog.show("BnSmallSdk", "loading AD error, adpos_id is null");
            callBack.result(Constant.AD_ERROR,
                    mBnSmallController.setMsgToData(UIManager.getText(BnR.string.bn_tips_adid_cannot_null)));
            return;
        }

        // Only reached with a non-empty id; extend is not checked here and may be null.
        BnAdEntity entity = new BnAdEntity(adposId, extend);
        if (mBnSmallController != null) {
            mBnSmallController.loadingAd(entity, callBack);
        }
    }

    /**
     * 展示广告
     *
     * @param extend 参数
     */
    @Override
    public void showAd(String adposId, HashMap<String, Object> extend, ICallBack callBack) {
        SmallLog.show("BnSmallSdk", "sdk show Ad");
        // Same two checks in the same order as loadingAd; only the controller call at the end
        // differs.
        if (!this.allSdkSwitch) {
            SmallLog.show("BnSmallSdk", "show AD error, do not open switch");
            callBack.result(Constant.AD_ERROR, mBnSmallController.setMsgToData(
                    UIManager.getText(BnR.string.bn_tips_prohibit_all)));
            return;
        }
        if (TextUtils.isEmpty(adposId)) {
            SmallLog.show("BnSmallSdk", "show AD error, adpos_id is null");
            callBack.result(Constant.AD_ERROR,
                    mBnSmallController.setMsgToData(UIManager.getText(BnR.string.bn_tips_adid_cannot_null)));
            return;
        }
        BnAdEntity entity = new BnAdEntity(adposId, extend);
        if (mBnSmallController != null) {
            mBnSmallController.showAd(entity, callBack);
        }
    }

    /**
     * 分享
     *
     * @param shareData 参数
     */
    @Override
    synchronized public void share(String shareData, ICallBack callBack) {
        // share is the only synchronized method in this class, so two share calls on the singleton
        // run one after the other while other methods can run alongside them.
        SmallLog.show("BnSmallSdk", "sdk share");
        if (!this.allSdkSwitch) {
            SmallLog.show("BnSmallSdk", "close all function");
            callBack.result(Constant.AD_ERROR, mBnSmallController.setMsgToData(
                    UIManager.getText(BnR.string.bn_tips_prohibit_all)));
            return;
        }
        if (mBnSmallController != null) {
            // shareData is passed on without a null or empty check.
            mBnSmallController.share(shareData, callBack);
        }
    }

    /**
     * 退出
     *
     * @param context 当前Activity
     */
    @Override
    public void exit(Activity context, ICallBack callBack) {
        SmallLog.show("BnSmallSdk", "sdk exit");
        // No switch check: exit is forwarded whatever init set.
        if (mBnSmallController != null) {
            mBnSmallController.exit(context, callBack);
        }
    }

    /**
     * 震动
     *
     * @param time 震动类型
     */
    @Override
    public void shake(int time, String strength) {
        SmallLog.show("BnSmallSdk", "sdk shake");
        // With the switch off this returns silently, because shake has no callback to report
        // through.
        if (!this.allSdkSwitch) {
            return;
        }
        if (mBnSmallController != null) {
            // shake receives no activity, so sdkinit gets the application context held by the
            // manager; server time, upload and game-data calls below do the same.
            mBnSmallController.sdkinit(BnSmallManager.getInstance().getApplicationContext());
            mBnSmallController.shake(time, strength);
        }
    }

    /**
     * 获取当前网络状态
     */
    @Override
    public void sdkNetworkState(Activity context, ICallBack callBack) {
        SmallLog.show("BnSmallSdk", "sdk get network state");
        if (!this.allSdkSwitch) {
            SmallLog.show("BnSmallSdk", "close all function");
            callBack.result(Constant.AD_ERROR, mBnSmallController.setMsgToData(
                    UIManager.getText(BnR.string.bn_tips_prohibit_all)));
            return;
        }
        if (mBnSmallController != null) {
            mBnSmallController.sdkNetworkState(context, callBack);
        }
    }

    /**
     * 获取服务器时间
     */
    @Override
    public void sdkGetServiceTime(ICallBack callBack) {
        SmallLog.show("BnSmallSdk", "sdk get service time");
        if (!this.allSdkSwitch) {
            SmallLog.show("BnSmallSdk", "close all function");
            callBack.result(Constant.AD_ERROR, mBnSmallController.setMsgToData(
                    UIManager.getText(BnR.string.bn_tips_prohibit_all)));
            return;
        }
        if (mBnSmallController != null) {
            mBnSmallController.sdkinit(BnSmallManager.getInstance().getApplicationContext());
            mBnSmallController.getServiceTime(callBack);
        }
    }

    /**
     * 上报游戏数据
     *
     * @param params 参数
     */
    @Override
    public void uploadGame(HashMap<String, Object> params) {
        SmallLog.show("BnSmallSdk", "sdk uploadGame");
        // params may be null: it is logged only when present but is still forwarded, and no switch
        // check applies, so uploads go out even when init turned the switch off.
        if (params != null) {
            SmallLog.show("BnSmallSdk", "sdk uploadGame " + params.toString());
        }
        if (mBnSmallController != null) {
            mBnSmallController.sdkinit(BnSmallManager.getInstance().getApplicationContext());
            mBnSmallController.uploadGame(params);
        }
    }

    /**
     * 保存游戏进度
     *
     * @param gameData 游戏进度
     * @param callBack 返回值
     */
    @Override
    public void saveGameData(String gameData, ICallBack callBack) {
        SmallLog.show("BnSmallSdk", "sdk saveGameData");
        if (!this.allSdkSwitch) {
            SmallLog.show("BnSmallSdk", "close all function");
            callBack.result(Constant.AD_ERROR, mBnSmallController.setMsgToData(
                    UIManager.getText(BnR.string.bn_tips_prohibit_all)));
            return;
        }
        if (mBnSmallController != null) {
            mBnSmallController.sdkinit(BnSmallManager.getInstance().getApplicationContext());
            mBnSmallController.saveGameData(gameData, callBack);
        }
    }

    /**
     * 获取游戏进度
     *
     * @param callBack 返回值
     */
    @Override
    public void getGameData(ICallBack callBack) {
        SmallLog.show("BnSmallSdk", "sdk getGameData");
        if (!this.allSdkSwitch) {
            SmallLog.show("BnSmallSdk", "close all function");
            callBack.result(Constant.AD_ERROR, mBnSmallController.setMsgToData(
                    UIManager.getText(BnR.string.bn_tips_prohibit_all)));
            return;
        }
        if (mBnSmallController != null) {
            mBnSmallController.sdkinit(BnSmallManager.getInstance().getApplicationContext());
            mBnSmallController.getGameData(callBack);
        }
    }

    @Override
    public void pay() {

    }

    /**
     * 获取商品列表，查询价格
     *
     * @param context  当前Activity
     * @param callBack 回调
     */
    public void getProductList(Activity context, ProductCallBack callBack) {
        SmallLog.show("BnSmallSdk", "sdk getProductList start");
        // Purchase calls skip both the switch and the controller and go directly to the BuyManager
        // singleton; the context argument is not used here.
        BuyManager.getInstance().getInAppCurrency(callBack);
    }

    /**
     * 购买
     */
    public void buy(Activity context, PayOrderInfo orderInfo, ICallBack callBack) {
        SmallLog.show("BnSmallSdk", "sdk buy start");
        // The activity is passed to BuyManager here, unlike getProductList, where it is ignored.
        BuyManager.getInstance().buy(context, orderInfo, callBack);
    }

    /**
     * 获取订阅商品信息
     */
    public void getSubProductInfo(List<String> productIdList, ICallBack callBack) {
        SmallLog.show("BnSmallSdk", "sdk getSubProductInfo start");
        // productIdList is forwarded without a null or empty check.
        BuyManager.getInstance().querySubProductInfo(productIdList, callBack);
    }

    /**
     * Activity onCreate()时执行
     */
    @Override
    public void onCreate(Activity context) {
        // Each lifecycle method from here on only logs and forwards its arguments to the
        // controller; none checks the switch, so the controller receives them whatever init
        // decided.
        SmallLog.show("BnSmallSdk", "onCreate");
        if (mBnSmallController != null) {
            mBnSmallController.onCreate(context);
        }
    }

    /**
     * Activity onStart()时执行
     */
    @Override
    public void onStart(Activity context) {
        SmallLog.show("BnSmallSdk", "onStart");
        if (mBnSmallController != null) {
            mBnSmallController.onStart(context);
        }
    }

    /**
     * Activity onRestart()时执行
     */
    @Override
    public void onRestart(Activity context) {
        SmallLog.show("BnSmallSdk", "onRestart");
        if (mBnSmallController != null) {
            mBnSmallController.onRestart(context);
        }
    }

    /**
     * Activity onResume()时执行
     */
    @Override
    public void onResume(Activity context) {
        SmallLog.show("BnSmallSdk", "onResume");
        if (mBnSmallController != null) {
            mBnSmallController.onResume(context);
        }
    }

    /**
     * Activity onPause()时执行
     */
    @Override
    public void onPause(Activity context) {
        SmallLog.show("BnSmallSdk", "onPause");
        if (mBnSmallController != null) {
            mBnSmallController.onPause(context);
        }
    }

    /**
     * Activity onStop()时执行
     */
    @Override
    public void onStop(Activity context) {
        SmallLog.show("BnSmallSdk", "onStop");
        if (mBnSmallController != null) {
            mBnSmallController.onStop(context);
        }
    }

    /**
     * 当前Activity执行onDestroy()
     */
    @Override
    public void onDestroy(Activity context) {
        SmallLog.show("BnSmallSdk", "onDestroy");
        if (mBnSmallController != null) {
            mBnSmallController.onDestroy(context);
        }
    }

    /**
     * 当前Activity执行onNewIntent()
     *
     * @param intent intent
     */
    @Override
    public void onNewIntent(Activity context, Intent intent) {
        SmallLog.show("BnSmallSdk", "onNewIntent");
        if (mBnSmallController != null) {
            mBnSmallController.onNewIntent(context, intent);
        }
    }

    /**
     * 当前Activity执行onWindowFocusChanged()
     *
     * @param hasFocus 是否有焦点
     */
    @Override
    public void onWindowFocusChanged(Activity context, boolean hasFocus) {
        SmallLog.show("BnSmallSdk", "onWindowFocusChanged");
        if (mBnSmallController != null) {
            mBnSmallController.onWindowFocusChanged(context, hasFocus);
        }
    }

    /**
     * 接收Activity执行后的返回值
     */
    @Override
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
        SmallLog.show("BnSmallSdk", "onActivityResult");
        if (mBnSmallController != null) {
            // Every request code and result code is forwarded unfiltered.
            mBnSmallController.onActivityResult(context, requestCode, resultCode, data);
        }
    }

    /**
     * Activity 接收系统申请权限的回调
     */
    @Override
    public void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
        SmallLog.show("BnSmallSdk", "onRequestPermissionsResult");
        if (mBnSmallController != null) {
            // Forwarded to the same controller that onRequestRunPermission calls.
            mBnSmallController.onRequestPermissionsResult(context, requestCode, permissions, grantResults);
        }
    }

}
