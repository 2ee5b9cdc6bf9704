/*
 * Builds Report protobuf messages for ad, share, duration and game events, each carrying the
 * common device and account header from getCommon. The message bytes are Base64-encoded and
 * percent-encoded into the query of a GET URL. Every upload first stores that URL in
 * BnQueueFileManager under a key made by getKey, then sends it. The entry is deleted when
 * onSuccess sees Constant.CODE_SUCCESS or onError sees state 200; any other result leaves it
 * queued. uploadCache resends a stored URL without queueing and reports the outcome to a
 * CacheCallBack, so the caller decides what to remove.
 */
package com.jaltano.bnsmallsdk.statistics;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.jaltano.basecompose.network.BnHttpCallBack;
import com.jaltano.basecompose.network.BnHttpHelper;
import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.base.BaseModel;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.utils.BnMiitHelper;
import com.jaltano.bnsmallsdk.utils.BnQueueFileManager;
import com.jaltano.bnsmallsdk.utils.DeviceInfoManager;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.util.Map;

/**
 * describe：SDK行为统计上报
 */
public class StatisticsModel extends BaseModel {
    /**
     * From uploadCache: code is the raw enCode on success, or 1/0 from the error path. Key is the
     * queue key to act on.
     */
    public interface CacheCallBack {
        void result(int code, String key);
    }

    /**
     * Appends the detailed time string to the prefix, so "AD_show" becomes "AD_show" followed by
     * the time text. It returns null when that text is empty or equals the fixed sentinel value.
     * Two uploads with the same prefix and the same time text get identical keys.
     */
    private String getKey(String key) {
        String time = TimeUtil.unixDetailsTimeString();
        if (TextUtils.isEmpty(time) || "19970701000".equals(time)) {
            return null;
        }
        return key + time;
    }

    /**
     * Int and long arguments equal to -1, and a null adunionad, leave that field unset, so the
     * message carries only the values given. extra is copied only when it is non-empty.
     */
    public void uploadAd(int type, int ad, int adunion, String adunionad, String event, Map<String, String> extra, long reqtime) {
        if (TextUtils.isEmpty(BnSmallManager.getInstance().getUid())) {
            SmallLog.show("StatisticsModel", "uploadAd error , uid is null");
            return;
        }

        // Milliseconds since the epoch, taken once when the message is built rather than when it
        // is sent.
        long reportTime = System.currentTimeMillis();
        Report.QDSDKLogAd.Builder base = Report.QDSDKLogAd.newBuilder()
                .setCommon(getCommon())
                .setEvent(event);
        if (reqtime != -1) {
            base.setReqTime(reqtime);//广告请求时间
        }
        if (type != -1) {
            base.setType(type);//监测类型
        }
        if (ad != -1) {
            base.setAd(ad);//广告类型
        }
        if (adunion != -1) {
            base.setAdunion(adunion);//对接渠道
        }
        if (adunionad != null) {
            base.setAdunionad(adunionad);//渠道广告位
        }
        if (extra != null && extra.size() > 0) {
            base.putAllExtra(extra);//额外数据
        }
        if (reportTime > 0) {
            base.setReportTime(reportTime);//上报时间
        }
        Report.QDSDKLogAd adLog = base.build();
        // Base64.DEFAULT output can hold '+', '/', '=' and line breaks, so it is percent-encoded
        // for the query.
        String param = "https://stats.example/qda1/ad?" + Uri.encode(new String(Base64.encode(adLog.toByteArray(), Base64.DEFAULT)));

        // The URL is queued before the request, so it stays stored if the request fails or never
        // completes. A null key from getKey is still handed to the queue.
        String finalKey = getKey("AD_" + event);//上传重试
        BnQueueFileManager.getInstance().add(finalKey, param);

        BnHttpHelper http = getBnHttpBuilder().setRequestTime(4, true).setTime(30).build();
        // When no helper is built, the entry stays queued and nothing is sent. param is never
        // empty here because it starts with a fixed URL.
        if (http == null || TextUtils.isEmpty(param)) {
            return;
        }
        http.doGet(param, null, new BnHttpCallBack<String>() {
            @Override
            public void onSuccess(String data, int enCode, String expMsg) {
                // Any other enCode leaves the entry queued.
                if (enCode == Constant.CODE_SUCCESS) {
                    BnQueueFileManager.getInstance().delete(finalKey);
                }
            }

            @Override
            public void onError(String call, int state, String msg) {
                super.onError(call, state, msg);
                // An onError with state 200 counts as delivered, so the entry is removed just as
                // on success.
                if (state == 200) {
                    BnQueueFileManager.getInstance().delete(finalKey);
                }
            }
        });
    }


