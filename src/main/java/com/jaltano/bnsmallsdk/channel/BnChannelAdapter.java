/*
 * Forwards SDK init and each Activity callback to the channel object that BnChannelSdkManager
 * found, matching methods through reflection by name and exact parameter types. Every lifecycle
 * method goes through call, which asks BnChannelSdkManager for the channel again each time, so
 * nothing is forwarded until its init has loaded one. Errors inside the channel are logged and
 * kept from the game.
 */
package com.jaltano.bnsmallsdk.channel;

import android.app.Activity;
import android.content.Intent;

import com.jaltano.bnsmallsdk.base.BaseSdk;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.utils.SdkUtils;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.sdk.QDCallBack;

import java.lang.reflect.Method;

/**
 * Passes init and the Activity callbacks to the channel SDK, if the game has one. The channel
 * class is reached by reflection: init(Activity, QDCallBack) and methods named and typed as in
 * BaseSdk.Lifecycle; a method it lacks is skipped.
 */
public class BnChannelAdapter implements BaseSdk.Lifecycle {

    /**
     * Created with the class, so getInstance never returns null and every caller shares one
     * adapter that keeps no state of its own.
     */
    private static final BnChannelAdapter instance = new BnChannelAdapter();

    public static BnChannelAdapter getInstance() {
        return instance;
    }

    /**
     * No channel answers NO_CHANNEL at once; a channel answers through the callback itself.
     */
    public void init(QDCallBack callBack) {
        Object channel = BnChannelSdkManager.getInstance().getChannel();
        if (channel == null) {
            SmallLog.show("BnChannelAdapter", "no channel, go on");
            callBack.cannelResult(Constant.Channel.NO_CHANNEL, SdkUtils.jsonMsg("no channel"));
            return;
        }
        // When no Activity has been set, this is the application context, and invoke refuses it
        // for the Activity parameter; call then returns false.
        Object activity = BnSmallManager.getInstance().getContext();
        // A false result covers both a channel without a matching init and one whose init threw;
        // both are reported as C_INIT_ERROR.
        if (!call("init", new Class<?>[]{Activity.class, QDCallBack.class}, activity, callBack)) {
            callBack.cannelResult(Constant.Channel.C_INIT_ERROR, SdkUtils.jsonMsg("channel init error"));
        }
    }

    /**
     * True when the channel has the method and it ran.
     */
    private boolean call(String name, Class<?>[] types, Object... args) {
        Object channel = BnChannelSdkManager.getInstance().getChannel();
        if (channel == null) {
            return false;
        }
        try {
            // getMethod sees only public methods, inherited ones included, and needs the exact
            // types, so a channel declaring onResume(Context) instead of onResume(Activity) would
            // not match and is skipped.
            Method method = channel.getClass().getMethod(name, types);
            method.invoke(channel, args);
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        } catch (Exception e) {
            // An exception thrown inside the channel method arrives wrapped in
            // InvocationTargetException, so the log shows that wrapper; nothing is rethrown.
            SmallLog.show("BnChannelAdapter", "channel " + name + " error " + e);
            return false;
        }
    }

    @Override
    public void onCreate(Activity activity) {
        call("onCreate", new Class<?>[]{Activity.class}, activity);
    }

    @Override
    public void onStart(Activity activity) {
        call("onStart", new Class<?>[]{Activity.class}, activity);
    }

    @Override
    public void onRestart(Activity activity) {
        call("onRestart", new Class<?>[]{Activity.class}, activity);
    }

    @Override
    public void onResume(Activity activity) {
        call("onResume", new Class<?>[]{Activity.class}, activity);
    }

    @Override
    public void onPause(Activity activity) {
        call("onPause", new Class<?>[]{Activity.class}, activity);
    }

    @Override
    public void onStop(Activity activity) {
        call("onStop", new Class<?>[]{Activity.class}, activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        call("onDestroy", new Class<?>[]{Activity.class}, activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        call("onNewIntent", new Class<?>[]{Activity.class, Intent.class}, activity, intent);
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        // boolean.class, not Boolean.class: the channel must declare a primitive boolean, and
        // invoke unboxes the autoboxed hasFocus to fit it.
        call("onWindowFocusChanged", new Class<?>[]{Activity.class, boolean.class}, activity, hasFocus);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The two int.class entries likewise need primitive int parameters in the channel's
        // method.
        call("onActivityResult", new Class<?>[]{Activity.class, int.class, int.class, Intent.class},
                activity, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        call("onRequestPermissionsResult", new Class<?>[]{Activity.class, int.class, String[].class, int[].class},
                activity, requestCode, permissions, grantResults);
    }
}
