/*
 * Sends each light-game server request as a signed GET and hands the answer to a per-endpoint
 * callback interface declared at the end. Every method follows the same path: take the base
 * parameters from BaseModel, add its own fields, sign the finished map, then issue the request
 * with the same builder settings. A server answer passes its code through, usually with the parsed
 * body. A transport failure calls BaseModel's onError, then answers with a fixed failure code and
 * getHttpErrorMsg's text. Only getProductList touches shared state, the ProductInfo singleton; the
 * other calls are independent and need no order.
 */
package com.jaltano.bnsmallsdk.small;

import android.text.TextUtils;

import com.jaltano.basecompose.network.BnHttpCallBack;
import com.jaltano.bnsmallsdk.base.BaseModel;
import com.jaltano.bnsmallsdk.buy.entity.PayOrderInfo;
import com.jaltano.bnsmallsdk.buy.entity.ProductInfo;
import com.jaltano.bnsmallsdk.small.entity.AdObtainEntity;
import com.jaltano.bnsmallsdk.small.entity.InitEntity;
import com.jaltano.bnsmallsdk.small.entity.OrderEntity;
import com.jaltano.bnsmallsdk.small.entity.ServiceTimeEntity;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Requests to the light-game API. Every request carries the signed device parameters; the
 * callbacks run on the main looper.
 */
public class MainModel extends BaseModel {

    private static final String TAG = "MainModel";

    /** Code 0 with a null entity when the server fails, so the caller falls back to its cache. */
    public void init(final InitCallBack callBack) {
        SmallLog.show(TAG, "request init");
        HashMap<String, Object> map = getBaseParams();
        // getSign reads the map as it stands, so it must be the last put; any field added after
        // this line would be sent but left out of the signature's input. Every method here keeps
        // that order.
        map.put(Constant.SIGN, getSign(map));
        getBnHttpBuilder().setRequestTime(2, true)
                .setTime(10L).build().doGet(Constant.URL_INIT, map, new BnHttpCallBack<InitEntity>() {
            @Override
            public void onSuccess(InitEntity json, int code, String msg) {
                // A non-success server code still reaches the caller with its msg, but the entity
                // is dropped, so an InitEntity only arrives next to CODE_SUCCESS.
                callBack.result(code, msg, code == Constant.CODE_SUCCESS ? json : null);
            }

            @Override
            public void onError(InitEntity json, int code, String msg) {
                super.onError(json, code, msg);
                // Every transport failure collapses to CODE_ERROR; the HTTP code itself survives
                // only as input to getHttpErrorMsg's message.
                callBack.result(Constant.CODE_ERROR, BaseModel.getHttpErrorMsg(code, msg), null);
            }
        });
    }

    /** The user's subscriptions, keyed by Google product id. */
    public void getUserRecordInfo(final GetUserRecordInfoCallBack callBack) {
        SmallLog.show(TAG, "request user record");
        HashMap<String, Object> map = getBaseParams();
        map.put(Constant.SIGN, getSign(map));
        getBnHttpBuilder().setRequestTime(2, true)
                .setTime(10L).build().doGet(Constant.URL_USER_RECORD, map, new BnHttpCallBack<String>() {
            @Override
            public void onSuccess(String json, int code, String msg) {
                JSONObject record = null;
                try {
                    // Only a success body is parsed: an empty one becomes {}, so a user with no
                    // subscriptions gets an empty object rather than null; any other code leaves
                    // record null.
                    record = code == Constant.CODE_SUCCESS ? new JSONObject(TextUtils.isEmpty(json) ? "{}" : json) : null;
                } catch (Exception e) {
                    SmallLog.show(TAG, "user record is no json " + json);
                    // Reassigning the code makes a success with a non-JSON body, e.g. "<html>",
                    // reach the caller as CODE_ERROR with null data.
                    code = Constant.CODE_ERROR;
                }
                callBack.result(code, msg, record);
            }

            @Override
            public void onError(String json, int code, String msg) {
                super.onError(json, code, msg);
                callBack.result(Constant.CODE_ERROR, BaseModel.getHttpErrorMsg(code, msg), null);
            }
        });
    }

