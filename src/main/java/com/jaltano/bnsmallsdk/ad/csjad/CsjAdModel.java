/*
 * Keeps loaded TTRewardVideoAd objects in a first-in-first-out queue per placement id. loading
 * appends to that id's list, and getAd removes and returns its oldest entry, or null when nothing
 * is queued.
 */
package com.jaltano.bnsmallsdk.ad.csjad;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CsjAdModel {

    //缓存所有广告
    private HashMap<String, List<TTRewardVideoAd>> adMap;


    /**
     * 初始化
     */
    public void init() {
        // Calling init again replaces the map and drops every ad still queued.
        adMap = new HashMap<>(16);
    }

    /**
     * 加入到集合
     * @param ad
     */
    public void loading(String adposId, TTRewardVideoAd ad) {
        if (adMap == null) {
            adMap = new HashMap<>(16);
        }
        try {
            SmallLog.show("CsjAdModel", "save ad " + adposId);
            // A fresh list is used only for an id not yet in the map; an id mapped to null leaves
            // the map unchanged.
            List<TTRewardVideoAd> ads = new ArrayList<TTRewardVideoAd>();
            if (adMap.containsKey(adposId)) {
                ads = adMap.get(adposId);
            }
            if (ads != null) {
                ads.add(ad);
                adMap.put(adposId, ads);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取广告
     * @param adposId
     * @return
     */
    public TTRewardVideoAd getAd(String adposId) {
        TTRewardVideoAd ad = null;
        if (adMap != null && adMap.containsKey(adposId)) {
            SmallLog.show("CsjAdModel", "get ad " + adposId);
            List<TTRewardVideoAd> ads = adMap.get(adposId);
            if (ads != null && ads.size() > 0) {
                // Reading index 0 and then removing it hands each cached ad out once, oldest
                // first.
                ad = ads.get(0);
                ads.remove(0);
            }
        }
        return ad;
    }
}
