package com.jaltano.bnsmallsdk.small;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.small.entity.InitEntity;
import com.jaltano.bnsmallsdk.utils.BnMiitHelper;
import com.jaltano.bnsmallsdk.utils.DeviceInfoManager;
import com.jaltano.bnsmallsdk.utils.HashUtils;
import com.jaltano.bnsmallsdk.utils.SdkUtils;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Scanner;

/**
 * Process-wide SDK state: the contexts, the manifest values, the device's uid and the init data.
 */
public class BnSmallManager {

    private static final String SDK_VERSION = "1.0.0";
    private static final String KEY_FIRST_TIME = "first_time";
    private static final BnSmallManager instance = new BnSmallManager();

    private Context applicationContext;
    private Context context;
    private Context sadContext;
    private Context ladContext;
    private String appId;
    private String secret;
    private String junhaiChannel;
    private String uid;
    private int sdkType;
    private InitEntity initEntity;
    private HashMap<String, Object> gameParams;
    private JSONObject qdConfig;

    public static BnSmallManager getInstance() {
        return instance;
    }

    /**
     * The manifest is read as soon as the app context is known, so Bugly and the logs see it.
     */
    public void setApplicationContext(Context applicationContext) {
        this.applicationContext = applicationContext.getApplicationContext();
        setDataFromManifest();
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * The game's Activity; the app context stands in before there is one.
     */
    public Context getContext() {
        return context != null ? context : applicationContext;
    }

    public void setContext(Activity activity) {
        this.context = activity;
        if (applicationContext == null) {
            setApplicationContext(activity);
        }
    }

    /**
     * The Activity showing ads; the game's Activity when none was given.
     */
    public Context getSadContext() {
        return sadContext != null ? sadContext : getContext();
    }

    public void setSadContext(Activity activity) {
        this.sadContext = activity;
    }

    public Context getLadContext() {
        return ladContext != null ? ladContext : getContext();
    }

    public void setLadContext(Activity activity) {
        this.ladContext = activity;
    }

    /**
     * The share dialog opens on getContext(), so the Activity that shares becomes the current one.
     */
    public void setShareContext(Activity activity) {
        setContext(activity);
    }

    /**
     * Reads app id, secret and channel from the manifest meta-data; true when an app id is there.
     */
    public boolean setDataFromManifest() {
        Bundle metaData = applicationContext == null ? null : SdkUtils.getMetaData(applicationContext);
        if (metaData == null) {
            SmallLog.show("BnSmallManager", "no manifest meta-data");
            return false;
        }
        appId = metaString(metaData, Constant.MF_APPID);
        secret = metaString(metaData, Constant.BN_SMALL_SECRET);
        junhaiChannel = metaString(metaData, Constant.MF_JH_CHANNEL);
        SmallLog.show("BnSmallManager", "manifest appId " + appId + " channel " + junhaiChannel);
        return !TextUtils.isEmpty(appId);
    }

    /**
     * Numbers in meta-data arrive as Integer/Float, so every value is taken as text.
     */
    private static String metaString(Bundle metaData, String key) {
        Object value = metaData.get(key);
        return value == null ? null : String.valueOf(value);
    }

    /**
     * Makes the uid once per install and keeps it under Constant.BN_SMALL_UID.
     */
    public void init(Context context) {
        if (context instanceof Activity) {
            setContext((Activity) context);
        } else if (applicationContext == null) {
            setApplicationContext(context);
        }
        DeviceInfoManager.init(context);
        SharedPreferences sp = getPreferences();
        uid = sp.getString(Constant.BN_SMALL_UID, null);
        if (TextUtils.isEmpty(uid)) {
            uid = HashUtils.md5(DeviceInfoManager.getInstance().getDeviceUUID() + "_" + applicationContext.getPackageName());
            sp.edit().putString(Constant.BN_SMALL_UID, uid).apply();
            SmallLog.show("BnSmallManager", "new uid " + uid);
        }
    }

    private SharedPreferences getPreferences() {
        return applicationContext.getSharedPreferences(Constant.BN_BUNDLE, Context.MODE_PRIVATE);
    }

    public void setGameParams(HashMap<String, Object> params) {
        this.gameParams = params;
    }

    /**
     * A channel setting: the game's init params first, then assets/bnsdk/config/bn_config.json.
     */
    public String getQdConfigData(String key) {
        if (gameParams != null && gameParams.get(key) != null) {
            return String.valueOf(gameParams.get(key));
        }
        if (qdConfig == null) {
            qdConfig = new JSONObject();
            try (InputStream in = applicationContext.getAssets().open(Constant.PATH_bn_config)) {
                qdConfig = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            } catch (Exception e) {
                SmallLog.show("BnSmallManager", "no " + Constant.PATH_bn_config);
            }
        }
        return qdConfig.has(key) ? qdConfig.optString(key) : null;
    }

    public String getAppId() {
        return appId;
    }

    public String getSecret() {
        return secret;
    }

    public String getJunhaiChannel() {
        return junhaiChannel;
    }

    public String getUid() {
        return uid;
    }

    public int getSdkType() {
        return sdkType;
    }

    public void setSdkType(int sdkType) {
        this.sdkType = sdkType;
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * The host app's versionName.
     */
    public String getGameVersion() {
        try {
            return applicationContext.getPackageManager()
                    .getPackageInfo(applicationContext.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The advertising id: the OAID on domestic devices.
     */
    public String getAdid() {
        return BnMiitHelper.getInstance().getOaid();
    }

    /**
     * 1 on a large screen (tablet), else 0.
     */
    public int getIsPad() {
        Context ctx = getContext();
        if (ctx == null) {
            return 0;
        }
        int size = ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? 1 : 0;
    }

    public InitEntity getInitEntity() {
        return initEntity;
    }

    public void setInitEntity(InitEntity initEntity) {
        this.initEntity = initEntity;
    }

    /**
     * Unix time (s) of the first init on this install, kept from then on.
     */
    public long getFirstTime() {
        SharedPreferences sp = getPreferences();
        long first = sp.getLong(KEY_FIRST_TIME, 0);
        if (first == 0) {
            first = TimeUtil.unixTime();
            sp.edit().putLong(KEY_FIRST_TIME, first).apply();
        }
        return first;
    }
}
