package com.example.bngame;

import com.jaltano.bnsmallsdk.buy.entity.PayOrderInfo;
import com.jaltano.bnsmallsdk.buy.iapi.ProductCallBack;
import com.jaltano.bnsmallsdk.sdk.BnQdSDK;

import org.json.JSONArray;

import java.util.Arrays;

/**
 * Purchases: the product list, a purchase and the subscription record. This build
 * sets up no Google Play, so the list is the server's default one and a purchase, once the server
 * has made its order, is refused as "not set up".
 */
public class BuyJobs {

    /** The game tries to buy before init: there is no uid yet, and the purchase is refused. */
    public static void beforeInit(Host host) {
        BnQdSDK.getInstance().buy(host.activity, order("game-order-0", "coin_60"), new Host.Answers("buy", "buy before init"));
    }

    public static void play(Host host) throws Exception {
        final int[] lists = {0};
        BnQdSDK.getInstance().getProductList(host.activity, new ProductCallBack() {
            @Override
            public void onSuccess(String currencySymbol, String currencyCode, JSONArray productArray) {
                lists[0]++;
                Host.print("product list", "getProductList", 1, currencySymbol + " " + currencyCode + " " + productArray);
            }

            @Override
            public void onFail(int code, String msg) {
                lists[0]++;
                Host.print("product list", "getProductList", code, msg);
            }
        });
        Host.waitFor(() -> lists[0] > 0);

        Host.Answers buy = new Host.Answers("buy", "buy coin_300");
        BnQdSDK.getInstance().buy(host.activity, order("game-order-1", "coin_300"), buy);
        buy.await(1);
        // The game forgot the product id.
        Host.Answers noProduct = new Host.Answers("buy", "buy without productID");
        BnQdSDK.getInstance().buy(host.activity, order("game-order-2", null), noProduct);
        noProduct.await(1);

        Host.Answers month = new Host.Answers("subscription", "getSubProductInfo [vip.month]");
        BnQdSDK.getInstance().getSubProductInfo(Arrays.asList("com.example.bngame.vip.month"), month);
        month.await(1);
        Host.Answers none = new Host.Answers("subscription", "getSubProductInfo [vip.week]");
        BnQdSDK.getInstance().getSubProductInfo(Arrays.asList("com.example.bngame.vip.week"), none);
        none.await(1);
    }

    private static PayOrderInfo order(String cpOrderID, String productID) {
        PayOrderInfo info = new PayOrderInfo();
        info.setCpOrderID(cpOrderID);
        info.setAmount("30.00");
        info.setCurrency("CNY");
        info.setProductID(productID);
        info.setProductName("300 金币");
        return info;
    }
}
