/*
 * Drives the SDK's lifecycle on top of its statistics base: a two-phase start-up, a one-time
 * server init, and then gated feature calls for ads, sharing, vibration, game data and server
 * time. The integer sdkType picks the branch at many points. Type 0 also starts the third-party
 * channel SDK and channel adapter and does WeChat hand-offs. Type 1 refuses share, shake,
 * game-data and server-time calls. Type 2 sets up Google Play billing, Google and Facebook
 * analytics, push and Facebook sharing. Three state fields order the calls: sdkinit and
 * permissions come before initData, and ads and sharing wait for the server init to answer;
 * results reach callers through ICallBack as a code plus a JSONObject whose msg key holds the
 * text.
 */
package com.jaltano.bnsmallsdk.small;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Base64;

import com.jaltano.basecompose.utils.DeviceUtils;
import com.jaltano.basecompose.utils.SharePreUtils;
import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.ad.BnAdSDK;
import com.jaltano.bnsmallsdk.ad.BnShowAdCallBack;
import com.jaltano.bnsmallsdk.ad.entity.BnAdEntity;
import com.jaltano.bnsmallsdk.ad.statistics.BnStatisticsAdSDK;
import com.jaltano.bnsmallsdk.buy.manager.GooglePlayManager;
import com.jaltano.bnsmallsdk.buy.model.BuyModel;
import com.jaltano.bnsmallsdk.cache.BnPerCacheManager;
import com.jaltano.bnsmallsdk.channel.BnChannelAdapter;
import com.jaltano.bnsmallsdk.channel.BnChannelSdkManager;
import com.jaltano.bnsmallsdk.push.FirebaseMessagManager;
import com.jaltano.bnsmallsdk.share.BnShareDialogFragment;
import com.jaltano.bnsmallsdk.share.BnShareSdk;
import com.jaltano.bnsmallsdk.share.OnShareLitsener;
import com.jaltano.bnsmallsdk.share.WxShareHelper;
import com.jaltano.bnsmallsdk.share.entity.ShareViewEntity;
import com.jaltano.bnsmallsdk.share.facebook.FbShareManager;
import com.jaltano.bnsmallsdk.small.download.OnUpdateListener;
import com.jaltano.bnsmallsdk.small.entity.InitEntity;
import com.jaltano.bnsmallsdk.small.entity.ServiceTimeEntity;
import com.jaltano.bnsmallsdk.statistics.FacebookAnalytics;
import com.jaltano.bnsmallsdk.statistics.GoogleAnalytics;
import com.jaltano.bnsmallsdk.statistics.StatisticsSdk;
import com.jaltano.bnsmallsdk.utils.BnMiitHelper;
import com.jaltano.bnsmallsdk.utils.BnQueueFileManager;
import com.jaltano.bnsmallsdk.utils.BuglyUtils;
import com.jaltano.bnsmallsdk.utils.DeviceInfoManager;
import com.jaltano.bnsmallsdk.utils.PermissionManager;
import com.jaltano.bnsmallsdk.utils.RC4;
import com.jaltano.bnsmallsdk.utils.SdkUtils;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.ToastUtils;
import com.jaltano.bnsmallsdk.utils.UIManager;
import com.jaltano.sdk.QDCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Adds permission gating, server init and the feature calls to its base class; exit, goAppToHome
 * and onDestroy stop vibration first and then defer to the base class.
 */
public class BnSmallController extends BnStatisticsController {

    private static final String TAG = "BnSmallController";

    private int sdkPreState = 0;       //0未申请权限，1已申请权限，2初始化完成
    private int sdkInitState = 0;      //0未初始化，1已初始化
    /**
     * 0 before initData, 1 while the server init request is in flight, 2 once the server has
     * answered, whether or not it reported success; ads and sharing need 2, while the lifecycle
     * hooks only need it above 0.
     */
    private int smallState = 0;
    private Vibrator vibrator;         //震动

    /**
     * Fixes the type to 0 and hands the same value to BnSmallManager; call it before sdkinit if
     * the type-0 branches there are wanted, since sdkinit reads sdkType.
     */
    public void initSdkType() {
        sdkType = 0;
        BnSmallManager.getInstance().setSdkType(sdkType);
        SmallLog.show(TAG, "init sdk type "+sdkType);
    }

