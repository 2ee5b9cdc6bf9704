/*
 * Starts SDK initialization through MainModel, checks and stores the returned init data, and can
 * run an update prompt before telling the caller the result. Init control goes from initData
 * through the MainModel callback, then BnDataManager, then optionally BnSdkManager.update, whose
 * listener sends the final result. Ad loading and showing are passed straight to BnAdSDK.
 */
package com.jaltano.bnsmallsdk.ad.bnad;

import android.text.TextUtils;

import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.ad.BnAdSDK;
import com.jaltano.bnsmallsdk.ad.BnShowAdCallBack;
import com.jaltano.bnsmallsdk.ad.entity.BnAdEntity;
import com.jaltano.bnsmallsdk.small.BnDataManager;
import com.jaltano.bnsmallsdk.small.BnSdkManager;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.BnStatisticsController;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.small.MainModel;
import com.jaltano.bnsmallsdk.small.download.OnUpdateListener;
import com.jaltano.bnsmallsdk.small.entity.InitEntity;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

/**
 * 旧版sdk的入口
 */
@Deprecated
public class BnAdController extends BnStatisticsController {
    /**
     * 初始化接口
     */
    public void initData(final InitCallBack initCallBack){
        // With no callback there is nowhere to report, so init is never started.
        if(initCallBack==null) return;
        new MainModel().init(new MainModel.InitCallBack() {
            @Override
            public void result(final int code, final String message, InitEntity initEntity) {
                BnSmallManager.getInstance().getContext();
                SmallLog.show("BnAdController","init data result "+code+" "+message);
                // judgeInitData may replace the entity; a null result is reported as CODE_ERROR
                // with the init-failure text instead of the server's own code and message.
                initEntity = BnDataManager.judgeInitData(initEntity);
                if(initEntity==null){
                    SmallLog.show("BnAdController","reultData is null");
                    initCallBack.result(Constant.CODE_ERROR,UIManager.getText(BnR.string.bn_tips_init_fail_data_error));
                    return;
                }
                // Saved before the update check, so the data is stored even when the update branch
                // below returns early.
                BnDataManager.saveInitData(initEntity);
                try {
                    if(initEntity!=null&&initEntity.getUpdate()!=null){
                        InitEntity.Update updateEntity = initEntity.getUpdate();
                        // Only state "1" starts the update flow; the result is then held back
                        // until the update listener fires, and the return stops a second report
                        // from the line at the end.
                        if("1".equals(updateEntity.getState())){
                            String update_type = updateEntity.getUpdate_type();
                            String msg = updateEntity.getMsg();
                            String link = updateEntity.getLink();
                            BnSdkManager.update(update_type, msg, link, new OnUpdateListener() {
                                @Override
                                public void result(){
                                    initCallBack.result(code,message);
                                }
                            });
                            return;
                        }
                    }
                } catch (Exception e){
                    // An exception while reading update fields or calling update is logged, and
                    // control falls through to the normal result below, so the caller still gets
                    // the server's code.
                    SmallLog.show("BnAdController","show update dialog error, "+e.getMessage());
                    e.printStackTrace();
                }
                initCallBack.result(code,message);
            }
        });
    }
    /**
     * 加载广告信息
     */
    public void loadingAd(BnAdEntity adData, BnShowAdCallBack callBack ){
        // Same getAdData call as the fallback in showAd, differing only in the first argument (0
        // here, 1 there).
        BnAdSDK.getInstance().getAdData(0, adData, callBack);
    }
    /**
     * 获取广告并展示广告
     */
    public void showAd(BnAdEntity adData,BnShowAdCallBack callBack){
        // 传入了loading_id就展示缓存的广告，否则获取并展示广告
        if(adData.getParams()!=null && adData.getParams().containsKey("loading_id") && !TextUtils.isEmpty((String) adData.getParams().get("loading_id"))){
            // Taken only when params holds a non-empty string under "loading_id"; a non-String
            // value there fails the cast with ClassCastException, and adData itself must be
            // non-null.
            BnAdSDK.getInstance().showAdFromCache(adData, callBack);
        }else {
            BnAdSDK.getInstance().getAdData(1, adData, callBack);
        }
    }
    /**
     * Receives either the server's code and message or CODE_ERROR with a localized failure text.
     */
    public interface InitCallBack {
        void result(int code, String msg);
    }

}
