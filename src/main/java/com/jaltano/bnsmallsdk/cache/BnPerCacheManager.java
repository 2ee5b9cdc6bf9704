/*
 * Keeps the game's save data in a local file and syncs it with the server. saveGameData
 * RC4-encodes the text with the app secret and writes it wrapped in JSON with a version marker.
 * getGameData reads that file and unwraps it, and if no local data exists it fetches from the
 * server through MainModel. Once init runs with a non-empty app id, a main-looper Handler uploads
 * the file's stored content every 60 seconds. The handler, runnable and isInit are shared on the
 * one instance returned by getInstance.
 */
package com.jaltano.bnsmallsdk.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jaltano.basecompose.utils.FileUtils;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.small.MainModel;
import com.jaltano.bnsmallsdk.utils.RC4;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

import org.json.JSONObject;

/**
 * 缓存管理
 */
public class BnPerCacheManager {

    /**
     * 保存缓存回调
     */
    public interface EditDataCallBack {
        /**
         * code is Constant.CODE_SUCCESS or Constant.CODE_ERROR. result carries the game data for
         * getGameData and is null for saveGameData.
         */
        void result(int code, String msg, String result);
    }

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private volatile static BnPerCacheManager bnPerCacheManager = null;

    /**
     * Set once the loop starts, so later init calls don't post a second runnable chain.
     */
    private boolean isInit = false;

