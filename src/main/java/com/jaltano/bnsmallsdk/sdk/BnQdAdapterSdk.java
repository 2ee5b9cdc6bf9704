/*
 * Implements BaseSdk and its Lifecycle by forwarding each operation to the BnSmallSdk singleton.
 * The adapter itself keeps no state. Ad loading, ad display and sharing first record the calling
 * activity in BnSmallManager, each in its own slot, and then make the call. The two ad calls also
 * pull the ad position id out of the parameter map. Methods without a public modifier are
 * package-private and can be reached only from this package.
 */
package com.jaltano.bnsmallsdk.sdk;

import android.app.Activity;
import android.content.Intent;

import com.jaltano.bnsmallsdk.base.BaseSdk;
import com.jaltano.bnsmallsdk.buy.entity.PayOrderInfo;
import com.jaltano.bnsmallsdk.buy.iapi.ProductCallBack;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.BnSmallSdk;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.small.ICallBack;
import com.jaltano.bnsmallsdk.utils.HashUtils;

import java.util.HashMap;
import java.util.List;

public class BnQdAdapterSdk implements BaseSdk, BaseSdk.Lifecycle{

    /**
     * 初始化
     *
     * @param activity activity
     * @param params   参数
     * @param call     回调
     */
    @Override
    public void init(Activity activity, final HashMap<String, Object> params, final ICallBack call) {
        BnSmallSdk.getInstance().init(activity, params, call);
    }

    /**
     * 申请权限
     *
     * @param activity    activity
     * @param permissions 申请权限
     * @param call        回调
     */
    @Override
    public void onRequestRunPermission(Activity activity, List<String> permissions, final ICallBack call) {
        BnSmallSdk.getInstance().onRequestRunPermission(activity, permissions, call);
    }

    /**
     * 加载广告
     *
     * @param activity activity
     * @param params   参数
     * @param call     回调
     */
    void loadingAd(Activity activity, HashMap<String, Object> params, final ICallBack call) {
        // The forwarded call takes no activity, so the activity is handed over through
        // BnSmallManager first, in a slot separate from the show and share slots.
        BnSmallManager.getInstance().setLadContext(activity);
        // The id is read from the same map that is then passed on whole, so BnSmallSdk gets both
        // the extracted id and the full params.
        String adposid = getAdposidFromMap(params);
        BnSmallSdk.getInstance().loadingAd(adposid,params, call);
    }

    /**
     * 展示广告
     *
     * @param activity activity
     * @param params   参数
     * @param call     回调
     */
    void showAd(Activity activity, HashMap<String, Object> params, final ICallBack call) {
        // Showing keeps its own slot, so loading an ad from another activity later does not
        // overwrite the activity set here.
        BnSmallManager.getInstance().setSadContext(activity);
        String adposid = getAdposidFromMap(params);
        BnSmallSdk.getInstance().showAd(adposid,params, call);
    }

    /**
     * 获取广告pos_id
     */
    private String getAdposidFromMap(HashMap<String, Object> params) {
        // The lookup of Constant.ADPOS_ID goes through HashUtils, which decides what a missing key
        // or a non-string value yields.
        return HashUtils.getHashStrValue(params, Constant.ADPOS_ID);
    }

    /**
     * 分享
     *
     * @param activity activity
     * @param call     回调
     */
    void share(Activity activity, String data, final ICallBack call) {
        // Sharing also records its activity in a dedicated slot before the call, because the
        // forwarded share call takes only the data and the callback.
        BnSmallManager.getInstance().setShareContext(activity);
        BnSmallSdk.getInstance().share(data, call);
    }

    /**
     * 开启震动
     */
    void shake(int time, String strength) {
        // Time and strength pass through untouched; their units and accepted values are set by
        // BnSmallSdk.
        BnSmallSdk.getInstance().shake(time, strength);
    }

    /**
     * 上传游戏区服信息
     *
     * @param params 区服信息
     */
    void uploadGame(HashMap<String, Object> params) {
        BnSmallSdk.getInstance().uploadGame(params);
    }

    /**
     * 保存游戏档案
     *
     * @param data 档案数据(string 串)
     * @param call 回调
     */
    void saveGameData(String data, ICallBack call) {
        // The archive goes through as a single string; any encoding of structured save data is the
        // caller's job.
        BnSmallSdk.getInstance().saveGameData(data, call);
    }

    /**
     * 获取游戏档案
     *
     * @param call 回调
     */
    void getGameData(ICallBack call) {
        BnSmallSdk.getInstance().getGameData(call);
    }

    /**
     * 检测服务网络状态
     *
     * @param activity activity
     * @param call     回调
     */
    void sdkNetworkState(Activity activity, ICallBack call) {
        BnSmallSdk.getInstance().sdkNetworkState(activity, call);
    }

    /**
     * 获取服务器时间
     *
     * @param call 回调
     */
    void sdkGetServiceTime(ICallBack call) {
        BnSmallSdk.getInstance().sdkGetServiceTime(call);
    }

    /**
     * 获取商品列表
     *
     * @param activity  activity
     * @param call call
     */
    void getProductList(final Activity activity, ProductCallBack call) {
        // Product results come back through ProductCallBack rather than ICallBack, unlike the
        // other calls.
        BnSmallSdk.getInstance().getProductList(activity, call);
    }

    /**
     * 购买
     *
     * @param activity 上下文
     * @param info info
     * @param call 回调
     */
    void buy(Activity activity, final PayOrderInfo info, final ICallBack call) {
        BnSmallSdk.getInstance().buy(activity, info, call);
    }


    /**
     * 获取商品信息
     *
     * @param list list
     * @param call call
     */
    void getSubProductInfo(List<String> list, final ICallBack call) {
        // The list of product ids is passed on as is, and the result arrives on the ICallBack.
        BnSmallSdk.getInstance().getSubProductInfo(list, call);
    }

    /**
     * 退出
     *
     * @param activity activity
     * @param call     回调
     */
    @Override
    public void exit(Activity activity, ICallBack call) {
        BnSmallSdk.getInstance().exit(activity, call);
    }


    /**
     * Each Lifecycle override below passes the host Activity event and its arguments to the
     * BnSmallSdk method of the same name, with nothing added or filtered.
     */
    @Override
    public void onCreate(Activity activity) {
        BnSmallSdk.getInstance().onCreate(activity);
    }

    @Override
    public void onStart(Activity activity) {
        BnSmallSdk.getInstance().onStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        BnSmallSdk.getInstance().onRestart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        BnSmallSdk.getInstance().onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        BnSmallSdk.getInstance().onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        BnSmallSdk.getInstance().onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        BnSmallSdk.getInstance().onDestroy(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        BnSmallSdk.getInstance().onNewIntent(activity, intent);
    }

    @Override
    public void onWindowFocusChanged(Activity activity,boolean hasFocus) {
        BnSmallSdk.getInstance().onWindowFocusChanged(activity, hasFocus);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Request and result codes pass through unchanged, so BnSmallSdk can match them against
        // the requests it started.
        BnSmallSdk.getInstance().onActivityResult(activity,requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode,String[] permissions, int[] grantResults) {
        BnSmallSdk.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }
}