    /**
     * Same queue-then-send flow as uploadAd, but it builds a QDSDKLogPush holding only the event
     * name and extra, and it targets the push path.
     */
    public void uploadShare(String event, Map<String, String> extra) {
        if (TextUtils.isEmpty(BnSmallManager.getInstance().getUid())) {
            SmallLog.show("StatisticsModel", "uploadShare error , uid is null");
            return;
        }

        Report.QDSDKLogPush.Builder base = Report.QDSDKLogPush.newBuilder()
                .setCommon(getCommon())
                .setEvent(event);
        if (extra != null && extra.size() > 0) {
            base.putAllExtra(extra);
        }
        Report.QDSDKLogPush pushLog = base.build();
        String param = "https://stats.example/qda1/push?" + Uri.encode(new String(Base64.encode(pushLog.toByteArray(), Base64.DEFAULT)));

        String finalKey = getKey("SHARE_" + event);//上传重试
        BnQueueFileManager.getInstance().add(finalKey, param);

        BnHttpHelper http = getBnHttpBuilder().setRequestTime(4, true).setTime(30).build();
        if (http == null || TextUtils.isEmpty(param)) {
            return;
        }
        http.doGet(param, null, new BnHttpCallBack<String>() {
            @Override
            public void onSuccess(String data, int enCode, String expMsg) {
                if (enCode == Constant.CODE_SUCCESS) {
                    BnQueueFileManager.getInstance().delete(finalKey);
                }
            }

            @Override
            public void onError(String call, int state, String msg) {
                super.onError(call, state, msg);
                if (state == 200) {
                    BnQueueFileManager.getInstance().delete(finalKey);
                }
            }
        });
    }


    /**
     * Same push message as uploadShare, but the helper is built without the setRequestTime and
     * setTime calls the other uploads make. bnDurCallBack is never called when uid is empty or no
     * helper is built.
     */
    public void uploadDur(String event, Map<String, String> extra, final BnDurCallBack bnDurCallBack) {
        if (TextUtils.isEmpty(BnSmallManager.getInstance().getUid())) {
            SmallLog.show("StatisticsModel", "uploadDur error , uid is null");
            return;
        }

        Report.QDSDKLogPush.Builder base = Report.QDSDKLogPush.newBuilder()
                .setCommon(getCommon())
                .setEvent(event);
        if (extra != null && extra.size() > 0) {
            base.putAllExtra(extra);
        }
        Report.QDSDKLogPush pushLog = base.build();
        String param = "https://stats.example/qda1/push?" + Uri.encode(new String(Base64.encode(pushLog.toByteArray(), Base64.DEFAULT)));

        String finalKey = getKey("DUR_" + event);//上传重试
        BnQueueFileManager.getInstance().add(finalKey, param);

        BnHttpHelper http = getBnHttpBuilder().build();
        if (http == null || TextUtils.isEmpty(param)) {
            return;
        }
        http.doGet(param, null, new BnHttpCallBack<String>() {
            @Override
            public void onSuccess(String data, int enCode, String expMsg) {
                if (enCode == Constant.CODE_SUCCESS) {
                    BnQueueFileManager.getInstance().delete(finalKey);
                }
                // Reports 200 and expMsg whatever enCode is, even when the entry stays queued;
                // onError passes its own state and message instead.
                if (bnDurCallBack != null) {
                    bnDurCallBack.result(200, expMsg);
                }
            }

            @Override
            public void onError(String call, int state, String msg) {
                super.onError(call, state, msg);
                if (state == 200) {
                    BnQueueFileManager.getInstance().delete(finalKey);
                }
                if (bnDurCallBack != null) {
                    bnDurCallBack.result(state, msg);
                }
            }
        });
    }

