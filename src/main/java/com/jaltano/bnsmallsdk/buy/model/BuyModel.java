/*
 * Validates client order parameters and keeps a local record of Google Play orders through a
 * single shared instance. init builds the GooglePersonService, which wraps the SQLite order_info
 * table, and initialises GooglePlayManager. The save, update, delete and query methods then
 * forward to that service. They must run after init, because personService stays null until then.
 */
package com.jaltano.bnsmallsdk.buy.model;

import android.app.Activity;
import android.text.TextUtils;

import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.buy.entity.PayOrderInfo;
import com.jaltano.bnsmallsdk.buy.manager.GooglePlayManager;
import com.jaltano.bnsmallsdk.database.buy.GooglePersonService;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.util.List;
import java.util.Map;

public class BuyModel {

    public static final BuyModel instance = new BuyModel();

    public static BuyModel getInstance() {
        return instance;
    }

    public static String BUY_VIEW = "buyView";

    private GooglePersonService personService;
    public void init(Activity activity) {

        // Calling init again replaces the service with a new one built on the given activity.
        personService = new GooglePersonService(activity);

        GooglePlayManager.getInstance().init(activity); //Google

        new Thread(new Runnable() {
            @Override
            public void run() {

            }
        }).start();

    }

    /**
     * 验证客户端传递的数据
     */
    public String checkBuyParams(PayOrderInfo data) {

        // The fields are checked in a fixed order and the name of the first one that is null or
        // empty is returned; an empty string means all five are present. For example, cpOrderID
        // "A1" with amount "" returns "amount" even if currency is also empty.
        String param = "";

        if (TextUtils.isEmpty(data.getCpOrderID())) {
            param = "cpOrderID";
        } else if (TextUtils.isEmpty(data.getAmount())) {
            param = "amount";
        } else if (TextUtils.isEmpty(data.getCurrency())) {
            param = "currency";
        } else if (TextUtils.isEmpty(data.getProductID())) {
            param = "productID";
        } else if (TextUtils.isEmpty(data.getProductName())) {
            param = "productName";
        }

        return param;
    }



    //保存订单
    public void savaOrderInfo(int status, String bnorderid, String noticeurl, String skuid, String googleOrder, String googleToken, String packageName) {

        String userId = BnSmallManager.getInstance().getUid();

        // A new order always starts with a send count of 0. Its time comes from
        // TimeUtil.unixTime() and the user id is the uid currently held by BnSmallManager.
        personService.save(status, userId, bnorderid, noticeurl, 0, skuid, googleOrder, googleToken, packageName, TimeUtil.unixTime());

    }

    //更新信息
    public void upDateSendNumber(int number, String bnOrderID) {

        String num = number + "";
        SmallLog.showText("Google Play", "onSendNotifyUrl Fail" + " , upDateSendNumber : " + num + " , bnOrderID : " + bnOrderID);
        // The count is written as text into the number column of every row whose order_id matches
        // bnOrderID.
        personService.update(GooglePersonService.Key.NUMBER, num, GooglePersonService.Key.ORDER_ID, bnOrderID);
    }

    //删除订单
    public void delOrderInfo(String orderId) {
        personService.delete(orderId);
    }

    //删除订单
    public void delOrderToken(String token) {
        personService.deleteToken(token);
    }


    //查询本地订单
    public List<Map<String, Object>> checkOrderInfo(String key, String value) {
        // An empty key returns every stored row, newest first.
        return personService.checkInfo(GooglePersonService.ORDER_INFO, key, value);
    }
}
