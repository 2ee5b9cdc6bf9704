/*
 * Supplies the shared pieces of every server request: an HTTP builder already tagged with the SDK
 * type, a map of common device and session parameters, and an MD5 signature over a parameter map.
 * Subclasses take getBaseParams(), add their own entries, and then sign the finished map with
 * getSign(). The signature sorts the keys first, so two maps holding the same entries sign the
 * same whatever their insertion order, and it appends the manager's secret before hashing.
 */
package com.jaltano.bnsmallsdk.base;

import android.os.Build;

import com.jaltano.basecompose.network.BnHttpHelper;
import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.utils.BnMiitHelper;
import com.jaltano.bnsmallsdk.utils.DeviceInfoManager;
import com.jaltano.bnsmallsdk.utils.HashUtils;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

/**
 * 基本请求类，获取请求基本参数封装，签名的生成等
 */

public abstract class BaseModel {

    /**
     * Each call returns a new builder with only the SDK type set, so callers can add URL, params
     * and callbacks without affecting other requests.
     */
    public BnHttpHelper.Builder getBnHttpBuilder() {
        BnHttpHelper.Builder builder = new BnHttpHelper.Builder();
        builder.setSdkType(BnSmallManager.getInstance().getSdkType());
        return builder;
    }

    /**
     * Builds the source as key^value pairs in sorted key order with no separator between pairs,
     * then hashes source plus secret; for {b=2, a=1} the source is "a^1b^2". A null value is
     * concatenated as the text "null".
     */
    public static String getSign(Map<String, Object> params) {
        // TreeSet uses the keys' natural order, so a null key in params makes it throw
        // NullPointerException.
        Iterator<String> iterator = new TreeSet<>(params.keySet()).iterator();
        String signSource = "";
        while (iterator.hasNext()) {
            String key = iterator.next();
            signSource += key + "^" + params.get(key);
        }
        // The logged text is the source before the secret is appended.
        SmallLog.show(2,"BaseModel" , "the sign is " + signSource);
        return HashUtils.md5(signSource + BnSmallManager.getInstance().getSecret());
    }

    /** The parameters every request carries; each request adds its own and then the sign, last. */
    protected HashMap<String, Object> getBaseParams() {
        HashMap<String, Object> map = new HashMap<>();
        map.put(Constant.UID, BnSmallManager.getInstance().getUid());
        map.put(Constant.APP_ID, BnSmallManager.getInstance().getAppId());
        map.put(Constant.DEVICE_ID, DeviceInfoManager.getInstance().getDeviceUUID());
        map.put(Constant.OS, DeviceInfoManager.getInstance().getOS());
        map.put(Constant.OSV, Build.VERSION.RELEASE);
        map.put(Constant.SKDV, BnSmallManager.getInstance().getSdkVersion());
        map.put(Constant.GV, BnSmallManager.getInstance().getGameVersion());
        map.put(Constant.DN, DeviceInfoManager.getInstance().getDeviceName());
        // A fresh timestamp is taken on each call, so two calls give maps that differ in this
        // entry.
        map.put(Constant.TIME, TimeUtil.unixTimeString());
        // sdk type 2 does not send the oaid
        if (BnSmallManager.getInstance().getSdkType() != 2) {
            map.put(Constant.OAID, BnMiitHelper.getInstance().getOaid());
        }
        return map;
    }

    /**
     * Status 404 with message "Not Found" gives "[404] Not Found".
     */
    public static String getHttpErrorMsg(int status, String msg) {
        return "[" + status + "] " + msg;
    }


}
