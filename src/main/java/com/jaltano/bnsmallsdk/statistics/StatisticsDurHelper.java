package com.jaltano.bnsmallsdk.statistics;

import android.content.Context;
import android.content.SharedPreferences;

import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 统计：前台时长. Each stretch in front (start to background, exit or destroy) is one "dur"
 * report {st: start, dur: seconds}. A report stays saved until the server has answered it, so
 * retry() sends again what did not go out, also after a restart.
 */
public class StatisticsDurHelper {

    private static final String KEY_PENDING = "dur_pending";

    private long startTime;
    private boolean running = false;

    /**
     * @param lastTime unix time (s) the first stretch starts at
     */
    public StatisticsDurHelper(long lastTime) {
        this.startTime = lastTime;
    }

    public synchronized void startTime() {
        if (running) {
            return;
        }
        running = true;
        if (startTime <= 0) {
            startTime = TimeUtil.unixTime();
        }
        SmallLog.show("StatisticsDurHelper", "start time " + startTime);
    }

    public synchronized void endTime() {
        if (!running) {
            return;
        }
        running = false;
        long st = startTime;
        long dur = TimeUtil.unixTime() - st;
        startTime = 0;
        SmallLog.show("StatisticsDurHelper", "end time, dur " + dur);
        if (dur > 0) {
            savePending(st, dur);
            upload(st, dur);
        }
    }

    public void retry() {
        JSONObject pending = getPending();
        Iterator<String> keys = pending.keys();
        while (keys.hasNext()) {
            String st = keys.next();
            SmallLog.show("StatisticsDurHelper", "retry dur " + st);
            upload(Long.parseLong(st), pending.optLong(st));
        }
    }

    private void upload(final long st, long dur) {
        Map<String, String> extra = new HashMap<>();
        extra.put(Constant.ST, String.valueOf(st));
        extra.put(Constant.DUR, String.valueOf(dur));
        StatisticsSdk.getInstance().uploadDur(Constant.UPLOAD_DUR, extra, new BnDurCallBack() {
            @Override
            public void result(int code, String msg) {
                SmallLog.show("StatisticsDurHelper", "dur upload result " + code + " " + msg);
                if (code == 200) {
                    removePending(st);
                }
            }
        });
    }

    private SharedPreferences getPreferences() {
        Context context = BnSmallManager.getInstance().getApplicationContext();
        return context == null ? null : context.getSharedPreferences(Constant.BN_BUNDLE, Context.MODE_PRIVATE);
    }

    /**
     * Pending reports as {start: dur}.
     */
    private synchronized JSONObject getPending() {
        SharedPreferences sp = getPreferences();
        try {
            return new JSONObject(sp == null ? "{}" : sp.getString(KEY_PENDING, "{}"));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private synchronized void savePending(long st, long dur) {
        SharedPreferences sp = getPreferences();
        if (sp == null) {
            return;
        }
        try {
            JSONObject pending = getPending();
            pending.put(String.valueOf(st), dur);
            sp.edit().putString(KEY_PENDING, pending.toString()).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void removePending(long st) {
        SharedPreferences sp = getPreferences();
        if (sp == null) {
            return;
        }
        JSONObject pending = getPending();
        pending.remove(String.valueOf(st));
        sp.edit().putString(KEY_PENDING, pending.toString()).apply();
    }
}
