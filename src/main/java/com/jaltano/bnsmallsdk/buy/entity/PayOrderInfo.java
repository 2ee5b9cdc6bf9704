/*
 * A plain holder for one purchase order: five strings with a getter and setter each, and no
 * parsing or checks, so whatever the game sets, null included, is exactly what buy later reads.
 */
package com.jaltano.bnsmallsdk.buy.entity;

/**
 * 支付订单信息，由游戏填写后传给 buy。BuyModel.checkBuyParams 要求五项都不为空。
 */
public class PayOrderInfo {
    private String cpOrderID;   // 游戏自己的订单号
    /**
     * Kept as text, so the amount goes on exactly as the game wrote it; nothing here turns it into
     * a number.
     */
    private String amount;      // 金额
    private String currency;    // 货币代码
    private String productID;   // 游戏的商品ID (cp_pid)
    private String productName; // 商品名称

    public PayOrderInfo() {
    }

    public String getCpOrderID() {
        return cpOrderID;
    }

    public void setCpOrderID(String cpOrderID) {
        this.cpOrderID = cpOrderID;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }
}
