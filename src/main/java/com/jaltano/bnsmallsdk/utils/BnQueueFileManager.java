/*
 * Keeps a key-to-string queue of pending statistics in memory, mirrors it to a file, and retries
 * uploading it. init loads the file into the map, then starts two one-second Handler loops. One
 * loop writes the map back to the file after add or delete has changed it, and the other calls
 * upload every 300 ticks. An entry leaves the map only when StatisticsModel reports CODE_SUCCESS
 * for its key, and the next save persists that removal. add, delete, upload and both loops lock
 * the singleton itself.
 */
package com.jaltano.bnsmallsdk.utils;

import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jaltano.basecompose.utils.FileUtils;
import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.statistics.StatisticsModel;

import java.util.HashMap;

public class BnQueueFileManager {

    private static volatile BnQueueFileManager bnQueueFileManager;
    // 本地化存储
    private volatile HashMap<String, String> cacheDailys = new HashMap<>();
    private Handler handler;
    private Runnable runnable;
    private Handler uploadHandler;
    private Runnable uploadRunnable;
    /**
     * Counts save-loop ticks; a save is considered when the count reaches 3.
     */
    private int timer = 0;
    /**
     * Counts add and delete calls since the last save; 0 means the file already matches the map.
     */
    private int beforeSaveTimes = 0;
    /**
     * Ticks left until the next upload.
     */
    private volatile int uploadTimer = 300;
    /**
     * Time of the latest add; upload waits until more than 120 TimeUtil.unixTime units have passed
     * since then.
     */
    private long addTime = 0;
    private boolean isInit = false;

    public static BnQueueFileManager getInstance() {
        if (bnQueueFileManager == null) {
            synchronized (BnQueueFileManager.class) {
                if (bnQueueFileManager == null) {
                    bnQueueFileManager = new BnQueueFileManager();
                }
            }
        }
        return bnQueueFileManager;
    }

    /**
     * Needs a non-empty app id, and without one it returns before setting isInit, so a later call
     * can still start the manager. isInit stops repeated calls from starting extra loops.
     */
    public void init() {
        SmallLog.show("BnQueueFileManager", "BnQueueFileManager init");
        if (TextUtils.isEmpty(BnSmallManager.getInstance().getAppId()) || isInit) {
            return;
        }
        getNativeCache();
        loop();
        startUpload();
        this.isInit = true;
    }

    /**
     * 添加节点
     */
    public synchronized void add(String key, String value) {
        SmallLog.show("BnQueueFileManager", "will add data to cache " + key);
        if (TextUtils.isEmpty(key)) {
            SmallLog.show("BnQueueFileManager", "add data to cache error, key is null");
            return;
        }
        startAction();
        cacheDailys.put(key, value);
        // Restarts the quiet period that upload waits out.
        addTime = TimeUtil.unixTime();
        // Marks the map as changed so the save loop writes it.
        endAction();
    }

    /**
     * 删除节点
     */
    public synchronized void delete(String key) {
        SmallLog.show("BnQueueFileManager", "will delete data to cache " + key);
        startAction();
        cacheDailys.remove(key);
        endAction();
    }

    /**
     * 上传
     */
    public void upload() {
        synchronized (this) {
            SmallLog.show("BnQueueFileManager", "will upload cache to http");
            if (cacheDailys == null || cacheDailys.size() == 0) {
                SmallLog.show("BnQueueFileManager", "cache list is not data");
                return;
            }
            // A steady stream of adds keeps postponing the upload, since each add resets addTime.
            long interval = TimeUtil.unixTime() - addTime;
            if (interval > 60 * 2) {
                // Iterates a copy because success callbacks call delete, which removes entries
                // from cacheDailys.
                HashMap<String, String> items = new HashMap<>();
                for (String key : cacheDailys.keySet()) {
                    items.put(key, cacheDailys.get(key));
                }
                for (String key : items.keySet()) {
                    String value = items.get(key);
                    SmallLog.show("BnQueueFileManager", "will upload item " + key);
                    new StatisticsModel().uploadCache(value, key, new StatisticsModel.CacheCallBack() {
                        @Override
                        public void result(int code, String key) {
                            SmallLog.show("BnQueueFileManager", "upload cache result " + code + "   " + key);
                            // Only a success with a non-empty key removes the entry; failed
                            // entries stay queued for the next round.
                            if (code == Constant.CODE_SUCCESS && !TextUtils.isEmpty(key))
                                BnQueueFileManager.this.delete(key);
                        }
                    });
                }
            } else {
                SmallLog.show("BnQueueFileManager", "upload error, is add less than 2");
            }
        }
    }

