package com.jaltano.bnsmallsdk.statistics;

import android.content.Context;
import android.content.SharedPreferences;

import com.jaltano.basecompose.utils.SharePreUtils;
import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计：前台时长. Each stretch in front (start to background, exit or destroy) is one "dur"
 * report {st: start, dur: seconds}; StatisticsModel keeps it in BnQueueFileManager's queue until
 * the server has answered it. The open stretch's start is saved while it runs, so retry() can
 * report a stretch that the app was killed in.
 */
public class StatisticsDurHelper {

    private static final String KEY_OPEN = "dur_open";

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
        saveOpen(startTime);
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
        saveOpen(0);
        SmallLog.show("StatisticsDurHelper", "end time, dur " + dur);
        if (dur > 0) {
            upload(st, dur);
        }
    }

    /**
     * A stretch still open from before never reached uploadDur: it is reported up to the last
     * minute StatisticsLeaveHelper saved ("leave_time").
     */
    public void retry() {
        SharedPreferences sp = getPreferences();
        long st = sp == null ? 0 : sp.getLong(KEY_OPEN, 0);
        if (st <= 0) {
            return;
        }
        saveOpen(0);
        long dur = 0;
        try {
            dur = Long.parseLong(SharePreUtils.getString(Constant.LEAVE_TIME)) - st;
        } catch (Exception e) {
            e.printStackTrace();
        }
        SmallLog.show("StatisticsDurHelper", "retry open dur " + st + " " + dur);
        if (dur > 0) {
            upload(st, dur);
        }
    }

    private void upload(long st, long dur) {
        Map<String, String> extra = new HashMap<>();
        extra.put(Constant.ST, String.valueOf(st));
        extra.put(Constant.DUR, String.valueOf(dur));
        StatisticsSdk.getInstance().uploadDur(Constant.UPLOAD_DUR, extra, new BnDurCallBack() {
            @Override
            public void result(int code, String msg) {
                SmallLog.show("StatisticsDurHelper", "dur upload result " + code + " " + msg);
            }
        });
    }

    private SharedPreferences getPreferences() {
        Context context = BnSmallManager.getInstance().getApplicationContext();
        return context == null ? null : context.getSharedPreferences(Constant.BN_BUNDLE, Context.MODE_PRIVATE);
    }

    /**
     * The open stretch's start, 0 when none is open.
     */
    private void saveOpen(long st) {
        SharedPreferences sp = getPreferences();
        if (sp != null) {
            sp.edit().putLong(KEY_OPEN, st).apply();
        }
    }
}
