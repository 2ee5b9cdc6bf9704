/*
 * Serves as the single entry point for statistics uploads. Each upload method checks or unpacks
 * its arguments and passes them to a new StatisticsModel. init builds the duration and leave
 * helpers that durStart/durEnd and leaveStart/leaveEnd drive, and those four calls do nothing
 * until init has run. getLeaveTime turns a leave timestamp stored in shared preferences into an
 * elapsed time.
 */
package com.jaltano.bnsmallsdk.statistics;

import android.text.TextUtils;

import com.jaltano.basecompose.utils.SharePreUtils;
import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.util.HashMap;
import java.util.Map;

public class StatisticsSdk {

    private static StatisticsSdk statisticsSdk;
    /**
     * Both helpers are created only in init, and calling init again replaces them.
     */
    private StatisticsDurHelper statisticsDurHelper;
    private StatisticsLeaveHelper statisticsLeaveHelper;

    /**
     * Double-checked lazy creation, so every caller shares the helpers that init builds.
     */
    public static StatisticsSdk getInstance() {
        if (statisticsSdk == null) {
            synchronized (StatisticsSdk.class) {
                if (statisticsSdk == null) {
                    statisticsSdk = new StatisticsSdk();
                }
            }
        }
        return statisticsSdk;
    }

    /**
     * The order matters here: the duration helper is built with lastTime, then retries, then
     * starts timing, and the leave helper is created after that.
     */
    public void init(long lastTime) {
        statisticsDurHelper = new StatisticsDurHelper(lastTime);
        statisticsDurHelper.retry();
        statisticsDurHelper.startTime();
        statisticsLeaveHelper = new StatisticsLeaveHelper();
    }

