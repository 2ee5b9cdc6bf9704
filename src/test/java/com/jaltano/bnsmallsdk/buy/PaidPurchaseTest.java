/*
 * Completes purchases through BillingClient after BuyModel.init, as the javadoc says. store marks
 * a sku as paid, runs BuyModel.init, idles the main looper and then queries the product list so
 * that buy can find the sku. buy captures the kept order row inside the callback, before it can be
 * cleared. row, owned and notifies read back BuyModel's table, the purchases still unconsumed and
 * the notifies the stub got. The tests cover the paid path end to end, the cp_pid to ga_pid
 * mapping when the server's order has no Google id, and the resend of failed notifies.
 */
package com.jaltano.bnsmallsdk.buy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.example.bngame.Host;
import com.jaltano.basecompose.network.BnHttpHelper;
import com.jaltano.bnsmallsdk.buy.manager.GooglePlayManager;
import com.jaltano.bnsmallsdk.buy.model.BuyModel;
import com.jaltano.bnsmallsdk.sdk.BnQdSDK;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.small.MainModel;
import com.jaltano.bnsmallsdk.small.entity.OrderEntity;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import stubserver.SdkServer;

/** Purchases the billing stand-in completes, after BuyModel.init as the overseas build's init does. */
@RunWith(RobolectricTestRunner.class)
public class PaidPurchaseTest {

    /** A game whose store sells the sku; the store lists it without a price, so the default list stays. */
    private static Host store(String sku) throws Exception {
        Host host = Host.inited();
        // markPaidForTest makes BillingClient treat this sku as paid; idling the main looper lets
        // BuyModel.init's queued work finish before the query.
        BillingClient.markPaidForTest(sku);
        BuyModel.getInstance().init(host.activity);
        shadowOf(Looper.getMainLooper()).idle();
        // The query is also what lets buy find the sku.
        assertEquals(BuyTest.DEFAULT_LIST, BuyTest.productList(host.activity));
        return host;
    }

    /** Buys through BnQdSDK; gives the order row kept when the callback gets 1. */
    private static Map<String, Object> buy(Host host, String cpPid) {
        final List<Map<String, Object>> kept = new ArrayList<>();
        // The row is read inside the callback, before super.result records the code, because it is
        // deleted once the server confirms payment.
        Host.Answers buy = new Host.Answers("buy", cpPid) {
            @Override
            public void result(int code, JSONObject json) {
                // Empty column and value; the test takes the first row returned as the order just
                // bought.
                kept.addAll(BuyModel.getInstance().checkOrderInfo("", ""));
                super.result(code, json);
            }
        };
        BnQdSDK.getInstance().buy(host.activity, BuyTest.order(cpPid), buy);
        assertEquals(1, buy.await(1));
        return kept.get(0);
    }

    /** The order's row in GooglePersonService's table, or null. */
    private static Map<String, Object> row(String sn) {
        // Looked up by order_id; an empty list means the row has been deleted.
        List<Map<String, Object>> rows = BuyModel.getInstance().checkOrderInfo("order_id", sn);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Whether the store still holds the purchase unconsumed. */
    private static boolean owned(Object token) {
        // A new client asks for in-app purchases still held; a consumed purchase no longer
        // appears.
        return BillingClient.newBuilder(RuntimeEnvironment.getApplication()).build().queryPurchases(BillingClient.SkuType.INAPP)
                .getPurchasesList().stream().anyMatch(p -> p.getPurchaseToken().equals(token));
    }

    private static List<Map<String, String>> notifies(String sn) {
        return SdkServer.notifies().stream().filter(n -> sn.equals(n.get(Constant.N_ORDER_ID))).collect(Collectors.toList());
    }

    @Test
    public void paidPurchaseIsKeptNotifiedAndConsumed() throws Exception {
        Host host = store("com.example.bngame.coin60");
        Map<String, Object> kept = buy(host, "coin_60");
        final String sn = (String) kept.get("order_id");
        // Server payment, row deletion and consumption all happen after the callback, so they are
        // polled together.
        Host.waitFor(() -> SdkServer.isPaid(sn) && row(sn) == null && !owned(kept.get("googleToken")));
        // The notify carried the purchase token saved in the row.
        assertEquals(kept.get("googleToken"), notifies(sn).get(0).get(Constant.N_TOKEN));
    }

    /** The server may leave the Google id out: the game's cp_pid is then bought as its ga_pid from the product list. */
    @Test
    public void cpPidIsMappedToGaPidWhenTheOrderHasNone() throws Exception {
        Host host = store("com.example.bngame.vip.year");
        // A one-off HTTP server on a free loopback port answers every path with an order that has
        // order_sn and notify_url but no Google commodity id; SERVER_PROPERTY points the SDK at it
        // for this one buy.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "{\"code\":1,\"msg\":\"\",\"data\":{\"order_sn\":\"S1\",\"notify_url\":\"http://pay.example/n\"}}"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty(BnHttpHelper.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            // The kept row's skuId shows that vip_year was bought as its ga_pid from the product
            // list.
            assertEquals("com.example.bngame.vip.year", buy(host, "vip_year").get("skuId"));
        } finally {
            System.setProperty(BnHttpHelper.SERVER_PROPERTY, SdkServer.url());
            server.stop(0);
        }
    }

    /** Each failed notify adds one to the row's count; queryOrderList resends rows below 10. */
    @Test
    public void failedNotifyIsResentByQueryOrderListBelowTenTries() throws Exception {
        Host host = store("com.example.bngame.coin300");
        final OrderEntity[] order = new OrderEntity[1];
        // The order is placed through MainModel while the stub is up, to get its sn, Google id and
        // notify URL.
        new MainModel().requestOrderInfo("100", BuyTest.order("coin_300"), (status, msg, entity) -> order[0] = entity);
        Host.waitFor(() -> order[0] != null);
        final String sn = order[0].getOrder_sn();
        // With the stub down, the notify after the purchase fails; buy still answers 1 and the row
        // stays.
        SdkServer.stop();
        Host.Answers buy = new Host.Answers("buy", "coin_300, server down");
        GooglePlayManager.getInstance().buy(host.activity, sn, order[0].getGoogle_commodity_id(), order[0].getNotify_url(), buy);
        assertEquals(1, buy.await(1));
        final Object token = row(sn).get("googleToken");
        // Each failed notify raises number by one: 1 after the purchase, 2 after one
        // queryOrderList resend.
        Host.waitFor(() -> row(sn).get("number").equals(1));
        GooglePlayManager.getInstance().queryOrderList();
        Host.waitFor(() -> row(sn).get("number").equals(2));

        SdkServer.start();
        // At 10 queryOrderList leaves the row alone; back at 9 it is resent, reaches the restarted
        // stub and is paid, so the stub records exactly one notify for this sn.
        BuyModel.getInstance().upDateSendNumber(10, sn);
        GooglePlayManager.getInstance().queryOrderList();
        BuyModel.getInstance().upDateSendNumber(9, sn);
        GooglePlayManager.getInstance().queryOrderList();
        Host.waitFor(() -> SdkServer.isPaid(sn) && row(sn) == null && !owned(token));
        assertEquals(1, notifies(sn).size());
    }
}
