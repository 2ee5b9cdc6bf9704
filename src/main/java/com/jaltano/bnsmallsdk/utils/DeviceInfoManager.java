/*
 * Gathers the device facts the SDK reports: a stable device id, the OS code, the model, the IMEI,
 * the Android id, a package's launcher Activity and the app icon. One eager shared instance holds
 * the application context that init stores. getDeviceUUID, getIMEI and getAndroidID read through
 * that context and give null or "" until init has run. getDeviceUUID caches its answer both in a
 * field and in SharedPreferences, so the first successful call fixes the id for the install. The
 * screen-size, launcher and icon helpers take their own context and work without init.
 */
package com.jaltano.bnsmallsdk.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.jaltano.bnsmallsdk.small.Constant;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

/**
 * Device facts sent with every request and report.
 */
public class DeviceInfoManager {

    /**
     * OS code the server uses for Android (the ad click macro __OS__ is filled with it too).
     */
    private static final String OS_ANDROID = "2";
    /**
     * Preference key, in the Constant.BN_BUNDLE file, under which the device id survives restarts.
     */
    private static final String KEY_DEVICE_UUID = "device_uuid";
    /**
     * Created eagerly, so getInstance never returns null, but appContext stays null until init is
     * called.
     */
    private static final DeviceInfoManager instance = new DeviceInfoManager();

    private Context appContext;
    private String deviceUUID;

    public static DeviceInfoManager getInstance() {
        return instance;
    }

    /**
     * Keeps the application context rather than the caller's, so the singleton never holds on to
     * an Activity.
     */
    public static void init(Context context) {
        instance.appContext = context.getApplicationContext();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Derived from the Android id; without one a random id is made once and kept, so it stays the
     * same for this install either way.
     */
    public synchronized String getDeviceUUID() {
        // Without a context this returns null and caches nothing, so a call made after init can
        // still work out the id.
        if (deviceUUID != null || appContext == null) {
            return deviceUUID;
        }
        SharedPreferences sp = appContext.getSharedPreferences(Constant.BN_BUNDLE, Context.MODE_PRIVATE);
        // An id kept by an earlier launch wins over the Android id, which keeps the value fixed
        // even if the Android id changes.
        deviceUUID = sp.getString(KEY_DEVICE_UUID, null);
        if (TextUtils.isEmpty(deviceUUID)) {
            String androidId = getAndroidID();
            // nameUUIDFromBytes hashes the bytes into a name-based UUID, so the same Android id
            // and model always give the same id. For example, Android id "abc" on model "X" hashes
            // the UTF-8 bytes of "abcX". An empty Android id falls back to a random UUID.
            deviceUUID = TextUtils.isEmpty(androidId) ? UUID.randomUUID().toString()
                    : UUID.nameUUIDFromBytes((androidId + Build.MODEL).getBytes(StandardCharsets.UTF_8)).toString();
            // apply writes in the background; the field already holds the value, so later calls in
            // this process don't wait for the write.
            sp.edit().putString(KEY_DEVICE_UUID, deviceUUID).apply();
        }
        return deviceUUID;
    }

    public String getOS() {
        return OS_ANDROID;
    }

    public String getDeviceName() {
        return Build.MODEL;
    }

    /**
     * "" unless READ_PHONE_STATE is granted and the system still gives the IMEI (not since Android 10).
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getIMEI() {
        if (appContext == null || appContext.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
            // getImei exists from API level O; older systems only offer getDeviceId. A
            // SecurityException or a missing telephony service is caught below and turned into "".
            String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public String getAndroidID() {
        if (appContext == null) {
            return "";
        }
        // Settings.Secure can return null, which is mapped to "" so callers only have to test for
        // empty.
        String id = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * The class of the package's launcher Activity, "" when it has none.
     */
    public String getLauncherActivityNameByPackageName(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(packageName);
        // Only activities in packageName that answer MAIN plus LAUNCHER match; when there are
        // several, the first one the system lists is used.
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
        if (list == null || list.isEmpty()) {
            return "";
        }
        return list.get(0).activityInfo.name;
    }

    /**
     * The app's icon id; the system's default app icon when the app declares none.
     */
    public int getAppIcon(Context context) {
        int icon = context.getApplicationInfo().icon;
        // An icon id of 0 means the manifest sets no icon.
        return icon != 0 ? icon : android.R.drawable.sym_def_app_icon;
    }

    public Bitmap getAppIconBitmap(Context context) {
        try {
            Drawable drawable = context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
            // A bitmap drawable already holds a bitmap, which is handed back as it is.
            if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
            // Drawables with no natural size report -1. Clamping to at least 1 keeps createBitmap
            // from rejecting the size, so such an icon becomes a 1x1 bitmap.
            int w = Math.max(1, drawable.getIntrinsicWidth());
            int h = Math.max(1, drawable.getIntrinsicHeight());
            // ARGB_8888 keeps the icon's transparent corners when the drawable is painted onto the
            // canvas below.
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            // Any failure while loading or drawing the icon gives null, so callers must check for
            // it.
            SmallLog.show("DeviceInfoManager", "get app icon error " + e.getMessage());
            return null;
        }
    }
}
