package com.jaltano.bnsmallsdk.small.entity;

/**
 * The server's order from unified-order. google_commodity_id may be empty, then the buyer maps
 * the CP product id itself.
 */
public class OrderEntity {
    private String order_sn;
    private String google_commodity_id;
    private String notify_url;//支付完成后的发货通知地址

    public String getOrder_sn() {
        return order_sn;
    }

    public String getGoogle_commodity_id() {
        return google_commodity_id;
    }

    public String getNotify_url() {
        return notify_url;
    }
}
