package com.jaltano.bnsmallsdk.buy.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.buy.entity.PayOrderInfo;
import com.jaltano.bnsmallsdk.buy.entity.ProductInfo;
import com.jaltano.bnsmallsdk.buy.iapi.BuyInterface;
import com.jaltano.bnsmallsdk.buy.iapi.BuyResultInterface;
import com.jaltano.bnsmallsdk.buy.iapi.ProductCallBack;
import com.jaltano.bnsmallsdk.buy.model.BuyModel;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.small.ICallBack;
import com.jaltano.bnsmallsdk.small.MainModel;
import com.jaltano.bnsmallsdk.small.entity.OrderEntity;
import com.jaltano.bnsmallsdk.utils.SdkUtils;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs purchases and product queries. buy checks uid, appId and channel, then required order
 * fields, and request asks the server for an order and hands its number, Google product id and
 * notify URL to GooglePlayManager. getInAppCurrency loads the server product list, queries Google
 * Play for in-app products and then subscriptions, and falls back to the server's default list and
 * currency when the in-app query fails. querySubProductInfo fetches subscription records, stores
 * them on ProductInfo and keeps only the requested ids. Failures go back as CODE_ERROR with a JSON
 * message or as code 1005.
 */
public class BuyManager implements BuyInterface.BuyApiInterface {

    /**
     * Eagerly created singleton. The activity, order and callback fields are overwritten on each
     * buy call; request() keeps the ones it was started with, so each reply answers its own buy.
     */
    public static final BuyManager instance = new BuyManager();

    /**
     * Set by buy() and read by request(); request() copies them before sending, so a later buy()
     * does not redirect an earlier reply.
     */
    private Activity mActivity;
    private PayOrderInfo orderInfo;
    private ICallBack callback;
    private BuyResultInterface buyResultInterface;
    private final String TAG = "BuyManager";
    private boolean isTest = false;
    /**
     * Written by each successful order reply and read right after; they are shared fields, so
     * concurrent replies overwrite one another's values.
     */
    private String bnOrder;
    private String bnProductID;
    private String bnNotifyUrl;
    public static BuyManager getInstance() {
        return instance;
    }

    public void setBuyResultInterface(BuyResultInterface buyResultInterface){
        this.buyResultInterface = buyResultInterface;
    }

