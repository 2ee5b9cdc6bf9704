/*
 * Handles a floating-picture ad in two steps that share the BnAdEntity passed in. loadingImg reads
 * the ad id and cover picture, writes an AdLoadingResult onto the entity, uploads a "load" event
 * and reports AD_LOAD or AD_ERROR. showFloatAd uploads a click monitor, then acts on the jump
 * type: it fetches the app icon and starts an APK download with a notification, opens a fullscreen
 * web dialog, or does nothing more, and reports AD_CLICK or AD_ERROR. The shared singleton keeps
 * no state beyond its own instance.
 */
package com.jaltano.bnsmallsdk.ad.bnad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.jaltano.basecompose.utils.FileUtils;
import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.ad.BnVideoModel;
import com.jaltano.bnsmallsdk.ad.entity.BnAdEntity;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.small.download.BnDownloadHelper;
import com.jaltano.bnsmallsdk.small.download.BnDownloadManager;
import com.jaltano.bnsmallsdk.small.download.OnDownloadPicCallback;
import com.jaltano.bnsmallsdk.statistics.StatisticsModel;
import com.jaltano.bnsmallsdk.statistics.StatisticsSdk;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.ToastUtils;
import com.jaltano.bnsmallsdk.utils.UIManager;
import com.jaltano.bnsmallsdk.widget.webview.BnFullscreenWebDialog;

public class BnFloatAdManager{

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile BnFloatAdManager bnFloatAdManager;