    /**
     * Also refuses an empty event. An empty rid or rn, and an rl of -1, are left unset in the
     * message.
     */
    public void uploadGame(String rid, String rn, int rl, String event, Map<String, String> extra) {
        if (TextUtils.isEmpty(BnSmallManager.getInstance().getUid())) {
            SmallLog.show("StatisticsModel", "uploadGame error , uid is null");
            return;
        }
        if (TextUtils.isEmpty(event)) {
            SmallLog.show("StatisticsModel", "uploadGame error , event is null");
            return;
        }

        Report.QDSDKLogGame.Builder base = Report.QDSDKLogGame.newBuilder()
                .setCommon(getCommon())
                .setEvent(event);
        if (!TextUtils.isEmpty(rid)) {
            base.setRid(rid);
        }
        if (!TextUtils.isEmpty(rn)) {
            base.setRn(rn);
        }
        if (rl != -1) {
            base.setRl(rl);
        }
        if (extra != null && extra.size() > 0) {
            base.putAllExtra(extra);
        }
        Report.QDSDKLogGame gameLog = base.build();
        String param = "https://stats.example/qda1/game?" + Uri.encode(new String(Base64.encode(gameLog.toByteArray(), Base64.DEFAULT)));

        String finalKey = getKey("GAME_" + event);//上传重试
        BnQueueFileManager.getInstance().add(finalKey, param);

        BnHttpHelper http = getBnHttpBuilder().setRequestTime(4, true).setTime(30).build();
        if (http == null || TextUtils.isEmpty(param)) {
            return;
        }
        http.doGet(param, null, new BnHttpCallBack<String>() {
            @Override
            public void onSuccess(String data, int enCode, String expMsg) {
                if (enCode == Constant.CODE_SUCCESS) {
                    SmallLog.show("StatisticsModel", "uploadGame finish");
                    BnQueueFileManager.getInstance().delete(finalKey);
                }
            }

            @Override
            public void onError(String call, int state, String msg) {
                super.onError(call, state, msg);
                if (state == 200) {
                    SmallLog.show("StatisticsModel", "uploadGame finish");
                    BnQueueFileManager.getInstance().delete(finalKey);
                }
            }
        });
    }


    /**
     * Sends an already built URL as is and adds nothing to the queue. When no helper is built or
     * param is empty, it returns without ever calling cacheCallBack.
     */
    public void uploadCache(String param, final String key, final CacheCallBack cacheCallBack) {
        SmallLog.show("StatisticsModel", "uploadCache");
        BnHttpHelper http = getBnHttpBuilder().setRequestTime(4, true).setTime(30).build();
        if (http == null || TextUtils.isEmpty(param)) {
            return;
        }
        http.doGet(param, null, new BnHttpCallBack<String>() {
            @Override
            public void onSuccess(String data, int enCode, String expMsg) {
                if (cacheCallBack != null) {
                    // Passes the server code through unchanged, so the caller must compare it with
                    // Constant.CODE_SUCCESS itself.
                    cacheCallBack.result(enCode, key);
                }
            }

            @Override
            public void onError(String call, int state, String msg) {
                super.onError(call, state, msg);
                if (cacheCallBack != null) {
                    // Applies the same state-200 rule as the uploads, mapped to the success or
                    // error constant.
                    cacheCallBack.result(state == 200 ? Constant.CODE_SUCCESS : Constant.CODE_ERROR, key);
                }
            }
        });
    }


