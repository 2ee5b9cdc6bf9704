/*
 * Checks purchases through BnQdSDK when Google Play billing is never set up: the product list
 * falls back to the server's default, buy places one order on the server and is then refused, and
 * subscription info keeps only the ids asked for. order builds a PayOrderInfo and productList
 * turns getProductList's callbacks into one string; PaidPurchaseTest reuses both.
 */
package com.jaltano.bnsmallsdk.buy;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.example.bngame.Host;
import com.jaltano.basecompose.network.BnHttpHelper;
import com.jaltano.bnsmallsdk.buy.entity.PayOrderInfo;
import com.jaltano.bnsmallsdk.buy.iapi.ProductCallBack;
import com.jaltano.bnsmallsdk.sdk.BnQdSDK;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.SdkServer;

/** Purchases through BnQdSDK in this build, where nothing sets up Google Play. */
@RunWith(RobolectricTestRunner.class)
public class BuyTest {

    /**
     * The expected productList answer: currency symbol, code and the server's four products, each
     * giving a cp_pid its ga_pid and price.
     */
    static final String DEFAULT_LIST = "¥ CNY [{\"cp_pid\":\"coin_60\",\"ga_pid\":\"com.example.bngame.coin60\",\"price\":\"6.00\"},"
            + "{\"cp_pid\":\"coin_300\",\"ga_pid\":\"com.example.bngame.coin300\",\"price\":\"30.00\"},"
            + "{\"cp_pid\":\"vip_month\",\"ga_pid\":\"com.example.bngame.vip.month\",\"price\":\"18.00\"},"
            + "{\"cp_pid\":\"vip_year\",\"ga_pid\":\"com.example.bngame.vip.year\",\"price\":\"168.00\"}]";
    /**
     * Only the product id varies; an empty id lets buy refuse for a missing parameter.
     */
    static PayOrderInfo order(String productID) {
        PayOrderInfo info = new PayOrderInfo();
        info.setCpOrderID("cp-" + productID);
        info.setAmount("6.00");
        info.setCurrency("CNY");
        info.setProductID(productID);
        info.setProductName("商品");
        return info;
    }

    /** getProductList's answer: "symbol code array", or "fail code". */
    static String productList(Activity activity) {
        // Filled by whichever callback runs; the wait ends at the first entry, and only that entry
        // is returned.
        final List<String> answer = new ArrayList<>();
        BnQdSDK.getInstance().getProductList(activity, new ProductCallBack() {
            @Override
            public void onSuccess(String currencySymbol, String currencyCode, JSONArray productArray) {
                answer.add(currencySymbol + " " + currencyCode + " " + productArray);
            }

            @Override
            public void onFail(int code, String msg) {
                answer.add("fail " + code);
            }
        });
        Host.waitFor(() -> !answer.isEmpty());
        return answer.get(0);
    }

    @Test
    public void productListIsTheServersDefaultWhenTheStoreCannotAnswer() throws Exception {
        Host host = Host.inited();
        assertEquals(DEFAULT_LIST, productList(host.activity));
        // Points the SDK at port 1 on loopback, where no server is expected, so the request fails
        // and the error code 1005 comes back; the finally restores the stub's URL for later tests.
        System.setProperty(BnHttpHelper.SERVER_PROPERTY, "http://127.0.0.1:1");
        try {
            assertEquals("fail 1005", productList(host.activity));
        } finally {
            System.setProperty(BnHttpHelper.SERVER_PROPERTY, SdkServer.url());
        }
    }

    @Test
    public void buyIsOrderedThenRefusedByUnsetGooglePlay() throws Exception {
        Host host = Host.inited();
        Host.Answers buy = new Host.Answers("buy", "buy");
        BnQdSDK.getInstance().buy(host.activity, order("coin_300"), buy);
        assertEquals(0, buy.await(1));
        assertEquals("购买失败，Google支付未初始化", buy.lastData().getString("msg"));
        // The order reached the server as one unified-order request before buy reported that
        // Google Play is not set up.
        assertEquals(1, orders());
        BnQdSDK.getInstance().buy(host.activity, order(""), buy);
        assertEquals(0, buy.await(2));
        assertEquals("缺少参数 : productID", buy.lastData().getString("msg"));
        // An empty productID is refused before any order is placed, so the count stays at 1.
        assertEquals(1, orders());
    }

    private static long orders() {
        return SdkServer.requests().stream().filter(path -> path.endsWith("unified-order")).count();
    }

    @Test
    public void subProductInfoKeepsOnlyTheListedIds() throws Exception {
        Host.inited();
        Host.Answers subs = new Host.Answers("subscription", "getSubProductInfo");
        BnQdSDK.getInstance().getSubProductInfo(Arrays.asList("com.example.bngame.vip.month"), subs);
        assertEquals(1, subs.await(1));
        // Only the monthly id was asked for, so sub_info's keys must be exactly that one id.
        assertEquals("[\"com.example.bngame.vip.month\"]", subs.lastData().getJSONObject("sub_info").names().toString());
    }
}
