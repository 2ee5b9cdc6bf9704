package com.jaltano.bnsmallsdk.ad.bnad;

import com.jaltano.bnsmallsdk.base.BaseSdk;
import com.jaltano.bnsmallsdk.small.ICallBack;

import java.util.HashMap;

/**
 * 广告sdk具体实现接口
 */
@Deprecated
public interface BnAdSdk extends BaseSdk{
    /**
     * 加载广告信息
     */
    public void loadingAd(String params,HashMap<String,Object> extParams,ICallBack callBack);

    /**
     * 获取广告并展示广告
     */
    public void showAd(String params,HashMap<String,Object> extParams,ICallBack callBack);

}