    /**
     * 定时存储
     */
    private void loop() {
        // new Handler() binds to the Looper of the thread that calls init, so that thread must
        // have one, and both runnables run there.
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                synchronized (bnQueueFileManager) {
                    // Trace: timer is 1, 2, 3 after the first three ticks, and on the fourth tick
                    // it is 3, so the map is saved if it changed. It then resets to 0 and is
                    // incremented to 1, so the check repeats every three ticks.
                    if (timer >= 3) {
                        if (beforeSaveTimes > 0) {
                            synDataToNative();
                        }
                        timer = 0;
                    }
                    timer += 1;
                }
                if (handler != null) {
                    handler.postDelayed(this, 1000);
                }
            }
        };
        if (handler != null) {
            handler.postDelayed(runnable, 1000);
        }
    }

    /**
     * 定时上传
     */
    private void startUpload() {
        uploadHandler = new Handler();
        uploadRunnable = new Runnable() {
            @Override
            public void run() {
                synchronized (bnQueueFileManager) {
                    // Trace: uploadTimer is 300 at the first tick and drops by one per tick, so it
                    // reaches 0 on tick 301. It is then reset to 300 and decremented in the same
                    // tick, so the next upload comes 300 ticks later.
                    if (uploadTimer <= 0) {
                        upload();
                        uploadTimer = 300;
                    }
                    if (uploadHandler != null) {
                        uploadHandler.postDelayed(this, 1000);
                    }
                    uploadTimer--;
                }
            }
        };

        if (uploadHandler != null) {
            uploadHandler.postDelayed(uploadRunnable, 1000);
        }
    }

    private void startAction() {
    }

    private void endAction() {
        beforeSaveTimes += 1;
    }

    /**
     * 将内存中的数据存储到本地化
     */
    private void synDataToNative() {
        SmallLog.show("BnQueueFileManager", "will save cache to native");
        // Reset here so the loop skips saving until the next add or delete.
        beforeSaveTimes = 0;
        String data = "";
        synchronized (bnQueueFileManager) {
            try {
                data = new Gson().toJson(cacheDailys);
            } catch (Exception e) {
                SmallLog.show("BnQueueFileManager", "save cache to native error " + e.getMessage());
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(data)) {
            saveNativeCache(data);
        }
    }

    /**
     * 保存cache本地化
     */
    private void saveNativeCache(String data) {
        try {
            SmallLog.show("BnQueueFileManager", "will save daily cache to native " + data);
            if (BnSmallManager.getInstance().getApplicationContext() != null) {
                String appId = BnSmallManager.getInstance().getAppId();
                String filePath = FileUtils.getSDCardPath(Constant.FILENAME_DAILY);
                String packageName = BnSmallManager.getInstance().getApplicationContext().getPackageName();
                if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(packageName)) {
                    FileUtils.saveJsonToFile(filePath + "/" + appId, packageName, data);
                }
            }
        } catch (Exception e) {
            SmallLog.show("BnQueueFileManager", "save daily cache data error " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 获取cache本地化
     */
    private void getNativeCache() {
        String data;
        try {
            SmallLog.show("BnQueueFileManager", "will git daily cache from native ");
            if (BnSmallManager.getInstance().getApplicationContext() != null) {
                String appId = BnSmallManager.getInstance().getAppId();
                String filePath = FileUtils.getSDCardPath(Constant.FILENAME_DAILY);
                String packageName = BnSmallManager.getInstance().getApplicationContext().getPackageName();
                if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(packageName)) {
                    data = FileUtils.getJsonFormFile(filePath + "/" + appId, packageName);
                    SmallLog.show("BnQueueFileManager", "git daily cache from native " + data);
                    if (!TextUtils.isEmpty(data))
                        cacheDailys = new Gson().fromJson(data, HashMap.class);
                }
            }
        } catch (Exception e) {
            SmallLog.show("BnQueueFileManager", "get daily cache data error " + e.getMessage());
            e.printStackTrace();
        }
    }
}
