package com.jaltano.bnsmallsdk.buy.iapi;

import org.json.JSONArray;

/**
 * 商品列表回调。productArray 的每一项为 {"cp_pid", "ga_pid", "price"}。
 */
public interface ProductCallBack {
    void onSuccess(String currencySymbol, String currencyCode, JSONArray productArray);

    /**
     * @param code 失败码，SDK 使用 1005
     */
    void onFail(int code, String msg);
}