    public void getServiceTime(final GetServiceCaallBack callBack) {
        SmallLog.show(TAG, "request service time");
        HashMap<String, Object> map = getBaseParams();
        map.put(Constant.SIGN, getSign(map));
        getBnHttpBuilder().setRequestTime(2, true)
                .setTime(10L).build().doGet(Constant.URL_GET_SERVICETIME, map, new BnHttpCallBack<ServiceTimeEntity>() {
            @Override
            public void onSuccess(ServiceTimeEntity json, int code, String msg) {
                // Unlike init, the entity is handed on whatever the server code, so callers must
                // check code before reading service_time.
                callBack.result(code, msg, json);
            }

            @Override
            public void onError(ServiceTimeEntity json, int code, String msg) {
                super.onError(json, code, msg);
                callBack.result(Constant.CODE_ERROR, BaseModel.getHttpErrorMsg(code, msg), null);
            }
        });
    }

    /** An HTTP failure answers -1, which the ad statistics count as a network error. */
    public void showAd(String adposId, final ShowAdCallBack callBack) {
        SmallLog.show(TAG, "request ad " + adposId);
        HashMap<String, Object> map = getBaseParams();
        map.put(Constant.ADPOS_ID, adposId);
        // adposId goes in before the sign, so the position is part of the signature's input like
        // the base fields.
        map.put(Constant.SIGN, getSign(map));
        getBnHttpBuilder().setRequestTime(2, true)
                .setTime(10L).build().doGet(Constant.URL_AD, map, new BnHttpCallBack<AdObtainEntity>() {
            @Override
            public void onSuccess(AdObtainEntity json, int code, String msg) {
                callBack.result(code, msg, json);
            }

            @Override
            public void onError(AdObtainEntity json, int code, String msg) {
                super.onError(json, code, msg);
                callBack.result(-1, BaseModel.getHttpErrorMsg(code, msg), null);
            }
        });
    }

    /** payType names the payment channel (100 Google Play); an HTTP failure answers 2. */
    public void requestOrderInfo(String payType, PayOrderInfo orderInfo, final RequestOrderCallBack callBack) {
        // orderInfo must not be null: its getters are read for the log and the map before any
        // request is sent.
        SmallLog.show(TAG, "request order " + orderInfo.getCpOrderID());
        HashMap<String, Object> map = getBaseParams();
        map.put(Constant.PAY_TYPE, payType);
        map.put(Constant.CP_ORDER_ID, orderInfo.getCpOrderID());
        map.put(Constant.AMOUNT, orderInfo.getAmount());
        map.put("currency", orderInfo.getCurrency());
        map.put(Constant.PRODUCT_ID, orderInfo.getProductID());
        map.put(Constant.PRODUCT_NAME, orderInfo.getProductName());
        map.put(Constant.SIGN, getSign(map));
        getBnHttpBuilder().setRequestTime(2, true)
                .setTime(10L).build().doGet(Constant.URL_ORDER, map, new BnHttpCallBack<OrderEntity>() {
            @Override
            public void onSuccess(OrderEntity json, int code, String msg) {
                callBack.result(code, msg, json);
            }

            @Override
            public void onError(OrderEntity json, int code, String msg) {
                super.onError(json, code, msg);
                callBack.result(2, BaseModel.getHttpErrorMsg(code, msg), null);
            }
        });
    }

    /** A good answer replaces the shared ProductInfo, which the buyer reads afterwards. */
    public void getProductList(final ProductListCallBack callBack) {
        SmallLog.show(TAG, "request product list");
        HashMap<String, Object> map = getBaseParams();
        map.put(Constant.SIGN, getSign(map));
        getBnHttpBuilder().setRequestTime(2, true)
                .setTime(10L).build().doGet(Constant.URL_PRODUCT_LIST, map, new BnHttpCallBack<ProductInfo>() {
            @Override
            public void onSuccess(ProductInfo json, int code, String msg) {
                // Only a success with a non-null body replaces the singleton, so a failed refresh
                // leaves the previous list in place; the update runs before the callback, so the
                // caller already sees the new list.
                if (code == Constant.CODE_SUCCESS && json != null) {
                    ProductInfo.getInstance().setProductInfo(json);
                }
                callBack.result(code, msg, json);
            }

            @Override
            public void onError(ProductInfo json, int code, String msg) {
                super.onError(json, code, msg);
                callBack.result(Constant.CODE_ERROR, BaseModel.getHttpErrorMsg(code, msg), null);
            }
        });
    }

