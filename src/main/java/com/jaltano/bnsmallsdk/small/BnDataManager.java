/*
 * Keeps the init data in BnSmallManager and mirrors it to a per-user JSON file, so the file can
 * stand in when fresh init data is missing. The file sits in the "userinfo" directory under an
 * outside file path and is named by the MD5 of the current uid, so a load finds a save only for
 * the same uid. Saving writes a copy without time and update, and loading a cached copy stamps it
 * with the current Unix time. Any error while reading or writing is logged and treated as no data.
 */
package com.jaltano.bnsmallsdk.small;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.jaltano.basecompose.utils.FileUtils;
import com.jaltano.basecompose.utils.JsonUtils;
import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.small.entity.InitEntity;
import com.jaltano.bnsmallsdk.utils.HashUtils;
import com.jaltano.bnsmallsdk.utils.SmallLog;

public class BnDataManager {

    /**
     * 检查初始化数据，为空时使用缓存数据
     */
    public static InitEntity judgeInitData(InitEntity entity) {
        // A non-null entity is returned unchanged; only the fallback path reads the cache.
        if (entity == null) {
            // 此时要使用缓存数据
            SmallLog.show("BnDataManager", "inter judge init data");
            entity = getInitCacheData();
            if (entity == null) {
                return null;
            }
            // Cached entries were saved with an empty time, so the fallback gets the current time
            // here.
            entity.setTime(TimeUtil.unixTimeString());
        }
        return entity;
    }

    /**
     * 获取init缓存数据
     */
    private static InitEntity getInitCacheData() {
        try {
            // Without a context no path can be built, and null is returned.
            if (BnSmallManager.getInstance().getContext() != null) {
                SmallLog.show("BnDataManager", "get init cache");
                String path = FileUtils.getOutsideFilePath(BnSmallManager.getInstance().getContext(), "userinfo");
                if (TextUtils.isEmpty(path)) {
                    return null;
                }
                String fileName = BnSmallManager.getInstance().getUid();
                if (TextUtils.isEmpty(fileName)) {
                    SmallLog.show("BnSmallController", "get init cache error, uid is null");
                    return null;
                }
                // The file name is the MD5 hash of the uid, the same rule saveInitDataToCache
                // uses.
                fileName = HashUtils.md5(fileName);
                if (!TextUtils.isEmpty(fileName)) {
                    String json = FileUtils.getJsonFormFile(path, fileName);
                    if (TextUtils.isEmpty(json)) {
                        return null;
                    }
                    try {
                        // A JSON parse failure is caught here and also ends in null.
                        return new Gson().fromJson(json, InitEntity.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        } catch (Exception e) {
            SmallLog.show("BnSmallController", "get init cache data error " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 保存初始化数据
     */
    public static void saveInitData(InitEntity entity) {
        // A null entity is ignored, leaving both the in-memory entity and the cached file
        // unchanged.
        if (entity != null) {
            SmallLog.show("BnDataManager", "save init data");
            // Memory is updated before the disk write, so the new entity stays in use even if the
            // write fails.
            BnSmallManager.getInstance().setInitEntity(entity);
            saveInitDataToCache(entity);
        }
    }

    /**
     * 保存数据到本地
     */
    private static void saveInitDataToCache(InitEntity entity) {
        try {
            SmallLog.show("BnDataManager", "will save init data to native ");
            if (BnSmallManager.getInstance().getContext() != null) {

                String path = FileUtils.getOutsideFilePath(BnSmallManager.getInstance().getContext(), "userinfo");
                if (TextUtils.isEmpty(path)) {
                    return;
                }
                String fileName = HashUtils.md5(BnSmallManager.getInstance().getUid());
                SmallLog.show("BnDataManager", "will save init data to native " + fileName);
                // 去掉time和update
                {
                    // Clears a copy: the caller still reads update and time from the passed entity.
                    entity = new Gson().fromJson(new Gson().toJson(entity), InitEntity.class);
                    entity.setTime("");
                    // update is replaced with an empty Update object rather than null.
                    entity.setUpdate(new InitEntity.Update());
                }
                if (!TextUtils.isEmpty(fileName)) {
                    FileUtils.saveJsonToFile(path, fileName, JsonUtils.toJson(entity));
                }
            }
        } catch (Exception e) {
            SmallLog.show("BnDataManager", "save init cache data error " + e.getMessage());
            e.printStackTrace();
        }
    }
}
