package com.jaltano.bnsmallsdk.ad;

import android.text.TextUtils;

import com.jaltano.bnsmallsdk.ad.entity.BnAdEntity;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Queued ads are used once each, while a float ad stays until it is overwritten.
 */
public class BnAdModel {
    private HashMap<String, List<BnAdEntity>> adMap = new HashMap<>(16);
    private HashMap<String,BnAdEntity> floatAds = new HashMap<>(16);

    private void showLog(String msg) {
        SmallLog.show("BnAdModel", msg);
    }

    /**
     * Adds to the key's queue instead of replacing it. If the key maps to null, the value is
     * dropped.
     */
    public void setData(String key, BnAdEntity value) {
        if (null == adMap) {
            adMap = new HashMap<>(16);
        }
        try {
            showLog("save ad " + key);
            List<BnAdEntity> adList = new ArrayList<>();
            if (adMap.containsKey(key)) {
                adList = adMap.get(key);
            }
            if (null != adList) {
                adList.add(value);
                adMap.put(key, adList);
            }
        } catch (Exception e) {
            showLog("save ad data error " + e.getMessage());
            e.printStackTrace();
        }
    }

    public BnAdEntity getData(String key) {
        BnAdEntity entity = null;
        if (null != adMap
                && adMap.containsKey(key)) {
            showLog("get ad " + key);
            List<BnAdEntity> adList = adMap.get(key);
            if (null != adList && adList.size() > 0) {
                // Ads are handed out in insertion order: the oldest entry is returned and removed,
                // so each queued ad is given out once.
                entity = adList.get(0);
                adList.remove(0);
            }
        }
        return entity;
    }

    public void setFloatAd(String key, BnAdEntity entity) {
        if (null == floatAds) {
            floatAds = new HashMap<>(16);
        }

        try {
            showLog("save float ad " + key);
            // A null or empty key is ignored, and a repeated key overwrites the previous float ad.
            if (!TextUtils.isEmpty(key)) {
                floatAds.put(key, entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public BnAdEntity getFloatAd(String key) {
        BnAdEntity entity = null;
        if (null != floatAds && floatAds.size() > 0) {
            if (!TextUtils.isEmpty(key)) {
                entity = floatAds.get(key);
            }
        }
        return entity;
    }
}
