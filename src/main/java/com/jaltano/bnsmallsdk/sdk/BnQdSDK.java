/*
 * A single shared facade that passes every SDK call on to one BnQdAdapterSdk held in a field. The
 * calls cover setup, runtime permissions, ads, sharing, vibration, saving and loading game data,
 * network state, server time, product lists, purchases and exit. Each method writes a log line
 * under the "BN_DEBUG" tag and then calls the adapter with its arguments unchanged. It returns
 * nothing, so results reach the caller only through the callbacks passed in. The lifecycle methods
 * mirror the Activity callbacks of the same names and pass the Activity and extra arguments
 * straight through.
 */
package com.jaltano.bnsmallsdk.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.jaltano.bnsmallsdk.base.BaseSdk;
import com.jaltano.bnsmallsdk.buy.entity.PayOrderInfo;
import com.jaltano.bnsmallsdk.buy.iapi.ProductCallBack;
import com.jaltano.bnsmallsdk.small.ICallBack;

import java.util.HashMap;
import java.util.List;

public class BnQdSDK implements BaseSdk, BaseSdk.Lifecycle {

    /**
     * The field is volatile because getInstance uses double-checked locking. Without it, another
     * thread could see a non-null reference to an object whose constructor has not finished.
     */
    private volatile static BnQdSDK bnQdSDK;

    /**
     * The first null check skips the lock once the instance exists. The second check, inside the
     * lock, stops two threads that both saw null from each building an instance.
     */
    public static BnQdSDK getInstance() {
        if (bnQdSDK == null) {
            synchronized (BnQdSDK.class) {
                if (bnQdSDK == null) {
                    bnQdSDK = new BnQdSDK();//双重判断，保证实例只会被创建一次
                }
            }
        }
        return bnQdSDK;
    }

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private BnQdSDK() {

    }

    /**
     * Built together with the singleton, so there is one adapter per process. This class never
     * reassigns it, so the null guards below always pass here.
     */
    private BnQdAdapterSdk bnQdAdapterSdk = new BnQdAdapterSdk();

    @Override
    public void init(Activity context, HashMap<String, Object> param, ICallBack iCallBack) {
        Log.v("BN_DEBUG", "[BnQdSDK] init");
        if(bnQdAdapterSdk != null){
            bnQdAdapterSdk.init(context, param,iCallBack);
        }
    }

    @Override
    public void onRequestRunPermission(Activity activity, List<String> permissions, ICallBack iCallBack) {
        Log.v("BN_DEBUG", "[BnQdSDK] onRequestRunPermission");
        if(bnQdAdapterSdk != null){
            bnQdAdapterSdk.onRequestRunPermission(activity, permissions,iCallBack);
        }
    }

    public void loadingAd(Activity context, HashMap<String, Object> param, ICallBack iCallBack) {
        Log.v("BN_DEBUG", "[BnQdSDK] loadingAd");
        if(bnQdAdapterSdk != null){
            bnQdAdapterSdk.loadingAd(context, param, iCallBack);
        }
    }

    public void showAd(Activity context, HashMap<String, Object> param, ICallBack iCallBack) {
        Log.v("BN_DEBUG", "[BnQdSDK] showAd");
        if(bnQdAdapterSdk != null){
            bnQdAdapterSdk.showAd(context, param, iCallBack);
        }
    }

    public void share(Activity context, String shareData, ICallBack iCallBack) {
        Log.v("BN_DEBUG", "[BnQdSDK] share");
        if(bnQdAdapterSdk != null){
            bnQdAdapterSdk.share(context, shareData, iCallBack);
        }
    }

    /**
     * time and strength go to the adapter exactly as given; no range check is done at this layer.
     */
    public void shake(int time, String strength) {
        Log.v("BN_DEBUG", "[BnQdSDK] shake");
        if(bnQdAdapterSdk != null){
            bnQdAdapterSdk.shake(time, strength);
        }
    }

    public void uploadGame(HashMap<String, Object> param) {
        Log.v("BN_DEBUG", "[BnQdSDK] uploadGame");
        if(bnQdAdapterSdk != null){
            bnQdAdapterSdk.uploadGame(param);
        }
    }

    public void saveGameData(String data, ICallBack iCallBack) {
        Log.v("BN_DEBUG", "[BnQdSDK] saveGameData");
        if(bnQdAdapterSdk != null){
            bnQdAdapterSdk.saveGameData(data, iCallBack);
        }
    }

    public void getGameData(ICallBack iCallBack) {
        Log.v("BN_DEBUG", "[BnQdSDK] getGameData");
        if(bnQdAdapterSdk != null){
            bnQdAdapterSdk.getGameData(iCallBack);
        }
    }

    public void sdkNetworkState(Activity activity, ICallBack iCallBack) {
        Log.v("BN_DEBUG", "[BnQdSDK] sdkNetworkState");
        if(bnQdAdapterSdk != null){
            bnQdAdapterSdk.sdkNetworkState(activity,iCallBack);
        }
    }

