/*
 * Holds loaded Facebook RewardedVideoAd objects as a queue per placement id. addAdData appends
 * under the id, and getAdData removes and returns the oldest entry, so each ad is handed out once.
 * FacebookAdManager fills the queue after a successful load and drains it when showing.
 */
package com.jaltano.bnsmallsdk.ad.facebook;

import com.facebook.ads.RewardedVideoAd;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FacebookAdModel {

    //缓存所有广告
    private HashMap<String, List<RewardedVideoAd>> adMap;


    /**
     * 初始化
     */
    public void init() {
        // Running init again discards every ad still queued.
        adMap = new HashMap<>(16);
    }

    /**
     * 加入到集合
     * @param rewardedVideoAd
     */
    public void addAdData(String adposId, RewardedVideoAd rewardedVideoAd) {
        if (adMap == null) {
            adMap = new HashMap<>(16);
        }
        try {
            SmallLog.show("GoogleAdModel", "add rewardVideoAd , adpos_id ; " + adposId);
            // For a known id the stored list is reused, so ads accumulate: two loads for id "a"
            // give a list of two. An id mapped to null stores nothing.
            List<RewardedVideoAd> ads = new ArrayList<RewardedVideoAd>();
            if (adMap.containsKey(adposId)) {
                ads = adMap.get(adposId);
            }
            if (ads != null) {
                ads.add(rewardedVideoAd);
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
    public RewardedVideoAd getAdData(String adposId) {
        // Returns null when the map was never created, the id is absent, or its queue is empty.
        RewardedVideoAd ad = null;
        if (adMap != null && adMap.containsKey(adposId)) {
            SmallLog.show("GoogleAdModel", "get rewardVideoAd , adpos_id : " + adposId);
            List<RewardedVideoAd> ads = adMap.get(adposId);
            if (ads != null && ads.size() > 0) {
                ad = ads.get(0);
                ads.remove(0);
            }
        }
        return ad;
    }
}
