/*
 * Keeps a persisted counter up to date while a session runs. start seeds it from the server time
 * in InitEntity or from TimeUtil.unixTime and saves it at once. A main-looper Handler then adds 60
 * and saves again every minute. end stops the ticks for good. state only moves from 0 to 1 to 2,
 * so each instance can run once.
 */
package com.jaltano.bnsmallsdk.statistics;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jaltano.basecompose.utils.SharePreUtils;
import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.utils.SmallLog;

/**
 * 统计：离线模块
 */
public class StatisticsLeaveHelper {
    private int state = 0;//0-未开始 1-正在计时 2-退出
    private long startTime;
    private static final int INTERVAL = 60 * 1000;
    private Handler handler;
    /**
     * Each tick checks state first, so a tick already posted when end ran does nothing. For
     * example, a seed of 1000 is saved as 1000 at start, then as 1060 and 1120 after one and two
     * minutes.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (state == 1) {
                startTime += 60;
                saveLeaveTime();
                handler.postDelayed(this, INTERVAL);
            }
        }
    };

    public void start() {
        if (state != 0) {
            SmallLog.show("StatisticsLeaveHelper", "can not repeat start");
            return;
        }
        state = 1;
        startTime = 0;
        // A parse failure leaves startTime at 0, and a server value of "0" does the same, so both
        // cases fall through to the local time below.
        if (BnSmallManager.getInstance().getInitEntity() != null && !TextUtils.isEmpty(BnSmallManager.getInstance().getInitEntity().getTime())) {
            try {//优先取后台传过来的时间
                if (!TextUtils.isEmpty(BnSmallManager.getInstance().getInitEntity().getTime())) {
                    startTime = Long.parseLong(BnSmallManager.getInstance().getInitEntity().getTime());
                }
                SmallLog.show("StatisticsLeaveHelper", "the sever startTime is " + startTime);
            } catch (Exception e) {
                SmallLog.show("StatisticsLeaveHelper", "get time to long error: " + e.getMessage());
                e.printStackTrace();
            }
        }
        if (startTime == 0) {
            startTime = TimeUtil.unixTime();//开始计时
        }
        // Saving before the first tick means the stored value exists during the first minute too.
        saveLeaveTime();
        startCountDown();
    }

    private void startCountDown() {
        // Ticks run on the main thread, so each saveLeaveTime call from the runnable runs there as
        // well.
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(runnable, INTERVAL);
    }

    public void end() {
        SmallLog.show("StatisticsLeaveHelper", "end time");
        // Later start calls are refused by the state check. Calling end before start only sets the
        // state, since handler is still null.
        state = 2;
        try {
            if (handler != null) {
                handler.removeCallbacks(runnable);
                handler.removeCallbacksAndMessages(null);
                handler = null;
                runnable = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void saveLeaveTime() {
        try {
            SmallLog.show("StatisticsLeaveHelper", "save time to native " + startTime);
            // Stored as its decimal text.
            SharePreUtils.putString(Constant.LEAVE_TIME, startTime + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