    public void sdkGetServiceTime(ICallBack iCallBack) {
        Log.v("BN_DEBUG", "[BnQdSDK] sdkGetServiceTime");
        if(bnQdAdapterSdk != null){
            bnQdAdapterSdk.sdkGetServiceTime(iCallBack);
        }
    }

    /**
     * Unlike the other calls, this one reports through a ProductCallBack rather than an ICallBack.
     */
    public void getProductList(Activity act, ProductCallBack callBack) {
        Log.v("BN_DEBUG", "[BnQdSDK] getProductList");
        if(bnQdAdapterSdk != null){
            bnQdAdapterSdk.getProductList(act,callBack);
        }
    }

    /**
     * The order details in payInfo are passed on untouched, and the purchase outcome comes back
     * only through iCallBack.
     */
    public void buy(Activity act, PayOrderInfo payInfo, ICallBack iCallBack) {
        Log.v("BN_DEBUG", "[BnQdSDK] buy");
        if(bnQdAdapterSdk != null){
            bnQdAdapterSdk.buy(act,payInfo,iCallBack);
        }
    }

    public void getSubProductInfo(List<String> skuList, ICallBack iCallBack) {
        Log.v("BN_DEBUG", "[BnQdSDK] getSubProductInfo");
        if(bnQdAdapterSdk != null){
            bnQdAdapterSdk.getSubProductInfo(skuList,iCallBack);
        }
    }

    @Override
    public void exit(Activity context, ICallBack iCallBack) {
        Log.v("BN_DEBUG", "[BnQdSDK] exit");
        if(bnQdAdapterSdk != null){
            bnQdAdapterSdk.exit(context,iCallBack);
        }
    }

    @Override
    public void onCreate(Activity mainActivity) {
        Log.v("BN_DEBUG", "[BnQdSDK] onCreate");
        if(bnQdAdapterSdk != null){
            bnQdAdapterSdk.onCreate(mainActivity);
        }
    }

    @Override
    public void onStart(Activity mainActivity) {
        Log.v("BN_DEBUG", "[BnQdSDK] onStart");
        if(bnQdAdapterSdk != null){
            bnQdAdapterSdk.onStart(mainActivity);
        }
    }

    @Override
    public void onRestart(Activity mainActivity) {
        Log.v("BN_DEBUG", "[BnQdSDK] onRestart");
        if(bnQdAdapterSdk != null){
            bnQdAdapterSdk.onRestart(mainActivity);
        }
    }

    @Override
    public void onResume(Activity mainActivity) {
        Log.v("BN_DEBUG", "[BnQdSDK] onResume");
        if(bnQdAdapterSdk != null){
            bnQdAdapterSdk.onResume(mainActivity);
        }
    }

    @Override
    public void onPause(Activity mainActivity) {
        Log.v("BN_DEBUG", "[BnQdSDK] onPause");
        if(bnQdAdapterSdk != null){
            bnQdAdapterSdk.onPause(mainActivity);
        }
    }

    @Override
    public void onStop(Activity mainActivity) {
        Log.v("BN_DEBUG", "[BnQdSDK] onStop");
        if(bnQdAdapterSdk != null){
            bnQdAdapterSdk.onStop(mainActivity);
        }
    }

    @Override
    public void onDestroy(Activity mainActivity) {
        Log.v("BN_DEBUG", "[BnQdSDK] onDestroy");
        if(bnQdAdapterSdk != null){
            bnQdAdapterSdk.onDestroy(mainActivity);
        }
    }

    @Override
    public void onNewIntent(Activity mainActivity, Intent intent) {
        Log.v("BN_DEBUG", "[BnQdSDK] onNewIntent");
        if(bnQdAdapterSdk != null){
            bnQdAdapterSdk.onNewIntent(mainActivity,intent);
        }
    }

    @Override
    public void onWindowFocusChanged(Activity mainActivity, boolean hasFocus) {
        Log.v("BN_DEBUG", "[BnQdSDK] onWindowFocusChanged");
        if(bnQdAdapterSdk != null){
            bnQdAdapterSdk.onWindowFocusChanged(mainActivity,hasFocus);
        }
    }

    /**
     * requestCode, resultCode and data are all forwarded, so the adapter decides which results
     * belong to it.
     */
    @Override
    public void onActivityResult(Activity mainActivity, int requestCode, int resultCode, Intent data) {
        Log.v("BN_DEBUG", "[BnQdSDK] onActivityResult");
        if(bnQdAdapterSdk != null){
            bnQdAdapterSdk.onActivityResult(mainActivity,requestCode,resultCode,data);
        }
    }

    /**
     * The raw permission and grant arrays are forwarded, and the adapter matches them by index.
     */
    @Override
    public void onRequestPermissionsResult(Activity mainActivity, int requestCode, String[] permissions, int[] grantResults) {
        Log.v("BN_DEBUG", "[BnQdSDK] onRequestPermissionsResult");
        if(bnQdAdapterSdk != null){
            bnQdAdapterSdk.onRequestPermissionsResult(mainActivity,requestCode,permissions,grantResults);
        }
    }
}