    //初始化sdk
    public synchronized void sdkinit(Context context) {
        // Runs in two guarded phases, so it can be called more than once: the base phase runs only
        // while sdkInitState is 0, the permission-dependent phase only while sdkPreState is 1. A
        // first call before permissions are granted does the base phase only; a later call after
        // onRequestRunPermission succeeds finishes the rest and moves sdkPreState to 2. Being
        // synchronized keeps two callers from running a phase twice.
        SmallLog.show(TAG, "sdk init "+sdkType+sdkInitState+sdkPreState);
        if(sdkInitState == 0){
            SmallLog.show(TAG, "sdk init base configure");
            ToastUtils.init(context.getApplicationContext());
            DeviceInfoManager.init(context);//获取设备信息
            SharePreUtils.init(context.getApplicationContext());
            BuglyUtils.init(context.getApplicationContext());
            BnSmallManager.getInstance().setDataFromManifest();//从Manifest读取配置
            // Only type 0 starts the third-party channel SDK here; its adapter is initialised
            // later, in requestInitData.
            if(sdkType == 0){
                BnChannelSdkManager.getInstance().init();//第三方渠道的sdk初始化
            }
            // Marked done before the type-2 block, so if that block throws, a later call skips the
            // base setup instead of repeating it.
            sdkInitState = 1;
            // For type 2 the context must be an Activity, since it is cast for billing and push
            // setup. The order lookup and the user-record request are posted to the main looper
            // 5000 ms later, and the user-record answer is ignored.
            if(sdkType == 2){
                BuyModel.getInstance().init((Activity) context);
                GoogleAnalytics.getInstance().init(context);//google埋点初始化
                FacebookAnalytics.getInstance().init(context);//facebook埋点初始化
                FirebaseMessagManager.getInstance().init((Activity) context);//google消息推送
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //查询订单
                        GooglePlayManager.getInstance().queryOrderList();
                        //获取用户记录信息
                        new MainModel().getUserRecordInfo(new MainModel.GetUserRecordInfoCallBack() {
                            @Override
                            public void result(int code, String msg, JSONObject data) {

                            }
                        });
                    }
                },5000);
            }
        }
        // Promotes sdkPreState from 0 to 1 when no permission request is needed, so the block
        // below can run during this same call.
        settingPre();
        if(sdkPreState == 1){
            SmallLog.show(TAG, "sdk init pre configure");
            // This block runs at most once: sdkPreState moves to 2 at its end, and no shown code
            // sets it back to 1.
            BnSmallManager.getInstance().init(context);//依赖setDataFromManifest
            BuglyUtils.setUid();//更新一下uid
            BnQueueFileManager.getInstance().init();//缓存列表初始化
            BnPerCacheManager.getInstance().init();//记录文件初始化
            BnSmallManager.getInstance().getFirstTime();//初始化激活首日时间
            sdkPreState = 2;
        }
    }
    /**
     * Leaves sdkPreState alone unless it is 0. Before Android 6.0 (API 23) there are no runtime
     * permissions, so state 1 is set at once. From 6.0 on, it is set only if PermissionManager
     * reports the SDK permissions as already requested; otherwise it stays 0 until
     * onRequestRunPermission succeeds.
     */
    private void settingPre(){
        if(sdkPreState != 0){
            return;
        }
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            sdkPreState = 1;
            return;
        }
        if(PermissionManager.getInstance().isRequestSdkPermission()){
            sdkPreState = 1;
            return;
        }
    }


    //初始化功能插件sdk
    public void initFunctionSDK() {
        // Called from requestInitData after the server answers, on success and failure alike; the
        // statistics SDK is given the current Unix time when it starts.
        SmallLog.show(TAG, "init child sdk function");
        StatisticsSdk.getInstance().init(TimeUtil.unixTime());
        BnAdSDK.getInstance().init();
        BnShareSdk.getInstance().init();
        BnStatisticsAdSDK.getInstance().init(BnSmallManager.getInstance().getContext());
    }


    /////////////
    //////////////以下是 基础功能
    ////////////////

    //请求权限
    public void onRequestRunPermission(Activity activity, List<String> permissions, final ICallBack callBack){
        // Wraps the caller's callback. On a success code it first moves sdkPreState from 0 to 1,
        // leaving a 2 untouched, and then passes the code and JSON through unchanged. The
        // permission-dependent phase of sdkinit runs only on a later sdkinit call; this method
        // does not start it.
        SmallLog.show(TAG, "sdk onRequestRunPermission");
        PermissionManager.getInstance().onRequestRunPermission(activity, permissions, new ICallBack() {
            @Override
            public void result(int code, JSONObject jsonObject) {
                if(code == Constant.CODE_SUCCESS){
                    SmallLog.show(TAG, "sdk request permission success "+sdkPreState);
                    if(sdkPreState == 0){
                        sdkPreState = 1;
                    }
                }
                // Reached for every code, so a refusal still gets back to the caller.
                callBack.result(code, jsonObject);
            }
        });
    }


    //状态码传出类
    public interface InitCallBack{
        void result(int code, String msg);
    }

    //保存数据的传出类
    public interface SaveDataCallBack{
        void result(int code, String msg);
    }

    //读取数据的传出类
    public interface GetDataCallBack{
        void result(int code, String msg, String data);
    }

    //获取服务器时间的传出类
    public interface GetServiceTimeCallBack{
        void result(int code, String msg, String service_time);
    }

    /**
     * Shorthand that builds a fresh object; an empty or null msg gives an empty JSONObject.
     */
    public JSONObject setMsgToData(String msg){
        return setMsgToData(null, msg);
    }
    /**
     * Adds msg to the given object in place and returns that same object, or a new one when it is
     * null; an empty or null msg adds no key. For example, {"extra":"x"} with msg "fail" becomes
     * {"extra":"x","msg":"fail"}.
     */
    public JSONObject setMsgToData(JSONObject jsonObject, String msg){
        try {
            if(jsonObject == null){
                jsonObject = new JSONObject();
            }
            if(!TextUtils.isEmpty(msg)) {
                jsonObject.put("msg", msg);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return jsonObject;
    }

    /***************
    *
    * 初始化
    *
    * *************/

    //初始化
    public void initData(final ICallBack initCallBack){
        // A null callback makes the call a silent no-op. The call is refused with CODE_ERROR while
        // sdkPreState is 0. Any second call is also refused once smallState has left 0, so the
        // server init runs at most once per controller. sdkPreState 1 is enough to pass; sdkinit's
        // second phase does not have to have run.
        if(initCallBack == null){
            return;
        }
        if(sdkPreState == 0){
            SmallLog.show(TAG, "init error , no request permission");
            initCallBack.result(Constant.CODE_ERROR,setMsgToData(UIManager.getText(BnR.string.bn_tips_no_apply_permission)));
            return;
        }
        if(smallState != 0){
            SmallLog.show(TAG, "init error , no request permission");
            initCallBack.result(Constant.CODE_ERROR,setMsgToData(UIManager.getText(BnR.string.bn_tips_donot_repeat_init)));
            return;
        }
        // Set before any async work, so a call made while the request is in flight is refused as a
        // repeat.
        smallState = 1;
        // Types other than 2 first gather BnMiitHelper data; the init request follows whatever
        // code that reports, so a failure there does not block init.
        if(sdkType != 2) {
            BnMiitHelper.getInstance().init(BnSmallManager.getInstance().getApplicationContext());
            BnMiitHelper.getInstance().getData(BnSmallManager.getInstance().getApplicationContext(), new BnMiitHelper.OnMiitCallBack() {
                @Override
                public void result(int code) {
                    requestInitData(initCallBack);
                }
            });
        } else {
            requestInitData(initCallBack);
        }
    }

    //请求初始化数据
    private void requestInitData(final ICallBack initCallBack){
        // When the server answers, this marks smallState 2, normalises and saves the data, and may
        // show an update notice first. It then starts the feature SDKs, reports the result and
        // starts the offline-time clock. A success code goes out as CODE_SUCCESS and any other
        // code as CODE_ERROR, so the server's own code never reaches the caller.
        SmallLog.show(TAG, "request init data from service");
        new MainModel().init(new MainModel.InitCallBack() {
            @Override
            public void result(final int code, final String message, final InitEntity entity) {
                SmallLog.show(TAG, "init data result "+code+" "+message);
                // Set before anything else, so a failed server answer still opens ads and sharing,
                // which only check for 2.
                smallState = 2;
                // The normalised data is what gets saved and reported; the raw entity is only kept
                // to replay this callback after an update notice.
                final InitEntity resultData = BnDataManager.judgeInitData(entity);
                BnDataManager.saveInitData(resultData);//保存初始化数据
                if(resultData != null && resultData.getUpdate() != null){//判断是否有更新
                    try {
                        final InitEntity.Update update = resultData.getUpdate();
                        // State "1" means a notice is shown, and this pass stops at the return
                        // below. When the notice ends, the listener sets the update state to "0"
                        // and re-enters this same callback with the original code, message and
                        // entity.
                        if("1".equals(update.getState())){
                            final MainModel.InitCallBack thisCallBack = this;
                            BnSdkManager.update(update.getUpdate_type(), update.getMsg(), update.getLink(), new OnUpdateListener() {
                                @Override
                                public void result() {
                                    // The notice is gone: init goes on as it does without one.
                                    update.setState("0");
                                    thisCallBack.result(code, message, entity);
                                }
                            });
                            return;
                        }
                    }catch (Exception e){
                        // If showing the notice throws, init carries on below as if there were no
                        // update.
                        SmallLog.show(TAG, "show update dialog error, "+e.getMessage());
                        e.printStackTrace();
                    }
                }

                // Runs before the result is sent, for failure as well as success.
                initFunctionSDK();

                if(code == Constant.CODE_SUCCESS) {//初始化成功
                    SmallLog.show(TAG, "get init data success");
                    // For type 0 the result is sent only when the channel adapter calls back; the
                    // adapter's own code and JSON are ignored, and CODE_SUCCESS is sent
                    // regardless.
                    if(sdkType == 0){//渠道服的处理方法,必须得做一下
                        BnChannelAdapter.getInstance().init(new QDCallBack() {
                            @Override
                            public void cannelResult(int channelCode, JSONObject jsonObject) {
                                sendInitResult(Constant.CODE_SUCCESS,message,resultData,initCallBack);
                            }
                        });
                    } else {
                        sendInitResult(Constant.CODE_SUCCESS,message,resultData,initCallBack);
                    }
                } else {//初始化失败
                    SmallLog.show(TAG, "get init data error "+code);
                    sendInitResult(Constant.CODE_ERROR,message,resultData,initCallBack);
                }
                // Called straight after the send is started; in the type-0 case it does not wait
                // for the channel adapter's callback.
                afterInit();//初始化后开始计时
            }
        });
    }


    /**
     * Builds the reply JSON with msg, offline_time as a string, uid, is_pad and app_id. A success
     * code with null data keeps CODE_SUCCESS but swaps msg for the data-error text. offline_time
     * comes from StatisticsSdk.getLeaveTime, given the data's time or null when there is no data.
     */
    private void sendInitResult(int code, String message, InitEntity data,ICallBack initCallBack){
        JSONObject jsonObject = new JSONObject();
        try{
            if(code == Constant.CODE_SUCCESS && data == null){
                jsonObject.put("msg",UIManager.getText(BnR.string.bn_tips_init_fail_data_error));
            } else {
                jsonObject.put("msg", message);
            }
            jsonObject.put("offline_time",""+(data!=null?StatisticsSdk.getInstance().getLeaveTime(data.getTime()):StatisticsSdk.getInstance().getLeaveTime(null)));
            jsonObject.put("uid", BnSmallManager.getInstance().getUid());
            jsonObject.put("is_pad", BnSmallManager.getInstance().getIsPad());
            jsonObject.put("app_id", BnSmallManager.getInstance().getAppId());
        } catch (Exception e){
            SmallLog.show(TAG, "setting init result jsonObj error "+e.getMessage());
            e.printStackTrace();
        }
        // Sent even if filling the JSON threw part way, so the caller may then get a partly filled
        // object.
        initCallBack.result(code,jsonObject);
    }


    //初始化后 需要的操作
    private void afterInit(){
        // Paired with the leaveEnd calls in exit and onDestroy.
        StatisticsSdk.getInstance().leaveStart();//离线时长开始计时
    }

    /************
    * 广告
    ************/

    //加载广告
    public void loadingAd(BnAdEntity adEntity, final ICallBack callBack){
        // Refuses with AD_ERROR unless smallState is 2. Otherwise it asks BnAdSDK for ad data and
        // maps the answer through sendLoadingAdResult, passing BnAdSDK's code through unchanged.
        SmallLog.show(TAG, "loading ad");
        if(smallState != 2){
            SmallLog.show(TAG, "loading AD error, no init ");
            callBack.result(Constant.AD_ERROR, setMsgToData(UIManager.getText(BnR.string.bn_tips_no_init)));
            return;
        }
        BnAdSDK.getInstance().getAdData(0,adEntity, new BnShowAdCallBack() {
            @Override
            public void result(BnAdEntity bnAdEntity, int code, String msg) {
                sendLoadingAdResult(bnAdEntity, code, msg, callBack);
            }
        });
    }


    //转换广告结果，从加载广告结果
    private void sendLoadingAdResult(BnAdEntity bnAdEntity,int code,String msg,ICallBack callBack){
        SmallLog.show(TAG, "get load ad result code:"+code+" message:"+msg);
        // Each field stays null when its source object is missing, and org.json's put drops a key
        // whose value is null, so those keys are absent from the reply. For example, an entity
        // with every part set except its loading result yields msg, ad_type, ad_id and extra, but
        // no loading_id or float_pic.
        String ad_type = null,ad_id = null,extra = null,loading_id = null,float_pic = null;
        if(bnAdEntity != null) {
            if(bnAdEntity.getAdObtainEntity() != null){
                // Concatenating with "" turns the type into its string form, so callers always see
                // ad_type as a string when it is present.
                ad_type = ""+bnAdEntity.getAdObtainEntity().getType();
            }
            ad_id = bnAdEntity.getAdpos_id();
            extra  = bnAdEntity.getExtra();
            if(bnAdEntity.getAdLoadingResult() != null) {
                loading_id = bnAdEntity.getAdLoadingResult().getLoadingId();
                float_pic = bnAdEntity.getAdLoadingResult().getFloatPic();
            }
        }
        JSONObject resultJobj = new JSONObject();
        try {
            resultJobj.put("msg", msg);
            resultJobj.put("ad_type", ad_type);
            resultJobj.put("ad_id", ad_id);
            resultJobj.put("extra", extra);
            resultJobj.put("loading_id", loading_id);
            resultJobj.put("float_pic", float_pic);
        } catch (Exception e){
            SmallLog.show(TAG, "get bnAdEntity data to jsonObj result error "+e.getMessage());
            e.printStackTrace();
        }
        SmallLog.show(TAG, "get load ad result data:"+resultJobj.toString());
        callBack.result(code,resultJobj);
    }

    //显示广告
    public void showAd(BnAdEntity adEntity, final ICallBack callBack){
        // Same smallState gate as loadingAd; shows an ad from BnAdSDK's cache and reports through
        // sendShowAdResult.
        if(smallState != 2){
            SmallLog.show(TAG, "show AD error, no init ");
            callBack.result(Constant.AD_ERROR, setMsgToData(UIManager.getText(BnR.string.bn_tips_no_init)));
            return;
        }
        BnAdSDK.getInstance().showAdFromCache(adEntity, new BnShowAdCallBack() {
            @Override
            public void result(BnAdEntity bnAdEntity, int code, String msg) {
                SmallLog.show(TAG, "show ad result");
                sendShowAdResult(bnAdEntity, code, msg, callBack);
            }
        });
    }


    //转换广告结果，从显示广告结果
    private void sendShowAdResult(BnAdEntity bnAdEntity,int code,String msg,ICallBack callBack){
        // Reduced form of sendLoadingAdResult: only msg, ad_type, ad_id and extra, and null values
        // again leave their keys out.
        String ad_type = null,ad_id = null,extra = null;
        if(bnAdEntity != null) {
            if(bnAdEntity.getAdObtainEntity() != null){
                ad_type = ""+bnAdEntity.getAdObtainEntity().getType();
            }
            ad_id = bnAdEntity.getAdpos_id();
            extra  = bnAdEntity.getExtra();
        }
        JSONObject resultJobj = new JSONObject();
        try {
            resultJobj.put("msg", msg);
            resultJobj.put("ad_type", ad_type);
            resultJobj.put("ad_id", ad_id);
            resultJobj.put("extra", extra);
        } catch (Exception e){
            SmallLog.show(TAG, "get bnAdEntity data to jsonObj result error "+e.getMessage());
            e.printStackTrace();
        }
        callBack.result(code,resultJobj);
    }

    /**************
    * 分享
    ****************/

    //分享
    public void share(String extra, final ICallBack callBack){
        // Checks run in order: type 1 has no sharing, then init must have answered (smallState 2),
        // then saved init data must exist. Type 2 hands off to Facebook sharing, and other types
        // open the share dialog built from the init data's app ids. Every refusal replies with the
        // {"extra": ...} object plus a msg.
        SmallLog.show(TAG, "share");
        JSONObject extraJobj = new JSONObject();
        try {
            extraJobj.put("extra", extra);
        } catch (Exception e){
            e.printStackTrace();
        }
        // Same object as extraJobj, so every refusal carries the caller's extra next to msg.
        final JSONObject resultJobj = extraJobj;
        if(sdkType == 1){
            SmallLog.show(TAG, "bnAdSdk no share function");
            callBack.result(Constant.CODE_ERROR, setMsgToData(extraJobj, UIManager.getText(BnR.string.bn_tips_no_function)));
            return;
        }
        if(smallState != 2){
            SmallLog.show(TAG, "no finish init, can not share");
            callBack.result(Constant.CODE_ERROR, setMsgToData(resultJobj, UIManager.getText(BnR.string.bn_tips_no_init)));
            return;
        }
        if(BnSmallManager.getInstance().getInitEntity() == null){
            SmallLog.show(TAG, "will open share view error, the initdata is null ");
            callBack.result(Constant.CODE_ERROR, setMsgToData(resultJobj, UIManager.getText(BnR.string.bn_tips_share_fail_data_error)));
            return;
        }

        if(sdkType == 2) {
            SmallLog.showText("BnSmallController", "start Facebook Share");
            // The listener's type, code, extra and msg are passed through as they are; an
            // exception while building or sending that reply is reported as the page-error reply
            // instead.
            FbShareManager.getInstance().onFacebookShare(new OnShareLitsener() {
                @Override
                public void result(String type, int code, String extra, String msg) {
                    try{
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("type",type);
                            jsonObject.put("msg",msg);
                            jsonObject.put("extra",extra);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        callBack.result(code, jsonObject);
                    } catch (Exception e) {
                        SmallLog.show(TAG, "will open share view error " + e.getMessage());
                        e.printStackTrace();
                        callBack.result(Constant.CODE_ERROR, setMsgToData(resultJobj, UIManager.getText(BnR.string.bn_tips_share_fail_page_error)));
                    }
                }
            });
            return;
        }


        // An empty list means the init data holds neither a WeChat nor a QQ share app id, and no
        // dialog is shown then.
        final List<ShareViewEntity> dataList = getShareViewData();
        if(dataList.size() <= 0){
            SmallLog.show(TAG, "will open share view error, the share list size is 0 ");
            callBack.result(Constant.CODE_ERROR, setMsgToData(resultJobj, UIManager.getText(BnR.string.bn_tips_share_fail_data_error)));
            return;
        }
        SmallLog.show(TAG, "will open share view");
        try {
            // BnSmallManager's context must be an Activity here; otherwise the cast throws and the
            // catch below reports the page error.
            Activity activity = (Activity) BnSmallManager.getInstance().getContext();
            FragmentManager fragmentManager = activity.getFragmentManager();
            BnShareDialogFragment bnShareDialog = new BnShareDialogFragment();
            bnShareDialog.setData(extra, dataList);
            // The dialog's type, code, extra and msg go to the caller unchanged; this reply is a
            // new object and does not reuse resultJobj.
            bnShareDialog.setOnShareLitsener(new OnShareLitsener(){
                @Override
                public void result(String type, int code, String extra, String msg) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("type",type);
                        jsonObject.put("msg",msg);
                        jsonObject.put("extra",extra);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    callBack.result(code, jsonObject);
                }
            });
            bnShareDialog.show(fragmentManager, "share");
        } catch (Exception e){
            SmallLog.show(TAG, "will open share view error "+e.getMessage());
            e.printStackTrace();
            callBack.result(Constant.CODE_ERROR, setMsgToData(resultJobj, UIManager.getText(BnR.string.bn_tips_share_fail_page_error)));
        }
    }

    //分享0，支持微信，1，支持朋友圈，2，支持QQ，3，支持QQ空间，
    private List<ShareViewEntity> getShareViewData(){
        // Reads the init data without a null check, so it relies on share having checked it first.
        // Each configured platform adds two entries: a WeChat app id adds types 0 and 1, and a QQ
        // app id adds 2 and 3. For example, with only the QQ id set, the list holds QQ (2) then
        // QQZone (3); with neither set, it is empty.
        InitEntity entity = BnSmallManager.getInstance().getInitEntity();
        List<ShareViewEntity> dataList = new ArrayList<>();
        if(!TextUtils.isEmpty(entity.getWxshare_appid())) {//配置了微信分享
            ShareViewEntity shareViewEntity = new ShareViewEntity();
            shareViewEntity.name = "微信";
            shareViewEntity.type = 0;
            dataList.add(shareViewEntity);
            shareViewEntity = new ShareViewEntity();
            shareViewEntity.name = "微信朋友圈";
            shareViewEntity.type = 1;
            dataList.add(shareViewEntity);
        }
        if(!TextUtils.isEmpty(entity.getQqshare_appid())) {//配置了QQ分享
            ShareViewEntity shareViewEntity = new ShareViewEntity();
            shareViewEntity.name = "QQ";
            shareViewEntity.type = 2;
            dataList.add(shareViewEntity);
            shareViewEntity = new ShareViewEntity();
            shareViewEntity.name = "QQZone";
            shareViewEntity.type = 3;
            dataList.add(shareViewEntity);
        }
        return dataList;
    }

    /**********
    *
    * 震动
    *
    * **********/
    //震动
    public void shake(int time,String strength){
        // Does nothing for type 1. A time of -1 picks the default of 60 ms, and any other value is
        // used as milliseconds. Strengths "1", "2" and "3" map to VIBRATE_WEAK, VIBRATE_JUST and
        // VIBRATE_STRONG; anything else maps to the system default amplitude. Before Android 8.0
        // (API 26) amplitude cannot be set, so only the duration is used.
        if(sdkType == 1){
            SmallLog.show(TAG, "bnAdSdk no share function");
            return;
        }
        try{
            int time_data = 60;
            if(time != -1){
                time_data = time;
            }
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int strength_data = VibrationEffect.DEFAULT_AMPLITUDE;
                if("1".equals(strength)){
                    strength_data = Constant.VIBRATE_WEAK;
                } else if("2".equals(strength)){
                    strength_data = Constant.VIBRATE_JUST;
                } else if("3".equals(strength)){
                    strength_data = Constant.VIBRATE_STRONG;
                }
                VibrationEffect vibrationEffect = VibrationEffect.createOneShot(time_data, strength_data);
                // 将VibrationEffect传入vibrate()方法
                vibrator = (Vibrator)BnSmallManager.getInstance().getContext()
                        .getSystemService(Context.VIBRATOR_SERVICE);
                // The service is stored in the field before vibrating, so stopShake can cancel it
                // later.
                vibrator.vibrate(vibrationEffect);
            } else {
                vibrator = (Vibrator)BnSmallManager.getInstance().getContext()
                        .getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(time_data);
            }
        } catch (Exception e){
            // Any failure is only logged; the caller gets no result either way.
            SmallLog.show(TAG, "shake error, "+e.getMessage());
            e.printStackTrace();
        }
    }

    //停止震动
    public void stopShake(){
        // Cancels only a vibration started through shake, then clears the field so repeat calls do
        // nothing; goAppToHome, exit and onDestroy all call it.
        try {
            if(vibrator != null){
                vibrator.cancel();
                vibrator = null;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }


    /**********
    *
    * 其他
    *
    * **********/
    //获取网络状态
    public void sdkNetworkState(Context context,ICallBack callBack){
        // Always answers CODE_SUCCESS, with state "1" when a network is available and "0"
        // otherwise, sent as a string. A null callback skips the reply, although the network is
        // still checked.
        boolean hasNetwork = DeviceUtils.isHaveNetwork(context.getApplicationContext());
        if(callBack != null){
            int state = 0;
            if(hasNetwork){
                state = 1;
            }
            JSONObject paramsObj = new JSONObject();
            try {
                paramsObj.put("state", String.valueOf(state));
            } catch (Exception e){
                e.printStackTrace();
            }
            callBack.result(Constant.CODE_SUCCESS, paramsObj);
        }
    }


    /*************
     * 游戏数据保存，获取
     *
     * ***********/

    //游戏数据保存
    public void saveGameData(String gameData, final ICallBack back){
        // Type 1 gets CODE_ERROR without touching storage; otherwise BnPerCacheManager's code and
        // msg are passed on, and its data value is dropped.
        if(sdkType == 1){
            SmallLog.show(TAG, "bnAdSdk no share function");
            back.result(Constant.CODE_ERROR, setMsgToData(UIManager.getText(BnR.string.bn_tips_no_function)));
            return;
        }
        BnPerCacheManager.getInstance().saveGameData(gameData, new BnPerCacheManager.EditDataCallBack() {
            @Override
            public void result(int code, String msg, String data) {
                back.result(code, setMsgToData(msg));
            }
        });
    }

    //获取游戏数据
    public void getGameData(final ICallBack back){
        // Same type-1 refusal; the reply holds the stored data under "data" next to msg, and a
        // null data leaves that key out.
        if(sdkType == 1){
            SmallLog.show(TAG, "bnAdSdk no share function");
            back.result(Constant.CODE_ERROR, setMsgToData(UIManager.getText(BnR.string.bn_tips_no_function)));
            return;
        }
        BnPerCacheManager.getInstance().getGameData(new BnPerCacheManager.EditDataCallBack() {
            @Override
            public void result(int code, String msg, String data) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("msg", msg);
                    jsonObject.put("data", data);
                } catch (Exception e){
                    e.printStackTrace();
                }
                back.result(code, jsonObject);
            }
        });
    }


    //退出app到后台
    @Override
    public void goAppToHome(){
        // Stops vibration before the base class handles the move to the background; onStop calls
        // this when the app leaves the foreground.
        stopShake();
        super.goAppToHome();
    }


    //获取服务器的时间
    public void getServiceTime(final ICallBack back){
        // A null callback makes this a no-op, and type 1 is refused. The server's service_time is
        // Base64-decoded and RC4-decrypted with BnSmallManager's secret, and a non-empty result
        // goes out under "time". In every other case "time" is "" and the server's code is passed
        // on unchanged, so CODE_SUCCESS can arrive with an empty time.
        if(back == null){
            return;
        }
        if(sdkType == 1){
            SmallLog.show(TAG, "bnAdSdk no share function");
            back.result(Constant.CODE_ERROR, setMsgToData(UIManager.getText(BnR.string.bn_tips_no_function)));
            return;
        }
        new MainModel().getServiceTime(new MainModel.GetServiceCaallBack() {
            @Override
            public void result(int code, String msg, ServiceTimeEntity data) {
                SmallLog.show(TAG, "getServiceTime result "+code+" "+msg);
                JSONObject jsonObject = new JSONObject();
                if(code == Constant.CODE_SUCCESS && !TextUtils.isEmpty(data.getService_time())){
                    String timestamp = data.getService_time();
                    try {
                        timestamp = RC4.decry_RC4(Base64.decode(timestamp, Base64.DEFAULT), BnSmallManager.getInstance().getSecret());
                        if (!TextUtils.isEmpty(timestamp)) {
                            try{
                                jsonObject.put("time", timestamp);
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                            back.result(code, setMsgToData(jsonObject, msg));
                            return;
                        }
                    } catch (Exception e){
                        SmallLog.show(TAG, "getServiceTime decode error "+e.getMessage());
                        e.printStackTrace();
                    }
                }

                // Fallback reached on a non-success code, an empty service_time, an empty
                // decrypted value or an exception while decoding.
                try {
                    jsonObject.put("time", "");
                } catch (Exception e){
                    e.printStackTrace();
                }
                back.result(code, setMsgToData(jsonObject, msg));
            }
        });
    }

    //退出
    public void exit(final Context context,final ICallBack callBack) {
        // Asks for confirmation in a dark Holo dialog. Confirming runs exit() and then reports
        // CODE_SUCCESS with a null JSONObject; choosing to continue only closes the dialog, and
        // the callback is not called. If building or showing the dialog throws, the SDK exits at
        // once and reports success in the same way.
        SmallLog.show(TAG, "sdk exit");
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_DARK);
            builder.setTitle(UIManager.getText(BnR.string.bn_system_hint)).setMessage(UIManager.getText(BnR.string.bn_sure_exit_game))
                    .setPositiveButton(UIManager.getText(BnR.string.bn_exit_game), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            exit();
                            callBack.result(Constant.CODE_SUCCESS, null);
                        }
                    }).setNegativeButton(UIManager.getText(BnR.string.bn_continue_game), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {

                }
            }).show();
        } catch (Exception e) {
            SmallLog.show(TAG, "exitgame error: "+e.getMessage());
            e.printStackTrace();
            exit();
            callBack.result(Constant.CODE_SUCCESS, null);
        }
    }

    /**
     * Stops vibration and ends the offline-time clock before the base exit runs.
     */
    @Override
    public void exit(){
        SmallLog.show(TAG, "exit");
        stopShake();
        StatisticsSdk.getInstance().leaveEnd();
        super.exit();
    }

    /**
     * This and the lifecycle hooks below forward to the channel adapter for every sdkType; some
     * also forward to the ad statistics SDK, PermissionManager or the share SDK.
     */
    public void onCreate(Activity activity){
        BnChannelAdapter.getInstance().onCreate(activity);
    }
    public void onStart(Activity activity){
        BnChannelAdapter.getInstance().onStart(activity);
        BnStatisticsAdSDK.getInstance().onStart(activity);
    }
    public void onRestart(Activity activity){
        BnChannelAdapter.getInstance().onRestart(activity);
    }
    /**
     * Exceptions from PermissionManager are swallowed here, so onResume still goes on to its other
     * forwards.
     */
    public void permissionResume(Activity activity){
        try {
            PermissionManager.getInstance().onResume(activity);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    public void onResume(Activity activity){
        permissionResume(activity);
        if(smallState > 0) { //只有在初始化开始以后方可执行
            // A return to the foreground is detected from the background flag that onStop set plus
            // a foreground check; clearing the flag first means backAppFromHome runs once per
            // return, not on every resume.
            if(isBackground() && SdkUtils.isAppOnForeground(activity)) {//从后台切回前台
                setBackground(false);
                backAppFromHome();
            }
            if(sdkType == 0) {//渠道处理
                backWxsendMessage();
            }
        }
        BnChannelAdapter.getInstance().onResume(activity);
        BnStatisticsAdSDK.getInstance().onResume(activity);
    }
    public void onPause(Activity activity){
        BnChannelAdapter.getInstance().onPause(activity);
        BnStatisticsAdSDK.getInstance().onPause(activity);
    }
    public void onStop(Activity activity){
        if(smallState > 0) { //只有在初始化开始以后方可执行
            // Only marks the background and calls goAppToHome when SdkUtils reports the app is no
            // longer in the foreground.
            if(!SdkUtils.isAppOnForeground(activity)) {//app切换到后台
                setBackground(true);
                goAppToHome();
            }
            // The WeChat hand-off is signalled only for type 0 and only when WxShareHelper reports
            // a trip to WeChat; backWxsendMessage in onResume is its counterpart.
            if(sdkType == 0 && WxShareHelper.getInstance().getIsToWx()) {//渠道处理
                toWxsendMessage();
            }
        }
        BnChannelAdapter.getInstance().onStop(activity);
        BnStatisticsAdSDK.getInstance().onStop(activity);
    }
    /**
     * Ends vibration and the offline-time clock before the base teardown, then lets the channel
     * adapter and ad statistics clean up.
     */
    public void onDestroy(Activity activity){
        SmallLog.show(TAG, "onDestroy");
        stopShake();
        StatisticsSdk.getInstance().leaveEnd();
        super.onDestroy();
        BnChannelAdapter.getInstance().onDestroy(activity);
        BnStatisticsAdSDK.getInstance().onDestroy(activity);
    }
    public void onNewIntent(Activity activity, Intent intent){
        BnChannelAdapter.getInstance().onNewIntent(activity, intent);
    }
    public void onWindowFocusChanged(Activity activity, boolean hasFocus){
        BnChannelAdapter.getInstance().onWindowFocusChanged(activity, hasFocus);
    }
    /**
     * The share SDK sees each result before the channel adapter; both receive every result.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data){
        BnShareSdk.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        BnChannelAdapter.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }
    /**
     * PermissionManager gets the grant results before the channel adapter does.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults){
        PermissionManager.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        BnChannelAdapter.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }
    /**
     * Thin forwards to BnShareSdk, called from onStop and onResume for type 0.
     */
    public void toWxsendMessage(){
        BnShareSdk.getInstance().toWxsendMessage();
    }
    public void backWxsendMessage(){
        BnShareSdk.getInstance().backWxsendMessage();
    }

}