    public static BnFloatAdManager getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both passed the first from each creating one.
        if (bnFloatAdManager == null) {
            synchronized (BnFloatAdManager.class) {
                if (bnFloatAdManager == null) {
                    bnFloatAdManager = new BnFloatAdManager();
                }
            }
        }
        return bnFloatAdManager;
    }

    private void showLog(String text){
        SmallLog.show("BnFloatAdManager",text);
    }

    /**
     * loadingId is null on failure; the entity is passed back in both cases.
     */
    public interface OnLoadCallBack{
        void result(int code, String msg, String loadingId, BnAdEntity bnAdEntity);
    }
    public interface OnShowAdCallBack{
        void result(int code, String msg, BnAdEntity bnAdEntity);
    }
    /**
     * 手动加载图片uri
     */
    public void loadingImg(final BnAdEntity bnAdEntity, OnLoadCallBack onLoadCallBack){
        // With no callback nothing happens, not even statistics.
        if(onLoadCallBack==null) return;
        showLog("start loading pic");
        String adunion_adid = null;
        String bn_adinfo_cover = null;
        // The catch covers a null getBnAdinfo(), which leaves the cover null and sends the call
        // into the error branch.
        try {
            if(bnAdEntity!=null && bnAdEntity.getAdObtainEntity()!=null){
                adunion_adid = bnAdEntity.getAdObtainEntity().getAdunion_adid();
                bn_adinfo_cover = bnAdEntity.getAdObtainEntity().getBnAdinfo().getCover();
            }
        }catch (Exception e){
            showLog("loading pic get data error "+e.getMessage());
            e.printStackTrace();
        }
        if(!TextUtils.isEmpty(adunion_adid) && !TextUtils.isEmpty(bn_adinfo_cover)){
            // The id is the ad id joined to TimeUtil.unixTime(), e.g. "A12" and 1000 give
            // "A121000"; two loads of the same ad in the same time unit get the same id.
            String loadingId = adunion_adid + TimeUtil.unixTime();
            BnAdEntity.AdLoadingResult adLoadingResult = new BnAdEntity.AdLoadingResult();
            adLoadingResult.setLoadingId(loadingId);
            adLoadingResult.setFloatPic(bn_adinfo_cover);
            bnAdEntity.setAdLoadingResult(adLoadingResult);
            // The load event is uploaded before the callback, using the entity that now carries
            // the loading result.
            StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "load", null);
            onLoadCallBack.result(Constant.AD_LOAD, UIManager.getText(BnR.string.bn_tips_loading_pic_success), loadingId, bnAdEntity);
        }else {
            // Error statistics need the entity's upload params, so a null entity only gets the
            // callback.
            if(bnAdEntity!=null){
                StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC, "悬浮广告加载失败，数据获取失败", bnAdEntity.getUploadParams());
            }
            showLog("loading pic get data error, data is null");
            onLoadCallBack.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_get_data_error), null, bnAdEntity);
        }
    }

    /**
     * 悬浮广告展示
     */
    public void showFloatAd(final BnAdEntity bnAdEntity,final OnShowAdCallBack onShowAdCallBack){
        if(onShowAdCallBack==null) return;
        // 先上报点击
        if(bnAdEntity!=null && bnAdEntity.getAdObtainEntity()!=null && bnAdEntity.getAdObtainEntity().getBnAdinfo()!=null){
            StatisticsModel model = new StatisticsModel();
            model.uploadBnVideoClick(bnAdEntity.getAdObtainEntity().getBnAdinfo().getMonitor_url(), bnAdEntity.getAdObtainEntity().getAdunion_adid(), "3", bnAdEntity.getAdpos_id(),null);
        }
        // Missing nested ad info ends with AD_ERROR; statistics are sent only if the entity
        // exists.
        if(bnAdEntity==null || bnAdEntity.getAdObtainEntity()==null || bnAdEntity.getAdObtainEntity().getBnAdinfo()==null){
            SmallLog.show("BnFloatAdManager", "show float error, data have null");
            if(bnAdEntity!=null){
                StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC, "悬浮广告展示失败，数据获取失败", bnAdEntity.getUploadParams());
            }
            onShowAdCallBack.result(Constant.AD_ERROR,UIManager.getText(BnR.string.bn_tips_float_ad_show_error_data_null),bnAdEntity);
            return;
        }
        final String jump_type = bnAdEntity.getAdObtainEntity().getBnAdinfo().getJump_type();
        final String jump_url = bnAdEntity.getAdObtainEntity().getBnAdinfo().getJump_url();
        // Both the jump type and the jump URL are needed by every branch below, so either being
        // empty is an error.
        if(TextUtils.isEmpty(jump_type) || TextUtils.isEmpty(jump_url)){
            SmallLog.show("BnFloatAdManager", "show float error, data have null");
            StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC, "悬浮广告展示失败，数据获取失败", bnAdEntity.getUploadParams());
            onShowAdCallBack.result(Constant.AD_ERROR,UIManager.getText(BnR.string.bn_tips_float_ad_show_error_data_null),bnAdEntity);
            return;
        }
        // "1" downloads, "2" opens a web dialog, "4" relies only on the click upload above, and
        // any other value is an error that skips the click statistic.
        if("1".equals(jump_type)){    // 下载
            // A URL already downloading is rejected to avoid a second download of the same file.
            if(BnDownloadManager.getInstance().isDownloading(jump_url)){
                SmallLog.show("BnFloatAdManager", "show float error, the url is download now");
                StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC, UIManager.getText(BnR.string.bn_tips_app_download_now), bnAdEntity.getUploadParams());
                onShowAdCallBack.result(Constant.AD_ERROR,UIManager.getText(BnR.string.bn_tips_app_download_now),bnAdEntity);
                return;
            }
            final String name = bnAdEntity.getAdObtainEntity().getBnAdinfo().getApp_title();
            String app_icon = bnAdEntity.getAdObtainEntity().getBnAdinfo().getApp_icon();
            final String packName = bnAdEntity.getAdObtainEntity().getBnAdinfo().getPackage_name();
            // The icon is only for the download notification; if the fetch fails or gives no
            // bitmap, the download still starts with a null icon.
            BnVideoModel.downloadPic(app_icon, new OnDownloadPicCallback() {
                @Override
                public void result(int code, Bitmap bitmap) {
                    if(code==Constant.CODE_SUCCESS&&bitmap!=null){
                        downloadApk(jump_url,name,bitmap,packName);
                    }else {
                        downloadApk(jump_url,name,null,packName);
                    }
                }
            });
        }else if("2".equals(jump_type)){    // 网页
            showWebView(jump_url);
        }else if("4".equals(jump_type)){ // 调起三方
            // 不做处理，会先调用点击接口
        }
        else { // 参数不对
            StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC, UIManager.getText(BnR.string.bn_tips_click_error_no_type), bnAdEntity.getUploadParams());
            onShowAdCallBack.result(Constant.AD_ERROR,UIManager.getText(BnR.string.bn_tips_click_error_no_type),bnAdEntity);
            return;
        }
        // Reached for types "1", "2" and "4"; AD_CLICK is reported without checking whether the
        // icon fetch, the download or the web dialog succeeded.
        StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "click", null);
        onShowAdCallBack.result(Constant.AD_CLICK,UIManager.getText(BnR.string.bn_tips_click_success),bnAdEntity);
    }

    /**
     * intent web webdialog
     * @param url 网页地址
     */
    private void showWebView(String url) {
        showLog("start intent web");
        try {
            BnFullscreenWebDialog bnFullscreenWebDialog = BnFullscreenWebDialog.newInstance();
            bnFullscreenWebDialog.setData(url);
            bnFullscreenWebDialog.setIsHideBar(1);
            // The dialog needs an Activity's FragmentManager; any other context gets a toast
            // instead, and exceptions are only logged, so showFloatAd still reports the click.
            Context sadcontext = BnSmallManager.getInstance().getSadContext();
            if (sadcontext instanceof Activity) {
                bnFullscreenWebDialog.show(((Activity)sadcontext).getFragmentManager(), "fullscreen_web_dialog");
            } else {
                ToastUtils.show(UIManager.getText(BnR.string.bn_tips_intent_page_error));
            }
        }catch (Exception e){
            showLog("intent web error "+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 下载apk
     */
    private void downloadApk(String jump_url,String name,Bitmap bitmap,String packName){
        showLog("start download apk");
        // Only start (a toast), complete, fail and loadfail act; the other callbacks are left
        // empty.
        BnDownloadHelper.OnDownloadListener onDownloadListener = new BnDownloadHelper.OnDownloadListener() {
            @Override
            public void start(long fileSize) {
                // 显示开始下载
                ToastUtils.show(UIManager.getText(BnR.string.bn_tips_start_download));
            }

            @Override
            public void loading(int progress) {

            }

            @Override
            public void complete(String path) {
                // 下载完毕
                showLog("download apk complete");
            }

            @Override
            public void fail(int code, String msg) {
                // 下载失败
                showLog("download apk fail "+code+"  "+msg);
            }

            @Override
            public void close() {

            }

            @Override
            public void stop() {

            }

            @Override
            public void loadfail(String msg) {
                showLog("download apk loadfail "+msg);
            }

            @Override
            public void startAgain() {

            }

            @Override
            public void startInstall() {

            }

            @Override
            public void installError(String path) {

            }

            @Override
            public void openApp() {

            }
        };
        // The download uses the same context as the web dialog, with download type 0, a
        // notification showing the icon and app name, and the package name.
        BnDownloadHelper.Builder builder = new BnDownloadHelper.Builder(BnSmallManager.getInstance().getSadContext());
        builder.setDownloadType(0).setNotice(true,bitmap,name).setUrl(jump_url).setOnDownloadListener(onDownloadListener).setPackName(packName);
        // Files go into a "download" folder under the SD-card directory for FILENAME_AD_BNFLOAT.
        builder.setPath(FileUtils.getSDCardPath(Constant.FILENAME_AD_BNFLOAT)+"/download");
        builder.build().download();
    }
}