    private Handler handler;
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // 缓存上报
            uploadDataToServer();
            if (handler != null){
                // The runnable reposts itself after each upload, so uploads repeat every 60 s on
                // the main thread for as long as handler is set.
                handler.postDelayed(this, 1000 * 60);
            }

        }
    };

    public static BnPerCacheManager getInstance() {
        if (bnPerCacheManager == null) {
            synchronized (BnPerCacheManager.class) {
                if (bnPerCacheManager == null) {
                    bnPerCacheManager = new BnPerCacheManager();
                }
            }
        }
        return bnPerCacheManager;
    }

    public void init() {
        String appid = BnSmallManager.getInstance().getAppId();
        // 开启轮询操作
        if (!TextUtils.isEmpty(appid) && !isInit) {
            startSynchro();
            isInit = true;
        }

    }

    /**
     * 启动轮询， 每隔60s
     */
    private void startSynchro() {
        SmallLog.show("BnPerCacheManager", "start loop");
        handler = new Handler(Looper.getMainLooper());
        // The first upload happens 60 s after init, not right away.
        handler.postDelayed(runnable, 1000 * 60);
    }


    /**
     * 将本地缓存数据上报到服务器
     */
    private void uploadDataToServer() {
        // The file content is sent as stored, which for data written by saveNativeCache is the
        // encoded JSON wrapper, not the plain text. A missing or empty file sends nothing.
        String data = getNativeData();
        SmallLog.show("BnPerCacheManager", "get native data is " + data);
        if (!TextUtils.isEmpty(data)) {
            new MainModel().saveDataToService(data, new MainModel.SaveCallBack() {

                @Override
                public void result(int code, String msg) {
                    SmallLog.show("BnPerCacheManager", "upload native data result " + code + msg);
                }
            });
        }
    }

    /**
     * 保存游戏数据
     *
     * @param data             data
     * @param editDataCallBack editDataCallBack
     */
    public synchronized void saveGameData(String data, EditDataCallBack editDataCallBack) {
        SmallLog.show("BnPerCacheManager", "will save data to Native " + data);

        BnSmallManager.getInstance().getContext();
        if (!TextUtils.isEmpty(data)) {
            // The callback code follows the write result: true gives CODE_SUCCESS, false gives
            // CODE_ERROR.
            boolean saved = saveNativeCache(data);
            if (editDataCallBack != null) {
                editDataCallBack.result(saved ? Constant.CODE_SUCCESS : Constant.CODE_ERROR, UIManager.getText(saved ? BnR.string.bn_tips_save_data_success : BnR.string.bn_tips_save_data_error), null);
            }
        } else {
            SmallLog.show("BnPerCacheManager", "will save data to Native error, data is null");
            if (editDataCallBack != null) {
                editDataCallBack.result(Constant.CODE_ERROR, UIManager.getText(BnR.string.bn_tips_save_data_error_data_null), null);
            }
        }
    }


    /**
     * 获取游戏数据
     *
     * @param editDataCallBack editDataCallBack
     */
    public synchronized void getGameData(final EditDataCallBack editDataCallBack) {
        // Without a callback there is nowhere to deliver data, so nothing is read.
        if (editDataCallBack == null) {
            return;
        }
        String data = getNativeData();
        if (!TextUtils.isEmpty(data)) {
            // 说明是新的加密格式数据
            try {
                // Content with the version key is decoded from its CONTENT field. Plain content,
                // or text that isn't JSON, throws or skips that branch and is returned unchanged.
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.has(Constant.BNSYCVERSION)) {
                    data = RC4.decode_RC4(String.valueOf(jsonObject.get(Constant.CONTENT)), BnSmallManager.getInstance().getSecret());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            SmallLog.show("BnPerCacheManager", "get game data success, native data " + data);
            // A non-empty result from getNativeData implies the context was non-null when the file
            // was read.
            Context context = BnSmallManager.getInstance().getContext();
            String text = context.getResources().getString(UIManager.getString(context, BnR.string.bn_tips_get_data_success));
            editDataCallBack.result(Constant.CODE_SUCCESS, text, data);
        } else {
            SmallLog.show("BnPerCacheManager", "get game data error, native null");
            // Data fetched from the server here is passed to the callback only and is not written
            // to the local file.
            new MainModel().getDataFromService(new MainModel.PutCallBack() {
                @Override
                public void result(int code, String msg, String data) {
                    SmallLog.show("BnPerCacheManager", "get game data from http " + code + data);
                    if (code == Constant.CODE_SUCCESS) {
                        // 如果说json里面包含sycnache version， 说明是新的加密的存储数据
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            if (jsonObject.has(Constant.BNSYCVERSION)) {
                                data = RC4.decode_RC4(String.valueOf(jsonObject.get(Constant.CONTENT)), BnSmallManager.getInstance().getSecret());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        SmallLog.show("BnPerCacheManager", "get game data from http retrun " + data);
                        editDataCallBack.result(code, msg, data);
                    } else {
                        // Failures pass the server's code, message and data through without
                        // decoding.
                        editDataCallBack.result(code, msg, data);
                    }
                }
            });
        }
    }


    /***
     * 从Native获取数据
     */
    private String getNativeData() {
        // Null comes back when there is no context, the path or package name is empty, or reading
        // throws.
        String data = null;
        try {
            SmallLog.show("BnPerCacheManager", "will get cache from native ");
            if (BnSmallManager.getInstance().getContext() != null) {
                String appid = BnSmallManager.getInstance().getAppId();
                String path = FileUtils.getSDCardPath(Constant.FILENAME_SYNCACHE);
                String packageName = "";
                if (BnSmallManager.getInstance().getContext() != null) {
                    packageName = BnSmallManager.getInstance().getContext().getApplicationContext().getPackageName();
                }
                if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(packageName)) {
                    // The file lives in a folder named by the app id under the cache path, with
                    // the app's package name as its file name. saveNativeCache writes the same
                    // location.
                    String nativeData = FileUtils.getJsonFormFile(path + "/" + appid, packageName);
                    SmallLog.show("BnPerCacheManager", "get cache from native " + nativeData);
                    data = nativeData;
                }
            }
        } catch (Exception e) {
            SmallLog.show("BnPerCacheManager", "get daily cache data error " + e.getMessage());
            e.printStackTrace();
        }
        return data;
    }


    /**
     * 保存到native; false when the file could not be written
     */
    private boolean saveNativeCache(String data) {
        try {
            SmallLog.show("BnPerCacheManager", "will save cache to native " + data);
            if (BnSmallManager.getInstance().getContext() != null) {
                String appid = BnSmallManager.getInstance().getAppId();
                String path = FileUtils.getSDCardPath(Constant.FILENAME_SYNCACHE);
                String packageName = "";
                if (BnSmallManager.getInstance().getContext() != null) {
                    packageName = BnSmallManager.getInstance().getContext().getApplicationContext().getPackageName();
                }
                if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(packageName)) {
                    String folder = path + "/" + appid;
                    JSONObject jsonObject = new JSONObject();

                    String content = RC4.encode_RC4(data, BnSmallManager.getInstance().getSecret());
                    // Version 2 is what lets getGameData tell encoded content apart from plain
                    // data stored without the wrapper.
                    jsonObject.put(Constant.BNSYCVERSION, 2);
                    jsonObject.put(Constant.CONTENT, content);


                    SmallLog.show("BnPerCacheManager", "save data " + jsonObject.toString());
                    return FileUtils.saveJsonToFile(folder, packageName, jsonObject.toString());
                }
            }
        } catch (Exception e) {
            SmallLog.show("BnPerCacheManager", "save daily cache data error " + e.getMessage());
            e.printStackTrace();
        }
        // Reached when there is no context, the path or package name is empty, or encoding or
        // writing throws.
        return false;
    }
}
