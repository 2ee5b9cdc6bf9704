/*
 * Wraps the Play Billing client as a process-wide singleton. It connects in init, looks up product
 * prices, starts purchases, reports each paid purchase to a server notify URL and consumes it
 * afterward. init must run first, because its asynchronous connection callback sets isInit, and
 * buy, queryProduct and the purchase queries check that flag before using mBillingClient.
 * queryProduct fills mSkuDetailsMap, which buy later reads to build the billing flow. buy stores
 * orderID, notifyUrl and the caller's callback in fields that onPurchasesUpdated reads when the
 * store answers. Each purchase is saved through BuyModel before onSendNotifyUrl posts it; success
 * deletes the record and consumes the token, while failure raises a send counter that
 * queryOrderList and queryPurchases read when they retry on a two-minute timer.
 */
package com.jaltano.bnsmallsdk.buy.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.buy.iapi.ProductCallBack;
import com.jaltano.bnsmallsdk.buy.model.BuyModel;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.small.ICallBack;
import com.jaltano.bnsmallsdk.small.MainModel;
import com.jaltano.bnsmallsdk.utils.SdkUtils;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.ToastUtils;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class GooglePlayManager implements PurchasesUpdatedListener {

    /**
     * Used as the log tag and also prefixed into the failure reasons uploaded from
     * onPurchasesUpdated.
     */
    private final String TAG = "Google Play";
    /**
     * Created eagerly. All billing state lives in instance fields, so init, queryProduct and buy
     * must go through getInstance to share one client and one set of maps.
     */
    private static final GooglePlayManager instance = new GooglePlayManager();
    public static GooglePlayManager getInstance() {
        return instance;
    }

    /**
     * Set by init and used for the subscription dialog and to open the subscriptions page, rather
     * than the activity passed to buy.
     */
    private Activity mActivity; // 游戏页面
    /**
     * Built in init with this object as the purchases listener, so every billing flow result
     * arrives in onPurchasesUpdated.
     */
    private BillingClient mBillingClient;
    /**
     * Written only by the connection callbacks: true after a setup result of OK, false after a
     * failed setup or a disconnect.
     */
    private boolean isInit = false; // 是否初始化

    /**
     * Replaced on every buy call; onPurchasesUpdated and the subscription dialog buttons report to
     * whichever callback was stored last.
     */
    private ICallBack callBack;
    /**
     * Keyed by Google sku id, filled by queryProduct and never cleared, so buy can only build a
     * flow for a sku returned by an earlier product query.
     */
    private HashMap<String, SkuDetails> mSkuDetailsMap; // 查询商品信息列表
    /**
     * Keyed by sku and rebuilt from scratch by querySubPurchases; buy checks it to stop a second
     * purchase of a subscription already held.
     */
    private HashMap<String, Purchase>   mSubPurchasesMap;// 已订阅商品列表
    /**
     * Overwritten for each product in queryProduct, so after a query it holds the value from the
     * last product in the response.
     */
    private String currencyCode = ""; // 货币代码
    /**
     * Taken from the first run of non-digit characters in a price string, so it also reflects the
     * last product parsed.
     */
    private String currencyMark = ""; // 金额 标记

    private String initMsg = ""; // 初始化错误回调信息

    // 当前购买的订单信息
    private String orderID = "";
    /**
     * orderID and notifyUrl describe the purchase in flight: buy sets them just before launching
     * the flow, and onPurchasesUpdated saves and reports them. A second buy before the first
     * result arrives overwrites them.
     */
    private String notifyUrl = "";


    /**
     * The maps exist from construction, so lookups made before any query find an empty map rather
     * than null.
     */
    public GooglePlayManager () {
        this.mSkuDetailsMap = new HashMap<>();
        this.mSubPurchasesMap = new HashMap<>();
    }

    /**
     * 初始化
     */
    public void init(Activity activity) {
        this.mActivity = activity;
        // Registering this object as the listener routes every purchase result to
        // onPurchasesUpdated.
        this.mBillingClient = BillingClient.newBuilder(activity).setListener(this).build();
        // startConnection returns at once and isInit stays false until onBillingSetupFinished
        // runs, so calls made straight after init are rejected as not initialized.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                if (responseCode == BillingClient.BillingResponse.OK) {
                    SmallLog.showText(TAG, "Pay Init Success");
                    // Both feature checks only log their result; neither one changes isInit.
                    SmallLog.showText(TAG, "检测当前手机是否能使用 ( 在VR上购买/ 查询应用内商品 ) : " + isInAppItems());
                    SmallLog.showText(TAG, "检测当前手机是否能使用 ( 购买/ 查询订阅 )" + isSubscriptions());
                    isInit = true;
                }
                else if (responseCode == BillingClient.BillingResponse.BILLING_UNAVAILABLE){
                    // BILLING_UNAVAILABLE gets its own message, and every other non-OK code is
                    // stored with its number in initMsg.
                    isInit = false;
                    initMsg = " , 当前版本 不支持 结算功能";
                    SmallLog.showText(TAG, "Pay Init Connection Fail , 当前版本 不支持 结算功能");
                }
                else {
                    isInit = false;
                    initMsg = " , Code : " +responseCode;
                    SmallLog.showText(TAG, "Pay Init Connection Fail , ceode : " + responseCode);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                SmallLog.showText(TAG, "Pay Init Fail");
                isInit = false;
                // Reconnects with this same listener, so a later OK setup sets isInit back to
                // true. A reconnect is attempted only after a disconnect, not after a failed setup
                // result.
                mBillingClient.startConnection(this);
            }
        });

    }

    /**
     * 购买商品
     * activity 当前页面
     * orderID  CP自己生成的订单号
     * skuId    商品ID
     * notifyUrl 发货地址
     * callBack 返回 购买结果
     */
    public void buy(final Activity activity, String orderID, final String skuId, String notifyUrl, ICallBack callBack) {

        this.callBack = callBack;

        // Without a connection, buy fails synchronously through the callback before running any
        // query.
        if (! isInit) {
            ToastUtils.show(UIManager.getText(BnR.string.bn_os_google_buy_fail_no_init));
            this.callBack.result(Constant.CODE_ERROR, SdkUtils.jsonMsg(UIManager.getText(BnR.string.bn_os_google_buy_fail_no_init)));
            return;
        }

        // 重新查询一遍 , 用作校验 当前是否存在订阅的情况
        querySubPurchases();

        // querySubPurchases has just rebuilt the map synchronously, so this reflects current
        // subscriptions. A held sku stops the purchase and shows a dialog instead.
        if (mSubPurchasesMap != null && mSubPurchasesMap.size() > 0 && mSubPurchasesMap.containsKey(skuId) && mSubPurchasesMap.get(skuId) != null) {
            // 存在当前商品订阅
            String desc = UIManager.getText(BnR.string.bn_os_text_sub_prompt_1);
            // A subscription that no longer auto-renews selects the second prompt text.
            if (! mSubPurchasesMap.get(skuId).isAutoRenewing()) {
                desc = UIManager.getText(BnR.string.bn_os_text_sub_prompt_2);
            }
            // Both buttons report CODE_ERROR with the cancel text, because no purchase takes place
            // on this path.
            new AlertDialog.Builder(mActivity, AlertDialog.THEME_HOLO_LIGHT)
                    .setMessage(desc)
                    .setPositiveButton(UIManager.getText(BnR.string.bn_os_btn_check_sub), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Opens the Play account subscriptions page with the sku and the
                            // package name of the held purchase as query parameters.
                            String url = "https://play.google.com/store/account/subscriptions?sku=" + skuId + "&package=" + mSubPurchasesMap.get(skuId).getPackageName();
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            intent.setData(Uri.parse(url));
                            mActivity.startActivity(intent);
                            GooglePlayManager.this.callBack.result(Constant.CODE_ERROR, SdkUtils.jsonMsg(UIManager.getText(BnR.string.bn_os_buy_cancel)));
                        }
                    })
                    .setNegativeButton(UIManager.getText(BnR.string.bn_os_btn_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            GooglePlayManager.this.callBack.result(Constant.CODE_ERROR, SdkUtils.jsonMsg(UIManager.getText(BnR.string.bn_os_buy_cancel)));
                        }
                    }).show();
        }
        else {
            // 无订阅商品 , 正常购买

            this.orderID = orderID;
            this.notifyUrl = notifyUrl;

            // The billing flow is launched on the UI thread of the activity passed to buy.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SmallLog.showText(TAG, "Buy Start , skuId : " + skuId);

                    // The SkuDetails come from an earlier queryProduct response; buy does not
                    // query them itself.
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(mSkuDetailsMap.get(skuId))
                            .build();
                    mBillingClient.launchBillingFlow(activity, flowParams);
                }
            });
        }
    }

    /**
     * 消耗商品
     * purchaseToken 购买令牌
     */
    public void consume(final String purchaseToken) {

        // Only logs here; execution still reaches consumeAsync, and the try block below catches
        // and logs any exception that call throws.
        if (! isInit) {
            SmallLog.showText(TAG, "消耗商品失败, Pay No Init");
        }

        // 消耗商品
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(int responseCode,  String purchaseToken) {
                // The result is only logged; the stored order record is deleted by the callers,
                // not here.
                if (responseCode == BillingClient.BillingResponse.OK) {
                    SmallLog.showText(TAG, "支付消耗成功");
                }
                else {
                    SmallLog.showText(TAG, "支付消耗失败 , Code : " + responseCode);
                }
            }
        };

        try {
            SmallLog.showText(TAG, "准备消耗商品");
            mBillingClient.consumeAsync(purchaseToken, listener);
        }
        catch (Exception e) {
            e.printStackTrace();
            SmallLog.showText(TAG, "消耗商品失败");
        }
    }

    /**
     * 延迟2分钟重试 , 上次失败的订单内容
     */
    public void startRetryQuery() {
        // new Handler() binds to the calling thread's Looper, so the caller must be on a thread
        // that has one. The runnable runs there after 120000 ms, which is two minutes.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable(){
            @Override
            public void run() {
                // queryOrderList calls startRetryQuery again whenever stored orders remain, so
                // this forms a repeating two-minute loop until storage is empty.
                queryOrderList(); // 重新查询数据库内未上报的订单 , 进行重试
            }
        }, 120000);
    }

    /**
     * 查询数据库内存在的订单列表 , 对未上报的订单进行重试
     */
    public void queryOrderList() {

        List<Map<String,Object>> orderData = null;

        orderData = BuyModel.getInstance().checkOrderInfo("", "");

        if (orderData != null && orderData.size() > 0) {
            SmallLog.showText(TAG, "当前存在未上报商品订单 进行重试");
            // 循环对订单数据 进行上报
            for (int i = 0; i < orderData.size(); i++) {
                try {

                    // Each row is read by column name. A missing key makes toString throw, and the
                    // catch below skips only that row.
                    String order_id = orderData.get(i).get("order_id").toString();
                    String notify_url = orderData.get(i).get("notify_url").toString();
                    String user_id = orderData.get(i).get("user_id").toString();
                    String skuID = orderData.get(i).get("skuId").toString();
                    String googleOrder = orderData.get(i).get("googleOrder").toString();
                    String googleToken = orderData.get(i).get("googleToken").toString();
                    String packageName = orderData.get(i).get("packageName").toString();
                    // number is the count of failed sends recorded by onSendNotifyUrl; going
                    // through toString accepts either a stored string or a stored number.
                    int number = Integer.valueOf(orderData.get(i).get("number").toString());

                    // A row missing any of these fields is deleted by its token. The return then
                    // leaves the method at once, so later rows and the reschedule at the end are
                    // not reached in that call.
                    if (TextUtils.isEmpty(skuID) || TextUtils.isEmpty(googleToken) || TextUtils.isEmpty(packageName) ||
                            TextUtils.isEmpty(order_id) || TextUtils.isEmpty(notify_url)) {
                        SmallLog.showText(TAG, "当前数据库订单数据 订单号 或 回调链接 缺失 , 直接删除订单信息!");
                        BuyModel.getInstance().delOrderToken(googleToken);
                        return;
                    }
                    // 当前订单上报次数达到 10次 则不再上报
                    if (number >= 10) {
                        // Rows with 10 or more recorded failures are skipped and left in storage:
                        // a row at 9 gets a tenth send, and a row at 10 is skipped.
                        SmallLog.showText(TAG, "当前数据库订单数据 重试次数到达了 5次 还未成功 , 直接删除订单信息 和 调用消耗商品 , 预防 玩家卡死支付");
                        continue;
                    }
                    // The send is asynchronous and its result updates the row later, so this loop
                    // does not wait for it.
                    onSendNotifyUrl(number, skuID, googleToken, packageName, order_id, notify_url);

                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            SmallLog.showText(TAG, "上报订单 重试完毕 , 等待 一下次 重试");
            // Reached whenever at least one row was read, even if every row was skipped, so the
            // timer keeps running while any row remains stored.
            startRetryQuery(); // 进行下一次重试
        }
        else {
            SmallLog.showText(TAG, "当前不存在未上报的商品订单");
        }

    }

    /**
     * 查询当前账号已订阅的商品
     */
    public void querySubPurchases() {

        // Returns before the map is replaced, so without a connection the map keeps its previous
        // contents.
        if (! isInit) {
            SmallLog.showText(TAG, "查询当前 Google 账号订阅商品失败, Pay No Init");
            return;
        }

        // 重新查询前 , 清空已经查询过的商品列表 , 防止商品列表不断累加
        mSubPurchasesMap = new HashMap<>();
        // This synchronous query of subscription purchases returns its result directly, which lets
        // buy check the map on the next line.
        Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);

        // On a non-OK code the map stays as the new empty one, so buy treats no subscription as
        // held.
        if (purchasesResult.getResponseCode() == BillingClient.BillingResponse.OK) {

            List<Purchase> purchasesList = purchasesResult.getPurchasesList();
            SmallLog.showText(TAG, "querySubPurchases Start");
            for (Purchase purchase : purchasesList) {
                String sku              = purchase.getSku(); // 商品ID
                String googleOrderID    = purchase.getOrderId(); // google 官方订单号
                String packageName      = purchase.getPackageName(); // 包名
                long purchaseTime       = purchase.getPurchaseTime(); // 购买时间
                String purchaseToken    = purchase.getPurchaseToken(); // 购买令牌
                boolean autoRenewing    = purchase.isAutoRenewing(); //  是否自动续费;

                // One entry per sku; a later purchase with the same sku replaces the earlier one.
                mSubPurchasesMap.put(sku, purchase);
                SmallLog.showText(TAG, "当前存在购买过的订阅商品, skuID : " + sku);
            }
        }
    }

    /**
     * 查询已购买且未消耗的商品 , 根据数据库内的订单信息 重新上报 或 直接消耗商品
     */
    public void queryPurchases(String skuType) {

        if (! isInit) {
            SmallLog.showText(TAG, "查询未消耗商品失败, Pay No Init");
            return;
        }

        // skuType chooses which kind of owned purchase is listed; each one is then matched against
        // the stored orders.
        Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(skuType);

        if (purchasesResult.getResponseCode() == BillingClient.BillingResponse.OK) {

            List<Purchase> purchasesList = purchasesResult.getPurchasesList();
            SmallLog.showText(TAG, "queryPurchases Start");
            for (Purchase purchase : purchasesList) {
                String sku              = purchase.getSku(); // 商品ID
                String googleOrderID    = purchase.getOrderId(); // google 官方订单号
                String orignal          = purchase.getOriginalJson();
                String packageName      = purchase.getPackageName(); // 包名
                long purchaseTime       = purchase.getPurchaseTime(); // 购买时间
                String purchaseToken    = purchase.getPurchaseToken(); // 购买令牌
                String signature        = purchase.getSignature();
                boolean autoRenewing    = purchase.isAutoRenewing(); //  是否自动续费;

                SmallLog.showText(TAG, "当前商品存在未消耗商品, 准备进行消耗重试, skuID : " + sku);

                List<Map<String,Object>> orderList = null;
                // Matches by purchase token first and falls back to the Google order id when no
                // row has that token.
                orderList = BuyModel.getInstance().checkOrderInfo("googleToken", purchaseToken);
                if (orderList.size() <= 0) {
                    SmallLog.showText(TAG, "googleToken does not exist, check googleOrder");
                    orderList = BuyModel.getInstance().checkOrderInfo("googleOrder", googleOrderID);
                }

                if (orderList.size() > 0) {

                    // Only the first matching row is used. Without an order id or notify URL the
                    // purchase cannot be reported, so it is deleted and consumed straight away.
                    if (orderList.get(0).get("order_id") == null || orderList.get(0).get("notify_url") == null) {
                        SmallLog.showText(TAG, "当前数据库订单数据 订单号 或 回调链接 缺失 , 直接删除订单信息和调用消耗商品 , 预防 玩家卡死支付");
                        BuyModel.getInstance().delOrderToken(purchaseToken);
                        consume(purchaseToken);
                    }
                    else {
                        String orderID      = orderList.get(0).get("order_id").toString();
                        String notifyUrl    = orderList.get(0).get("notify_url").toString();
                        int number = Integer.valueOf(orderList.get(0).get("number").toString());

                        // 判断当前订单上报已到达 到达 5次...则不进行上报 , 并且删除对应的商品订单 , 和 消耗此类商品 , 防止死单
                        if (number >= 5) {
                            // At 5 or more recorded failures the record is deleted and the
                            // purchase consumed with no further report: a row at 4 gets a fifth
                            // send, and a row at 5 is consumed.
                            SmallLog.showText(TAG, "当前数据库订单数据 重试次数到达了 5次 还未成功 , 直接删除订单信息 和 调用消耗商品 , 预防 玩家卡死支付");
                            BuyModel.getInstance().delOrderToken(purchaseToken);
                            consume(purchaseToken);
                            continue;
                        }
                        // If this report succeeds, onSendNotifyUrl deletes the row and consumes
                        // the token.
                        onSendNotifyUrl(number, sku, purchaseToken, packageName, orderID, notifyUrl);
                    }
                }
                else {
                    // 不存在的订单 , 直接 消耗商品
                    SmallLog.showText(TAG, "当前数据库 不存在 这条订单数据 , 则 直接调用消耗商品 , 预防 玩家卡死支付");
                    // A purchase with no stored order is consumed at once, without any report to a
                    // server.
                    consume(purchaseToken);
                }
            }

            // 只要有数据 , 就认为当前可能存在未消耗商品 去开启递归重试
            if (purchasesList.size() > 0) {
                // Any returned purchase schedules a follow-up, even one consumed above, and the
                // timer runs queryOrderList rather than this method.
                SmallLog.showText(TAG, "当前存在未消耗完的商品 进行等待下一次 重试");
                startRetryQuery();
            }
            else {
                SmallLog.showText(TAG, "当前不存在未消耗商品");
            }
        }
    }

    /**
     * 查询商品信息
     * type                 查询商品类型
     * skuList              查询商品列表
     * cp_product_id_list   CP商品ID列表 , 主要是为了 查询完信息后 转换 google ID -> CPID 方便之后的购买
     */
    public void queryProduct(String type, final List<String> skuList, final List<String> cp_product_id_list, final ProductCallBack callBack) {

        // Both failure paths report code 1005 through the product callback.
        if (! isInit) {
            SmallLog.showText(TAG, "查询商品信息失败, Google Play 支付 尚未初始化");
            callBack.onFail(1005, "查询商品信息失败, " + UIManager.getText(BnR.string.bn_os_google_buy_fail_no_init));
            return;
        }

        // Collects one object per successfully parsed product and is filled inside the
        // asynchronous response.
        final JSONArray array = new JSONArray();
        final SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(type);
        mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
                    for (int i = 0; i < skuDetailsList.size(); i++) {
                        // Stored before the price is parsed, so a product whose price fails to
                        // parse can still be bought through buy.
                        mSkuDetailsMap.put(skuDetailsList.get(i).getSku(), skuDetailsList.get(i));
                        String title    = skuDetailsList.get(i).getTitle();
                        // Strips thousands separators, for example "$1,299.99" becomes "$1299.99".
                        String price    = skuDetailsList.get(i).getPrice().replaceAll(",", ""); // 去掉千分位
                        String skuID    = skuDetailsList.get(i).getSku();

                        currencyCode = skuDetailsList.get(i).getPriceCurrencyCode(); // 货币代码

                        /**
                         * 截取所有非数字内容 , 作为 美元 元 人民币标识符号
                         */
                        try {
                            // Finds the first run of non-digits and trims it, so "$1299.99" gives
                            // "$". If no such run exists, the exception is swallowed and
                            // currencyMark keeps its previous value.
                            Pattern pattern = Pattern.compile("[^0-9]+"); // 定义正则表达式 , 非数字组成
                            Matcher matcher = pattern.matcher(price); // 定义源数据 price
                            matcher.find();
                            currencyMark = matcher.group().trim();
                        }
                        catch (Exception e) {
                        }

                        try {
                            // Matches digits, then any single optional character, then more
                            // digits, so "$1299.99" gives "1299.99". If nothing matches, group
                            // throws and the product is left out of the result.
                            Pattern pattern = Pattern.compile("([0-9]+)(.?)([0-9]*)"); // 定义正则表达式 , 数字金额
                            Matcher matcher = pattern.matcher(price); // 定义源数据 price
                            matcher.find();
                            price = matcher.group();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            SmallLog.showText(TAG, "金额 正则解析异常 , price : " + price);
                            continue; // 当前商品解析失败后 , 则不进行上报
                        }

                        try {
                            // Maps the Google sku back to the caller's id by its position, so
                            // cp_product_id_list must run parallel to skuList. A sku missing from
                            // skuList gives index -1, get throws, and that product is left out.
                            int skuIndex = skuList.indexOf(skuID);
                            JSONObject product = new JSONObject();
                            product.put("cp_pid", cp_product_id_list.get(skuIndex));
                            product.put("ga_pid", skuID);
                            product.put("price",  price);
                            array.put(product);
                            SmallLog.showText(TAG,  "ID : " + skuID + "-->" + cp_product_id_list.get(skuIndex) + " , Price : " + price + "-->" + skuDetailsList.get(i).getPrice() +" , CurrencyCode : " + currencyCode + " , CurrencyMark : " + currencyMark);
                        }
                        catch (Exception e) {
                            SmallLog.showText(TAG,  "ID : " + skuID + ", Price : " + price + " , CurrencyCode : " + currencyCode + " , CurrencyMark : " + currencyMark);
                            e.printStackTrace();
                        }

                    }
                    // onSuccess receives the currency values left by the last parsed product,
                    // together with every product that parsed.
                    if (array.length() > 0) {
                        callBack.onSuccess(currencyMark, currencyCode, array);
                    }
                    else {
                        SmallLog.showText(TAG, "查询 商品列表 不存在");
                        callBack.onFail(1005, "Google 查询 商品列表 不存在");
                    }
                }
                else {
                    // Reached on a non-OK code or on a null list.
                    callBack.onFail(1005, "错误码 : " + responseCode);
                }
            }
        });
    }

    /**
     * 检测当前手机是否能使用 ( 在VR上购买/ 查询应用内商品 )
     */
    public boolean isInAppItems() {
        // Checks the in-app-items-on-VR feature; init only logs the result.
        int responseCode = mBillingClient.isFeatureSupported(BillingClient.FeatureType.IN_APP_ITEMS_ON_VR);
        if (responseCode == BillingClient.BillingResponse.OK) {
            return true;
        }
        else {
            SmallLog.showText(TAG, "检测当前手机是否能使用 ( 在VR上购买/ 查询应用内商品 ) : " + responseCode);
            return false;
        }
    }


    /**
     * 检测当前手机是否能使用 ( 购买/ 查询订阅 )
     */
    public boolean isSubscriptions() {
        // Checks subscription support; init only logs the result.
        int responseCode = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (responseCode == BillingClient.BillingResponse.OK) {
            return true;
        }
        else {
            SmallLog.showText(TAG, "检测当前手机是否能使用 : " + responseCode);
            return false;
        }
    }

    /**
     * Each listed code shows a toast, reports to the callback stored by buy and uploads a reason
     * under the current orderID through BuyManager. Codes that are not listed produce no callback
     * at all.
     */
    @SuppressLint("SwitchIntDef")
    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
        SmallLog.showText(TAG, "用户发起支付的时候 会进入 此方法 : " + responseCode);
        switch (responseCode) {
            case -2: // 当前版本不支持
                ToastUtils.show(UIManager.getText(BnR.string.bn_os_google_buy_fail_feature_not_supported));
                callBack.result(Constant.CODE_ERROR, SdkUtils.jsonMsg(UIManager.getText(BnR.string.bn_os_google_buy_fail_feature_not_supported)));
                BuyManager.getInstance().uploadBuyInfo(orderID, TAG + " : " + "当前设备上的Play商店不支持请求的功能");
                break;
            case -1: // 服务没有链接
                ToastUtils.show(UIManager.getText(BnR.string.bn_os_google_buy_fail_play_store_conn_fail));
                callBack.result(Constant.CODE_ERROR, SdkUtils.jsonMsg(UIManager.getText(BnR.string.bn_os_google_buy_fail_play_store_conn_fail)));
                BuyManager.getInstance().uploadBuyInfo(orderID, "Google Play Store 服务没有连接, 请稍候重试");
                break;
            case 0: // 成功支付
                // A success code with no purchases is treated as an error, because there is
                // nothing to save or report.
                if (purchases != null && purchases.size() > 0) {
                    SmallLog.showText(TAG, "Buy Success");
                    for (final Purchase purchase : purchases) {
                        ToastUtils.show(UIManager.getText(BnR.string.bn_os_buy_success));
                        String   skuID               = purchase.getSku(); // 商品ID
                        String   googleOrderID       = purchase.getOrderId(); // google 官方订单号
                        String   googleToken         = purchase.getPurchaseToken(); // 购买令牌
                        String   packageName         = purchase.getPackageName(); // 包名
                        // 必须先写入缓存 , 然后后续进行发货尝试
                        BuyModel.getInstance().savaOrderInfo(1, orderID, notifyUrl, skuID, googleOrderID, googleToken, packageName);
                        SmallLog.showText(TAG, "savaOrderInfo Success , googleOrderID : " + googleOrderID);
                        // The first send starts at count 0, so a failure records 1.
                        onSendNotifyUrl(0, skuID, googleToken, packageName, orderID, notifyUrl);
                    }
                    // The caller hears success once for the whole list, before any server report
                    // has finished.
                    callBack.result(Constant.CODE_SUCCESS, SdkUtils.jsonMsg(UIManager.getText(BnR.string.bn_os_buy_success)));
                }
                else {
                    ToastUtils.show(UIManager.getText(BnR.string.bn_os_google_buy_fail_get_order_info_error));
                    callBack.result(Constant.CODE_ERROR, SdkUtils.jsonMsg(UIManager.getText(BnR.string.bn_os_google_buy_fail_get_order_info_error)));
                    BuyManager.getInstance().uploadBuyInfo(orderID, TAG + " : " + "支付异常, 订单信息获取失败");
                }
                break;
            case 1: // 用户取消支付
                ToastUtils.show(UIManager.getText(BnR.string.bn_os_buy_cancel));
                // A cancel reports code 2 instead of CODE_ERROR, so callers can tell it apart from
                // a failure.
                callBack.result(2, SdkUtils.jsonMsg(UIManager.getText(BnR.string.bn_os_buy_cancel)));
                BuyManager.getInstance().uploadBuyInfo(orderID, TAG + " : " + "支付取消");
                break;
            case 2: // 网络异常
                ToastUtils.show(UIManager.getText(BnR.string.bn_os_google_buy_fail_network_error));
                callBack.result(Constant.CODE_ERROR, SdkUtils.jsonMsg(UIManager.getText(BnR.string.bn_os_google_buy_fail_network_error)));
                BuyManager.getInstance().uploadBuyInfo(orderID, TAG + " : " + "网络连接中断");
                break;
            case 3: // 当前版本不支持
                ToastUtils.show(UIManager.getText(BnR.string.bn_os_google_buy_fail_not_support_billing_api));
                callBack.result(Constant.CODE_ERROR, SdkUtils.jsonMsg(UIManager.getText(BnR.string.bn_os_google_buy_fail_not_support_billing_api)));
                BuyManager.getInstance().uploadBuyInfo(orderID, TAG + " : " + "请求的类型不支持结算API版本");
                break;
            case 4: // 请求的产品不可用于购买
                ToastUtils.show(UIManager.getText(BnR.string.bn_os_google_buy_fail_product_unavailable));
                callBack.result(Constant.CODE_ERROR, SdkUtils.jsonMsg(UIManager.getText(BnR.string.bn_os_google_buy_fail_product_unavailable)));
                BuyManager.getInstance().uploadBuyInfo(orderID, TAG + " : " + "请求的产品无法购买");
                break;
            case 5: // 应用签名或权限配置错误
                ToastUtils.show(UIManager.getText(BnR.string.bn_os_google_buy_fail_app_config_error));
                callBack.result(Constant.CODE_ERROR, SdkUtils.jsonMsg(UIManager.getText(BnR.string.bn_os_google_buy_fail_app_config_error)));
                BuyManager.getInstance().uploadBuyInfo(orderID, TAG + " : " + "应用签名或权限配置错误");
                break;
            case 6: // 内置错误
                ToastUtils.show(UIManager.getText(BnR.string.bn_os_google_buy_fail_internal_error));
                callBack.result(Constant.CODE_ERROR, SdkUtils.jsonMsg(UIManager.getText(BnR.string.bn_os_google_buy_fail_internal_error)));
                BuyManager.getInstance().uploadBuyInfo(orderID, TAG + " : " + "API操作期间发生致命错误");
                break;
            case 7: // 由于物品已经拥有, 因此未能购买
                ToastUtils.show(UIManager.getText(BnR.string.bn_os_google_buy_fail_product_already_owned));
                callBack.result(Constant.CODE_ERROR, SdkUtils.jsonMsg(UIManager.getText(BnR.string.bn_os_google_buy_fail_product_already_owned)));
                BuyManager.getInstance().uploadBuyInfo(orderID, TAG + " : " + "由于物品已经拥有, 因此未能购买");
                break;
        }
    }

    /**
     * 向回调地址上报订单 , 成功则删除本地订单信息 , 失败则累加上报次数
     */
    public void onSendNotifyUrl(final int number, final String skuId, final String googleToken, final String packageName, final String orderID, final String notifyUrl) {

        // Posts one purchase to its notify URL through a new MainModel, then settles the stored
        // order from the asynchronous result.
        SmallLog.showText(TAG, "onSendNotifyUrl Start");
        new MainModel().sendNotifyUrl(notifyUrl, googleToken, skuId, orderID, new MainModel.SendNotifyCallBack() {
            @Override
            public void result(int code, String extr) {
                try {
                    // Code 1 counts as accepted: the row is deleted by order id and the token is
                    // consumed. Any other code counts as a failure.
                    if (code == 1) {
                        SmallLog.showText(TAG, "onSendNotifyUrl Success , delOrderInfo , start consume");
                        BuyModel.getInstance().delOrderInfo(orderID); // 成功后删除本地缓存订单信息
                        consume(googleToken);
                    }
                    else {
                        SmallLog.showText(TAG, "onSendNotifyUrl Fail , Server Error Code : " + code + " , Msg : " + extr);
                        // Records the attempt count: a first send passed 0 stores 1, and
                        // queryPurchases stops reporting once the count reaches 5.
                        BuyModel.getInstance().upDateSendNumber(number + 1, orderID);
                    }
                }
                catch (Exception e) {
                    // An exception while deleting or consuming also counts as a failed send, so
                    // the purchase stays stored for a retry.
                    e.printStackTrace();
                    SmallLog.showText(TAG, "onSendNotifyUrl Fail , Data Analysis Error");
                    BuyModel.getInstance().upDateSendNumber(number + 1, orderID);
                }
            }
        });
    }


}