    /**
     * 拉起支付
     * @param activity activity
     * @param payOrderInfo PayOrderInfo
     * @param callBack ICallBack
     */
    public void buy(Activity activity, PayOrderInfo payOrderInfo, ICallBack callBack) {
        // Stored before validation so that request(), which takes no arguments, can read them.
        mActivity = activity;
        orderInfo = payOrderInfo;
        callback = callBack;

        SmallLog.showText(TAG,"Buy Start");


        // The checks run in order uid, appId, channel; the first empty one is reported and the
        // others are not checked.
        if (TextUtils.isEmpty(BnSmallManager.getInstance().getUid())){
            SmallLog.show(TAG,"uid is null");
            callback.result(Constant.CODE_ERROR, SdkUtils.jsonMsg(UIManager.getText(BnR.string.bn_tips_cannot_get_uid)));
            return;
        } else if (TextUtils.isEmpty(BnSmallManager.getInstance().getAppId())) {
            SmallLog.show(TAG,"appId is null");
            callback.result(Constant.CODE_ERROR, SdkUtils.jsonMsg(UIManager.getText(BnR.string.bn_tips_cannot_get_appid)));
            return;
        }else if (TextUtils.isEmpty(BnSmallManager.getInstance().getJunhaiChannel())){
            SmallLog.show(TAG,"JH Channel is null");
            callback.result(Constant.CODE_ERROR, SdkUtils.jsonMsg(UIManager.getText(BnR.string.bn_tips_cannot_get_channel)));
            return;
        }

        // 检查必传参数
        String missingKey = BuyModel.getInstance().checkBuyParams(orderInfo);
        // An empty missingKey is read as all required fields present; otherwise its name is
        // appended to the error text.
        if(!TextUtils.isEmpty(missingKey)){
            SmallLog.showText(TAG,"Missing Parameters , Key : "+missingKey);
            callback.result(Constant.CODE_ERROR, SdkUtils.jsonMsg(UIManager.getText(BnR.string.bn_os_missing_parameter) + " : " + missingKey));
            return;
        }else{
            request();
        }
    }
    /**
     * Uses whatever activity, order and callback the last buy() stored and runs none of buy()'s
     * checks, so calling it directly needs those fields set.
     */
    public void request(){
        final Activity mActivity = this.mActivity;
        final PayOrderInfo orderInfo = this.orderInfo;
        final ICallBack callback = this.callback;
        // Status 1 means an order was created; 2 and any other value are both reported as
        // CODE_ERROR with the server's message.
        new MainModel().requestOrderInfo("100", orderInfo, new MainModel.RequestOrderCallBack() {
            @Override
            public void result(int status, String msg, OrderEntity entity) {
                try {
                    // Replaces an empty server message with generic server-error text, so the
                    // error callbacks below never send an empty message.
                    if (TextUtils.isEmpty(msg))msg = UIManager.getText(BnR.string.bn_os_server_exception);
                    if(status==1){
                        // A null entity with status 1 throws here and is reported through the
                        // catch below as a data parsing error.
                        bnOrder = entity.getOrder_sn();
                        bnProductID = entity.getGoogle_commodity_id();
                        bnNotifyUrl = entity.getNotify_url();

                        // With no Google id from the server, the CP product id is mapped through
                        // the catalogue; if nothing matches, the CP id itself is used. Example: CP
                        // id "coin_1" with entry cp_pid "coin_1", ga_pid "g_coin_1" gives
                        // "g_coin_1".
                        if (TextUtils.isEmpty(bnProductID)){
                            SmallLog.showText(TAG,"Server GoogleProductID is Empty");
                            bnProductID = orderInfo.getProductID();
                            List<ProductInfo.list> productList = ProductInfo.getInstance().getList();
                            // The first match is taken; a list not loaded yet is no match.
                            for (int i = 0; productList != null && i < productList.size(); i++) {
                                if (bnProductID.equals(productList.get(i).getCp_pid())) {
                                    bnProductID = productList.get(i).getGa_pid();
                                    break;
                                }
                            }
                        }


                        // Only the order number and notify URL are required; the product id is
                        // passed on even if it is still empty.
                        if (TextUtils.isEmpty(bnOrder) || TextUtils.isEmpty(bnNotifyUrl)){
                            SmallLog.showText(TAG,"Request Order Fail , Server Order or NotifyUrl is Empty");
                            callback.result(Constant.CODE_ERROR, SdkUtils.jsonMsg(UIManager.getText(BnR.string.bn_os_missing_parameter)));
                            return;
                        }
                        //请求成功 调googlePlay支付
                        GooglePlayManager.getInstance().buy(mActivity,bnOrder, bnProductID, bnNotifyUrl, callback);

                    }else if (status==2) {
                        SmallLog.showText(TAG,"Request Order Fail , Server Error , ret == 2");
                        //2错误信息
                        callback.result(Constant.CODE_ERROR, SdkUtils.jsonMsg(msg));
                    } else{
                        SmallLog.showText(TAG,"Request Order Fail , Server Error");
                        callback.result(Constant.CODE_ERROR, SdkUtils.jsonMsg(msg));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SmallLog.showText(TAG,"Request Order Fail , Data Analysis Error");
                    callback.result(Constant.CODE_ERROR,SdkUtils.jsonMsg(UIManager.getText(BnR.string.bn_os_data_parsing_error)));
                }
            }
        });
    }
    /**
     * 查询普通商品(inapp)，再追加订阅商品(subs)；Google Play查询失败时使用服务端默认列表
     * @param productCallBack ProductCallBack
     */
    public void getInAppCurrency(final ProductCallBack productCallBack) {
        new MainModel().getProductList(new MainModel.ProductListCallBack() {
            @Override
            public void result(int status, String msg, ProductInfo productInfo) {
                try {
                    if (status == 1) {
                        // Reads the shared ProductInfo instance rather than the productInfo
                        // argument of this callback.
                        List<ProductInfo.list> list = ProductInfo.getInstance().getList();
                        if (list == null){
                            list = new ArrayList<>();
                        }

                        final List<String> gaList = new ArrayList<>();
                        final List<String> cpList = new ArrayList<>();

                        // The two lists stay index-aligned, so position i in gaList and cpList
                        // belongs to the same catalogue entry.
                        for (int i = 0; i < list.size(); i++) {
                            gaList.add(list.get(i).getGa_pid());
                            cpList.add(list.get(i).getCp_pid());
                        }
                        //查询普通商品
                        GooglePlayManager.getInstance().queryProduct("inapp",gaList,cpList, new ProductCallBack() {
                            @Override
                            public void onSuccess(final String currencySymbol, final String currencyCode, final JSONArray productArray) {
                                SmallLog.showText("Google Play","queryProduct Success , Type : inApp(普通)");

                                String currencyMark;
                                // The symbol is preferred and the code is the fallback; symbol ""
                                // with code "USD" gives "USD".
                                if (TextUtils.isEmpty(currencySymbol)){
                                    currencyMark = currencyCode;
                                }else{
                                    currencyMark = currencySymbol;
                                }
                                //获取订阅商品
                                getSubsCurrency(currencyMark,currencyCode, productArray, productCallBack);
                            }
                            @Override
                            public void onFail(int code, String msg) {
                                SmallLog.showText("Google Play","queryProduct Fail , Type : inApp(普通) , Msg : "+msg);
                                // Fallback path: builds cp_pid, ga_pid and price objects from the
                                // server's default list and skips the subscription query.
                                List<ProductInfo.list> defaultList = ProductInfo.getInstance().getmDefault().getList();

                                if (null!=defaultList && defaultList.size() > 0){
                                    JSONArray array = new JSONArray();
                                    try {
                                        for (int i = 0; i < defaultList.size(); i++) {
                                            JSONObject jsonObject = new JSONObject();
                                            jsonObject.put("cp_pid", defaultList.get(i).getCp_pid());
                                            jsonObject.put("ga_pid", defaultList.get(i).getGa_pid());
                                            jsonObject.put("price", defaultList.get(i).getPrice());
                                            array.put(jsonObject);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        SmallLog.showText("Google Play","Request Fail , Data Analysis Error");
                                        // Reached if JSONObject.put throws while building the
                                        // fallback array; no partial array is sent.
                                        productCallBack.onFail(1005, UIManager.getText(BnR.string.bn_os_data_parsing_error));
                                        return;
                                    }

                                    String currencyCode = ProductInfo.getInstance().getmDefault().getCurrency();
                                    String currencySymbol = ProductInfo.getInstance().getmDefault().getSymbol();

                                    String currencyMark ;

                                    if (TextUtils.isEmpty(currencySymbol)){
                                        currencyMark = currencyCode;
                                    }else{
                                        currencyMark = currencySymbol;
                                    }
                                    //使用默认货币类型和商品列表
                                    productCallBack.onSuccess(currencyMark, currencyCode, array);
                                }else{
                                    SmallLog.showText("Google Play","getCurrency Request Fail , Default Data is Null");
                                    // With no default list, the in-app failure is reported as code
                                    // 1005.
                                    productCallBack.onFail(1005 , UIManager.getText(BnR.string.bn_os_data_parsing_error));
                                }

                            }
                        });
                    }else{
                        // Any server status other than 1 stops here without querying Google Play.
                        SmallLog.showText(TAG,"getCurrency Request Fail , Server Error");
                        productCallBack.onFail(1005, UIManager.getText(BnR.string.bn_os_server_exception));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SmallLog.showText(TAG,"Request Fail , Data Analysis Error");
                    productCallBack.onFail(1005, UIManager.getText(BnR.string.bn_os_data_parsing_error));
                }
            }
        });
    }

    /**
     * @param subCurrencyType 默认货币类型
     * @param subCurrencyCode 默认货币代码，没有返回货币类型，如果返回货币类型使用货币类型
     * @param productArray 普通商品列表
     * @param productCallBack 获取订阅商品列表
     */
    public void getSubsCurrency(final String subCurrencyType, final String subCurrencyCode,  final JSONArray productArray, final ProductCallBack productCallBack){
        // Queries the same id lists as the in-app query, this time as subscriptions; unlike
        // getInAppCurrency, a null list is not replaced here.
        List<ProductInfo.list> list = ProductInfo.getInstance().getList();
        final List<String> gaList = new ArrayList<>();
        final List<String> cpList = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            gaList.add(list.get(i).getGa_pid());
            cpList.add(list.get(i).getCp_pid());
        }
        // With an empty catalogue no query is made and the in-app result is passed on unchanged.
        if (gaList.size() > 0) {
            //查询订阅商品
            GooglePlayManager.getInstance().queryProduct("subs",gaList,cpList, new ProductCallBack() {
                @Override
                public void onSuccess(String currencySymbol, String currencyCode, JSONArray array) {
                    SmallLog.showText("Google Play","queryProduct Success , Type : subs(订阅)");
                    // Appends subscription items to the caller's productArray in place, after the
                    // in-app items.
                    if (null!=array && array.length() > 0){
                        for (int i = 0; i < array.length(); i++) {
                            productArray.put(array.opt(i));
                        }}
                    // Reports the currency from the in-app query, not the one returned here.
                    productCallBack.onSuccess(subCurrencyType, subCurrencyCode, productArray);
                }
                @Override
                public void onFail(int code, String msg) {
                    SmallLog.showText("Google Play","queryProduct Fail , Type : subs(订阅) , Msg : "+msg);
                    // A failed subscription query still ends in onSuccess with the in-app items
                    // only.
                    productCallBack.onSuccess(subCurrencyType, subCurrencyCode, productArray);
                }
            });
        }else{
            productCallBack.onSuccess(subCurrencyType, subCurrencyCode, productArray);
        }
    }

    public void uploadBuyInfo(String entity, String signValue) {

    }

    /**
     * cp获取订阅商品状态
     * @param ga_pid ga_pid
     * @param iCallBack ICallBack
     */
    public void querySubProductInfo(final List<String> ga_pid, final ICallBack iCallBack) {
        new MainModel().getUserRecordInfo(new MainModel.GetUserRecordInfoCallBack() {
            @Override
            public void result(int status, String msg, JSONObject jsonObject) {
                // Starts with the success message, which the failure branch overwrites with the
                // server's message.
                JSONObject resultJson = new JSONObject();
                try {
                    resultJson.put("msg", UIManager.getText(BnR.string.bn_tips_get_data_success));
                    if (status==1) {
                        // The same object is stored and then filtered, so removing keys below also
                        // removes them from the stored subscription info.
                        ProductInfo.getInstance().setSubProductInfo(jsonObject);
                        Iterator<String> iterator = jsonObject.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next().toString();
                            // A null or empty ga_pid list skips filtering and returns every
                            // record. Example: records {a, b} with ga_pid [a] return only {a}.
                            if (!TextUtils.isEmpty(key) && jsonObject.has(key) && ga_pid != null && ga_pid.size() >0) {
                                if(!ga_pid.contains(key)){
                                    // 通过迭代器删除，避免遍历中修改导致异常
                                    iterator.remove();
                                }
                            }
                        }
                        resultJson.put("sub_info",jsonObject);
                        iCallBack.result(Constant.CODE_SUCCESS, resultJson);
                    }else{
                        resultJson.put("msg",msg);
                        iCallBack.result(Constant.CODE_ERROR, resultJson);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure the callback gets resultJson as it was built up to the point of
                    // the exception.
                    iCallBack.result(Constant.CODE_ERROR, resultJson);
                }
            }
        });
    }

    @Override
    public void sendCpData(String cpData) {
        //扩展接口
    }
}
