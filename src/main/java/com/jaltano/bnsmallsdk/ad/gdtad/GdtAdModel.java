/*
 * Keeps loaded GdtAdManager.GdtAdMoveHelper objects in one first-in, first-out queue per ad id:
 * loading appends to the tail and getAd takes the head off. The map comes from init, or is made
 * lazily by the first loading call.
 */
package com.jaltano.bnsmallsdk.ad.gdtad;

import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GdtAdModel {

    /**
     * Each list is ordered oldest first; getAd returns null for any id with no list or an empty
     * one.
     */
    private HashMap<String, List<GdtAdManager.GdtAdMoveHelper>> adMap;

    /**
     * 初始化
     */
    public void init() {
        adMap = new HashMap<>(16);
    }

    /**
     * 加载成功，保存数据
     */
    public void loading(String adid, GdtAdManager.GdtAdMoveHelper helper) {
        if (adMap == null) {
            adMap = new HashMap<>(16);
        }
        try {
            SmallLog.show("CsjAdModel" , "save ad " + adid);
            List<GdtAdManager.GdtAdMoveHelper> list = new ArrayList<>();
            // An unknown id starts a new list. A known one is appended to, so storing A then B
            // under "x" makes getAd("x") return A, then B.
            if (adMap.containsKey(adid)) {
                list = adMap.get(adid);
            }
            if (list != null) {
                list.add(helper);
                adMap.put(adid, list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取广告
     */
    public GdtAdManager.GdtAdMoveHelper getAd(String adid) {
        if (adMap != null && adMap.containsKey(adid)) {
            SmallLog.show("CsjAdModel" , "get ad " + adid);
            List<GdtAdManager.GdtAdMoveHelper> arrayList = adMap.get(adid);
            if (arrayList != null && arrayList.size() > 0) {
                GdtAdManager.GdtAdMoveHelper helper = arrayList.get(0);
                // Removing the head hands each helper out at most once; a list emptied this way
                // stays in the map.
                arrayList.remove(0);
                return helper;
            }
        }
        return null;
    }
}