    /**
     * Each value is read in its own try, so a wrong type under one key leaves only that value at
     * its -1 or null default. For example, UPLOAD_AD stored as the String "12" gives ad 12, while
     * an Integer 12 under that key fails the String cast and leaves ad at -1.
     */
    public void uploadAd(HashMap<String, Object> extras, String event, Map<String, String> extra) {
        SmallLog.show("StatisticsSdk", "uploadAd " + event);
        // With no extras the event is still uploaded with every field at its default, and the
        // empty-event check below is never reached.
        if (extras == null) {
            SmallLog.show("StatisticsSdk", "the upload params is null");
            new StatisticsModel().uploadAd(-1, -1, -1, null, event, extra, -1);
            return;
        }
        int type = -1;
        int ad = -1;
        int adunion = -1;
        String adunionad = null;
        long reqTime = -1;
        try {
            if (extras.containsKey(Constant.UPLOAD_TYPE)) {
                try {
                    type = (int) extras.get(Constant.UPLOAD_TYPE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (extras.containsKey(Constant.UPLOAD_AD)) {
                try {
                    ad = Integer.valueOf((String) extras.get(Constant.UPLOAD_AD));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (extras.containsKey(Constant.UPLOAD_ADUNION)) {
                try {
                    adunion = (int) extras.get(Constant.UPLOAD_ADUNION);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (extras.containsKey(Constant.UPLOAD_ADUNIONAD)) {
                try {
                    adunionad = (String) extras.get(Constant.UPLOAD_ADUNIONAD);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // An empty event stops here, before the request-time lookup, and nothing is uploaded.
            if (TextUtils.isEmpty(event)) {
                return;
            }
            if (extras.containsKey(Constant.UPLOAD_REQ_TIME)) {
                try {
                    // Needs a boxed Long. An Integer value throws and leaves reqTime at -1.
                    reqTime = (long) extras.get(Constant.UPLOAD_REQ_TIME);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            SmallLog.show("StatisticsSdk", "uploadAd error " + e.getMessage());
            e.printStackTrace();
        }
        // This is also reached after the outer catch, so an unexpected error still uploads the
        // values read before it.
        new StatisticsModel().uploadAd(type, ad, adunion, adunionad, event, extra, reqTime);
    }

    /**
     * Wraps the error as a CODE entry (the int as text) and a MSG entry, then sends it through
     * uploadAd as the ERR event so extras are unpacked the same way.
     */
    public void uploadAdError(int code, String message,HashMap<String, Object> extras) {
        Map<String, String> extra = new HashMap<>();
        extra.put(Constant.CODE, code + "");
        extra.put(Constant.MSG, message);
        uploadAd(extras, Constant.ERR, extra);
    }

    /**
     * Only the event is checked here; a null extra map is passed on unchanged.
     */
    public void uploadShare(String event, Map<String, String> extra) {
        if (TextUtils.isEmpty(event)) {
            SmallLog.show("StatisticsSdk", "the uploadShare extra is null");
            return;
        }
        new StatisticsModel().uploadShare(event, extra);
    }

    /**
     * An empty event drops the upload, and bnDurCallBack is never called.
     */
    public void uploadDur(String event, Map<String, String> extra, BnDurCallBack bnDurCallBack) {
        if (TextUtils.isEmpty(event)) {
            SmallLog.show("StatisticsSdk", "the uploadDur extra is null");
            return;
        }
        new StatisticsModel().uploadDur(event, extra, bnDurCallBack);
    }

    /**
     * Reads the reload id, name and level through toString, so any value type is accepted; a level
     * that is not a whole number stays -1. A missing or empty UPLOAD_EVENT uploads nothing, while
     * null extras still upload with empty strings, -1 and a null extra map.
     */
    public void uploadGame(HashMap<String, Object> extras) {
        String reloadId = "";
        String reloadName = "";
        int reloadLevel = -1;
        String event = "";
        Map<String, String> extra = null;
        if (extras != null) {
            if (extras.containsKey(Constant.RID)) {
                if (extras.get(Constant.RID) != null) {
                    reloadId = extras.get(Constant.RID).toString();
                }
            }
            if (extras.containsKey(Constant.RN)) {
                if (extras.get(Constant.RN) != null) {
                    reloadName = extras.get(Constant.RN).toString();
                }
            }
            try {
                if (extras.containsKey(Constant.RL)) {
                    String reloadLevelText = "";
                    if (extras.get(Constant.RL) != null) {
                        reloadLevelText = extras.get(Constant.RL).toString();
                    }
                    if (!TextUtils.isEmpty(reloadLevelText)) {
                        reloadLevel = Integer.parseInt(reloadLevelText);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!extras.containsKey(Constant.UPLOAD_EVENT)) {
                return;
            }
            // This cast sits outside any try, so a non-String event value throws out of this
            // method.
            event = (String) extras.get(Constant.UPLOAD_EVENT);
            if (TextUtils.isEmpty(event)) {
                return;
            }
            if (extras.containsKey(Constant.UPLOAD_EXTRA)) {
                extra = (Map<String, String>) extras.get(Constant.UPLOAD_EXTRA);
            }
        }
        new StatisticsModel().uploadGame(reloadId, reloadName, reloadLevel, event, extra);
    }

    public void durEnd() {
        if (statisticsDurHelper != null) {
            statisticsDurHelper.endTime();
        }
    }

    public void durStart() {
        if (statisticsDurHelper != null) {
            statisticsDurHelper.startTime();
        }
    }

    public void leaveStart() {
        SmallLog.show("StatisticsSdk", "will start leave time");
        if (statisticsLeaveHelper != null) {
            statisticsLeaveHelper.start();
        }
    }

    public void leaveEnd() {
        SmallLog.show("StatisticsSdk", "will end leave time");
        if (statisticsLeaveHelper != null) {
            statisticsLeaveHelper.end();
        }
    }

    /**
     * Returns newTimes minus the stored leave time, clamped at zero. A missing, unparseable or
     * non-positive stored value returns 0 at once. An empty or unparseable newTimes falls back to
     * TimeUtil.unixTime(). For example, a stored 1000 with newTimes "1600" gives 600, and with
     * "900" gives 0.
     */
    public long getLeaveTime(String newTimes) {
        long leaveTime = 0;
        try {
            leaveTime = Long.parseLong(SharePreUtils.getString(Constant.LEAVE_TIME));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (leaveTime <= 0) {
            return 0;
        }
        long newTime = 0;
        if (!TextUtils.isEmpty(newTimes)) {
            try {
                newTime = Long.parseLong(newTimes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (newTime <= 0) {
            newTime = TimeUtil.unixTime();
        }
        SmallLog.show("StatisticsSdk", "new time " + newTime + " and leave time " + leaveTime);
        long result = newTime - leaveTime;
        if (result <= 0) {
            result = 0;
        }
        return result;
    }

}
