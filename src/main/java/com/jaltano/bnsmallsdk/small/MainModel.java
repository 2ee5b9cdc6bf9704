package com.jaltano.bnsmallsdk.small;

import android.os.Build;
import android.text.TextUtils;

import com.jaltano.basecompose.network.BnHttpCallBack;
import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.base.BaseModel;
import com.jaltano.bnsmallsdk.buy.entity.PayOrderInfo;
import com.jaltano.bnsmallsdk.buy.entity.ProductInfo;
import com.jaltano.bnsmallsdk.small.entity.AdObtainEntity;
import com.jaltano.bnsmallsdk.small.entity.InitEntity;
import com.jaltano.bnsmallsdk.small.entity.OrderEntity;
import com.jaltano.bnsmallsdk.small.entity.ServiceTimeEntity;
import com.jaltano.bnsmallsdk.utils.BnMiitHelper;
import com.jaltano.bnsmallsdk.utils.DeviceInfoManager;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Requests to the light-game API. Every request carries the signed device parameters; the
 * callbacks run on the main looper.
 */
public class MainModel extends BaseModel {

    private static final String TAG = "MainModel";

    /** The parameters every request carries, as BnShareModel sends them; sign is added by get. */
    private HashMap<String, Object> getBaseParams() {
        HashMap<String, Object> map = new HashMap<>();
        map.put(Constant.UID, BnSmallManager.getInstance().getUid());
        map.put(Constant.APP_ID, BnSmallManager.getInstance().getAppId());
        map.put(Constant.DEVICE_ID, DeviceInfoManager.getInstance().getDeviceUUID());
        map.put(Constant.OS, DeviceInfoManager.getInstance().getOS());
        map.put(Constant.OSV, Build.VERSION.RELEASE);
        map.put(Constant.SKDV, BnSmallManager.getInstance().getSdkVersion());
        map.put(Constant.GV, BnSmallManager.getInstance().getGameVersion());
        map.put(Constant.DN, DeviceInfoManager.getInstance().getDeviceName());
        map.put(Constant.TIME, TimeUtil.unixTimeString());
        // sdk type 2 does not send the oaid
        if (BnSmallManager.getInstance().getSdkType() != 2) {
            map.put(Constant.OAID, BnMiitHelper.getInstance().getOaid());
        }
        return map;
    }

    /** What a request hands its caller: the server's code, msg and data, or on an HTTP failure its error code. */
    private interface Answer<T> {
        void result(int code, String msg, T data);
    }

    /**
     * Signs the map last, so every field above is covered, and sends it; data is parsed to type.
     * An HTTP failure answers errorCode with the HTTP error and null.
     */
    private <T> void get(String url, HashMap<String, Object> map, Class<T> type, final int errorCode, final Answer<T> answer) {
        map.put(Constant.SIGN, getSign(map));
        SmallLog.show(TAG, "request " + url);
        getBnHttpBuilder().setRequestTime(2, true).setTime(10L).build().doGet(url, map, new BnHttpCallBack<T>(type) {
            @Override
            public void onSuccess(T data, int code, String msg) {
                answer.result(code, msg, data);
            }

            @Override
            public void onError(T data, int code, String msg) {
                super.onError(data, code, msg);
                answer.result(errorCode, getHttpErrorMsg(code, msg), null);
            }
        });
    }

    /** Code 0 with a null entity when the server fails, so the caller falls back to its cache. */
    public void init(final InitCallBack callBack) {
        get(Constant.URL_INIT, getBaseParams(), InitEntity.class, 0,
                (code, msg, data) -> callBack.result(code, msg, code == 1 ? data : null));
    }

    /** The user's subscriptions, keyed by Google product id. */
    public void getUserRecordInfo(final GetUserRecordInfoCallBack callBack) {
        get(Constant.URL_USER_RECORD, getBaseParams(), String.class, 0, (code, msg, data) -> {
            JSONObject record = null;
            try {
                record = code == 1 ? new JSONObject(TextUtils.isEmpty(data) ? "{}" : data) : null;
            } catch (Exception e) {
                SmallLog.show(TAG, "user record is no json " + data);
                code = 0;
            }
            callBack.result(code, msg, record);
        });
    }