    /** Tells the order's notify url that Google Play was paid, so the server delivers it. */
    public void sendNotifyUrl(String notifyUrl, String googleToken, String skuId, String orderID, final SendNotifyCallBack callBack) {
        // notifyUrl is the request URL itself rather than a Constant path, for example the
        // notify_url an OrderEntity carries; the token, sku and order id are signed together with
        // the base fields.
        SmallLog.show(TAG, "request notify " + orderID);
        HashMap<String, Object> map = getBaseParams();
        map.put(Constant.N_TOKEN, googleToken);
        map.put(Constant.N_PRODUCT_ID, skuId);
        map.put(Constant.N_ORDER_ID, orderID);
        map.put(Constant.SIGN, getSign(map));
        getBnHttpBuilder().setRequestTime(2, true)
                .setTime(10L).build().doGet(notifyUrl, map, new BnHttpCallBack<String>() {
            @Override
            public void onSuccess(String json, int code, String msg) {
                // Any response body is discarded; only the server code and msg tell the caller
                // whether delivery was accepted.
                callBack.result(code, msg);
            }

            @Override
            public void onError(String json, int code, String msg) {
                super.onError(json, code, msg);
                callBack.result(Constant.CODE_ERROR, BaseModel.getHttpErrorMsg(code, msg));
            }
        });
    }

    /** date-persistence with content saves it; without, it reads the saved copy back. */
    public void saveDataToService(String data, final SaveCallBack callBack) {
        SmallLog.show(TAG, "request save data");
        HashMap<String, Object> map = getBaseParams();
        map.put(Constant.CONTENT, data);
        map.put(Constant.SIGN, getSign(map));
        getBnHttpBuilder().setRequestTime(2, true)
                .setTime(10L).build().doGet(Constant.URL_SAVE_SERIALIZE, map, new BnHttpCallBack<String>() {
            @Override
            public void onSuccess(String json, int code, String msg) {
                // As in sendNotifyUrl, the body is dropped and only code and msg go on.
                callBack.result(code, msg);
            }

            @Override
            public void onError(String json, int code, String msg) {
                super.onError(json, code, msg);
                callBack.result(Constant.CODE_ERROR, BaseModel.getHttpErrorMsg(code, msg));
            }
        });
    }

    public void getDataFromService(final PutCallBack callBack) {
        SmallLog.show(TAG, "request saved data");
        HashMap<String, Object> map = getBaseParams();
        map.put(Constant.SIGN, getSign(map));
        getBnHttpBuilder().setRequestTime(2, true)
                .setTime(10L).build().doGet(Constant.URL_GET_SERIALIZE, map, new BnHttpCallBack<String>() {
            @Override
            public void onSuccess(String json, int code, String msg) {
                // The body is handed on raw and unparsed for any server code, so reading both the
                // code and the saved text is left to the caller.
                callBack.result(code, msg, json);
            }

            @Override
            public void onError(String json, int code, String msg) {
                super.onError(json, code, msg);
                callBack.result(Constant.CODE_ERROR, BaseModel.getHttpErrorMsg(code, msg), null);
            }
        });
    }

    /**
     * entity is non-null only when code is CODE_SUCCESS and the server sent a body.
     */
    public interface InitCallBack {
        void result(int code, String msg, InitEntity entity);
    }

    /**
     * data is null on any failure and {} for an empty successful body.
     */
    public interface GetUserRecordInfoCallBack {
        void result(int code, String msg, JSONObject data);
    }

    public interface GetServiceCaallBack {
        void result(int code, String msg, ServiceTimeEntity data);
    }

    /**
     * code is the server's own when it answered, and -1 when the request failed in transport.
     */
    public interface ShowAdCallBack {
        void result(int code, String msg, AdObtainEntity adObtainEntity);
    }

    /** status 1 ok, 2 the server could not be reached. */
    public interface RequestOrderCallBack {
        void result(int status, String msg, OrderEntity entity);
    }

    /**
     * productInfo is the parsed body as received; the shared singleton is only written for a
     * success.
     */
    public interface ProductListCallBack {
        void result(int status, String msg, ProductInfo productInfo);
    }

    /**
     * Only code and msg: the request's body is never passed on.
     */
    public interface SendNotifyCallBack {
        void result(int code, String msg);
    }

    public interface SaveCallBack {
        void result(int code, String msg);
    }

    /**
     * data is the raw response text, null after a transport failure.
     */
    public interface PutCallBack {
        void result(int code, String msg, String data);
    }
}
