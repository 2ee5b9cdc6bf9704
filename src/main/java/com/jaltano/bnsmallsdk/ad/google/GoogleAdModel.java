/*
 * Keeps loaded Google RewardedAd objects in one first-in, first-out list per ad position id:
 * addAdData appends after a load, and getAdData removes and returns the oldest one.
 */
package com.jaltano.bnsmallsdk.ad.google;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GoogleAdModel {
    /**
     * Lists are ordered oldest first; the map is created by init, or lazily by the first addAdData
     * call.
     */
    private HashMap<String, List<RewardedAd>> adMap;

    /**
     * 初始化
     */
    public void init() {
        adMap = new HashMap<>(16);
    }

    /**
     * 加载成功，保存数据
     */
    public void addAdData(String adpos_id, RewardedAd rewardedAd) {
        if (adMap == null) {
            adMap = new HashMap<>(16);
        }
        try {
            SmallLog.show("GoogleAdModel", "add rewardVideoAd , adpos_id ; " + adpos_id);
            List<RewardedAd> list = new ArrayList<RewardedAd>();
            // A new position id starts a fresh list, so two loads for "p1" leave two ads queued
            // there.
            if (adMap.containsKey(adpos_id)) {
                list = adMap.get(adpos_id);
            }
            if (list != null) {
                list.add(rewardedAd);
                adMap.put(adpos_id, list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取广告
     */
    public RewardedAd getAdData(String adpos_id) {
        if (adMap != null && adMap.containsKey(adpos_id)) {
            SmallLog.show("GoogleAdModel", "get rewardVideoAd , adpos_id : " + adpos_id);
            List<RewardedAd> list = adMap.get(adpos_id);
            if (list != null && list.size() > 0) {
                RewardedAd ad = list.get(0);
                // Removing the head means each ad is returned once, whether or not the caller can
                // play it; an empty list still returns null.
                list.remove(0);
                return ad;
            }
        }
        return null;
    }
}
