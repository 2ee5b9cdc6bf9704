package com.jaltano.bnsmallsdk.base;

import android.app.Activity;
import android.content.Intent;

import com.jaltano.bnsmallsdk.small.ICallBack;

import java.util.HashMap;
import java.util.List;

/**
 * What every SDK entry (BnQdSDK, BnQdAdapterSdk, BN_AdSDK) offers. Only these three: the entries
 * declare their other methods package-private, which a wider interface would forbid.
 */
public interface BaseSdk {

    void init(Activity activity, HashMap<String, Object> params, ICallBack callBack);

    void onRequestRunPermission(Activity activity, List<String> permissions, ICallBack callBack);

    void exit(Activity activity, ICallBack callBack);

    /**
     * The game forwards its Activity's callbacks here.
     */
    interface Lifecycle {
        void onCreate(Activity activity);

        void onStart(Activity activity);

        void onRestart(Activity activity);

        void onResume(Activity activity);

        void onPause(Activity activity);

        void onStop(Activity activity);

        void onDestroy(Activity activity);

        void onNewIntent(Activity activity, Intent intent);

        void onWindowFocusChanged(Activity activity, boolean hasFocus);

        void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

        void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
    }
}
