/*
 * Holds the product catalogue in one shared instance, created empty on first access or replaced
 * wholesale through setProductInfo. It carries a list that maps a CP product id to a Google
 * product id and price, a default block with currency, symbol and its own fallback list, and a
 * JSONObject of the user's subscription records. The SerializedName annotation lets Gson read the
 * JSON key "default" into mDefault. The nested classes are non-static inner classes, so creating
 * one in code needs an enclosing ProductInfo.
 */
package com.jaltano.bnsmallsdk.buy.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ProductInfo {
    private static ProductInfo instance;
    /**
     * Starts as an empty JSONObject; querySubProductInfo in BuyManager replaces it with the
     * server's subscription records.
     */
    private JSONObject subProductInfo = new JSONObject();
    /**
     * Starts empty, but setList can store null, which is why BuyManager checks for null before
     * reading it.
     */
    private List<list> list = new ArrayList<list>();
    @SerializedName("default")
    private Default mDefault ;
    /**
     * Creates an empty instance only when none has been set yet; later calls return the same
     * object until setProductInfo replaces it.
     */
    public static ProductInfo getInstance() {
        if (instance == null) {
            instance = new ProductInfo();
        }
        return instance;
    }

    /**
     * Replaces the shared instance, not this object's fields; passing null makes the next
     * getInstance() create a fresh empty one.
     */
    public void setProductInfo(ProductInfo productInfo) {
        ProductInfo.instance = productInfo;
    }

    public JSONObject getSubProductInfo() {
        return subProductInfo;
    }

    public void setSubProductInfo(JSONObject subProductInfo) {
        this.subProductInfo = subProductInfo;
    }

    public List<list> getList() {
        return list;
    }

    public void setList(List<list> list) {
        this.list = list;
    }

    public ProductInfo.Default getmDefault() {
        return mDefault;
    }

    public void setmDefault(ProductInfo.Default mDefault) {
        this.mDefault = mDefault;
    }


    /**
     * One catalogue entry; all three values are strings and default to empty text.
     */
    public class list{
        private String cp_pid = "";
        private String ga_pid = "";
        private String price = "";

        public String getCp_pid() {
            return cp_pid;
        }

        public void setCp_pid(String cp_pid) {
            this.cp_pid = cp_pid;
        }

        public String getGa_pid() {
            return ga_pid;
        }

        public void setGa_pid(String ga_pid) {
            this.ga_pid = ga_pid;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }
    }

    /**
     * Subscription status fields, exposed directly as public strings that default to empty.
     */
    public class SubProductInfo{
        public String ga_pid = "";
        public String expiration_time = "";
        public String is_expiration = "";
    }

    public class Default{
        private String currency = "";
        private String symbol = "";
        private List<list> list = new ArrayList<list>();

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public String getSymbol() {
            return symbol;
        }

        public void setSymbol(String symbol) {
            this.symbol = symbol;
        }

        public List<ProductInfo.list> getList() {
            return list;
        }

        public void setList(List<ProductInfo.list> list) {
            this.list = list;
        }
    }

}