    public Report.QDSDKLogCommon getCommon() {
        // Null values from the managers become "" because generated protobuf setters reject null.
        String appid = BnSmallManager.getInstance().getAppId() == null ? "" : BnSmallManager.getInstance().getAppId();
        String uid = BnSmallManager.getInstance().getUid() == null ? "" : BnSmallManager.getInstance().getUid();
        int os = 0;
        try {
            // A non-numeric OS string leaves os at 0.
            os = Integer.valueOf(DeviceInfoManager.getInstance().getOS());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String did = DeviceInfoManager.getInstance().getDeviceUUID() == null ? "" : DeviceInfoManager.getInstance().getDeviceUUID();
        String dn = DeviceInfoManager.getInstance().getDeviceName() == null ? "" : DeviceInfoManager.getInstance().getDeviceName();
        String osv = android.os.Build.VERSION.RELEASE;
        String sdkv = BnSmallManager.getInstance().getSdkVersion();
        String gv = BnSmallManager.getInstance().getGameVersion() == null ? "" : BnSmallManager.getInstance().getGameVersion();
        String imei = DeviceInfoManager.getInstance().getIMEI() == null ? "" : DeviceInfoManager.getInstance().getIMEI();
        String adid = BnSmallManager.getInstance().getAdid() == null ? "" : BnSmallManager.getInstance().getAdid();
        String andid = DeviceInfoManager.getInstance().getAndroidID() == null ? "" : DeviceInfoManager.getInstance().getAndroidID();
        String channel = BnSmallManager.getInstance().getJunhaiChannel() == null ? "" : BnSmallManager.getInstance().getJunhaiChannel();
        String oaid = "";
        Report.QDSDKLogCommon.Builder base = Report.QDSDKLogCommon.newBuilder();
        // oaid is set only when the SDK type is not 2; otherwise the field stays unset in the
        // message rather than being set to "".
        if (BnSmallManager.getInstance().getSdkType() != 2) {
            oaid = BnMiitHelper.getInstance().getOaid() != null ? BnMiitHelper.getInstance().getOaid() : "";
            base.setOaid(oaid);
        }
        return base.setAppid(appid)
                .setUid(uid)
                .setOs(os)
                .setDid(did)
                .setDn(dn)
                .setOsv(osv)
                .setSdkv(sdkv)
                .setGv(gv)
                .setImei(imei)
                .setAdid(adid)
                .setAndid(andid)
                .setChannel(channel).build();
    }

    /**
     * 聚合广告点击
     */
    public void uploadBnVideoClick(String cliurl, String adid, String junhai_adunion, String adpos_id, String imeil) {
        // Fills a click-tracking URL template by plain text replacement and sends it with the same
        // queue-then-send flow. Unlike the other event uploads, it does not require a uid.
        SmallLog.show("StatisticsModel", "upload bn click");
        if (TextUtils.isEmpty(cliurl)) {
            SmallLog.show("StatisticsModel", "upload bn click error , url is null");
            return;
        }
        String imei = DeviceInfoManager.getInstance().getIMEI() != null ? DeviceInfoManager.getInstance().getIMEI() : "";
        String appid = BnSmallManager.getInstance().getAppId() == null ? "" : BnSmallManager.getInstance().getAppId();
        // Each placeholder is replaced wherever it occurs, and __OS__ always becomes "2". For
        // example, "c?os=__OS__&a=__APPID__" with appid "abc" becomes "c?os=2&a=abc". adpos_id,
        // junhai_adunion and adid must be non-null, because String.replace throws on a null
        // replacement.
        final String url = cliurl
                .replace("__IMEI__", imei)
                .replace("__OS__", "2")
                .replace("__APPID__", appid)
                .replace("__ADPOS_ID__", adpos_id)
                .replace("__ADUNION__", junhai_adunion)
                .replace("__ADID__", adid);
        // The key prefix is fixed, so queued clicks differ only by the time text in the key.
        String finalKey = getKey("GAME_BN_VIDEO_CLICK");//上传重试
        BnQueueFileManager.getInstance().add(finalKey, url);

        // Passes 2 as the first setRequestTime argument, where the other uploads pass 4.
        BnHttpHelper http = getBnHttpBuilder().setRequestTime(2, true).setTime(30).build();
        if (http == null || TextUtils.isEmpty(url)) {
            return;
        }
        http.doGet(url, null, new BnHttpCallBack<String>() {
            @Override
            public void onSuccess(String data, int enCode, String expMsg) {
                if (enCode == Constant.CODE_SUCCESS) {
                    SmallLog.show("StatisticsModel", "upload bn click finish");
                    BnQueueFileManager.getInstance().delete(finalKey);
                }
            }

            @Override
            public void onError(String call, int state, String msg) {
                super.onError(call, state, msg);
                // Logs every error result, including state 200.
                SmallLog.show("StatisticsModel", "upload bn click result " + state + "  " + msg);
                if (state == 200) {
                    BnQueueFileManager.getInstance().delete(finalKey);
                }
            }
        });
    }


}