    public void getServiceTime(final GetServiceCaallBack callBack) {
        get(Constant.URL_GET_SERVICETIME, getBaseParams(), ServiceTimeEntity.class, 0, callBack::result);
    }

    /** An HTTP failure answers -1, which the ad statistics count as a network error. */
    public void showAd(String adposId, final ShowAdCallBack callBack) {
        HashMap<String, Object> map = getBaseParams();
        map.put(Constant.ADPOS_ID, adposId);
        get(Constant.URL_AD, map, AdObtainEntity.class, -1, callBack::result);
    }

    /** payType names the payment channel (100 Google Play); an HTTP failure answers 2. */
    public void requestOrderInfo(String payType, PayOrderInfo orderInfo, final RequestOrderCallBack callBack) {
        HashMap<String, Object> map = getBaseParams();
        map.put(Constant.PAY_TYPE, payType);
        map.put(Constant.CP_ORDER_ID, orderInfo.getCpOrderID());
        map.put(Constant.AMOUNT, orderInfo.getAmount());
        map.put("currency", orderInfo.getCurrency());
        map.put(Constant.PRODUCT_ID, orderInfo.getProductID());
        map.put(Constant.PRODUCT_NAME, orderInfo.getProductName());
        get(Constant.URL_ORDER, map, OrderEntity.class, 2, callBack::result);
    }

    /** A good answer replaces the shared ProductInfo, which the buyer reads afterwards. */
    public void getProductList(final ProductListCallBack callBack) {
        get(Constant.URL_PRODUCT_LIST, getBaseParams(), ProductInfo.class, 0, (code, msg, data) -> {
            if (code == 1 && data != null) {
                ProductInfo.getInstance().setProductInfo(data);
            }
            callBack.result(code, msg, data);
        });
    }

    /** Tells the order's notify url that Google Play was paid, so the server delivers it. */
    public void sendNotifyUrl(String notifyUrl, String googleToken, String skuId, String orderID, final SendNotifyCallBack callBack) {
        HashMap<String, Object> map = getBaseParams();
        map.put(Constant.N_TOKEN, googleToken);
        map.put(Constant.N_PRODUCT_ID, skuId);
        map.put(Constant.N_ORDER_ID, orderID);
        get(notifyUrl, map, String.class, 0, (code, msg, data) -> callBack.result(code, msg));
    }

    /** date-persistence with content saves it; without, it reads the saved copy back. */
    public void saveDataTosService(String data, final SaveCallBack callBack) {
        HashMap<String, Object> map = getBaseParams();
        map.put(Constant.CONTENT, data);
        get(Constant.URL_SAVE_SERIALIZE, map, String.class, 0, (code, msg, saved) -> callBack.result(code, msg));
    }

    public void getDataFromService(final PutCallBack callBack) {
        get(Constant.URL_GET_SERIALIZE, getBaseParams(), String.class, 0, callBack::result);
    }

    public interface InitCallBack {
        void result(int code, String msg, InitEntity entity);
    }

    public interface GetUserRecordInfoCallBack {
        void result(int code, String msg, JSONObject data);
    }

    public interface GetServiceCaallBack {
        void result(int code, String msg, ServiceTimeEntity data);
    }

    public interface ShowAdCallBack {
        void result(int code, String msg, AdObtainEntity adObtainEntity);
    }

    /** status 1 ok, 2 the server could not be reached. */
    public interface RequestOrderCallBack {
        void result(int status, String msg, OrderEntity entity);
    }

    public interface ProductListCallBack {
        void result(int status, String msg, ProductInfo productInfo);
    }

    public interface SendNotifyCallBack {
        void result(int code, String extr);
    }

    public interface SaveCallBack {
        void result(int code, String msg);
    }

    public interface PutCallBack {
        void result(int code, String msg, String data);
    }
}
