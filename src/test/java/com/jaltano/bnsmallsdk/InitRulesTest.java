/*
 * Robolectric tests of BnQdSDK.init's rules: the master switch refuses every function, a missing
 * app id refuses init, init waits until permissions have been asked, and a failed server call
 * falls back on the init data a former launch kept. metaData hands out the live manifest Bundle,
 * so each put or remove is what the SDK's next meta-data read sees. Host.Answers collects the
 * codes and data a callback receives, and await blocks for the given number of answers. Only the
 * last test finishes an init, so the other tests see an SDK that is not yet initialised.
 */
package com.jaltano.bnsmallsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;

import com.example.bngame.AdJobs;
import com.example.bngame.Host;
import com.google.gson.Gson;
import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.ad.BnSplashActivity;
import com.jaltano.bnsmallsdk.sdk.BnQdSDK;
import com.jaltano.bnsmallsdk.small.BnDataManager;
import com.jaltano.bnsmallsdk.small.BnSdkManager;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.entity.InitEntity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import stubserver.SdkServer;

/**
 * When init refuses, how a refused permission answers, and the cache init falls back on. One SDK
 * for the class: only the test of permissions and the cache inits it.
 */
@RunWith(RobolectricTestRunner.class)
public class InitRulesTest {

    /** The game's manifest meta-data, as Android keeps it: a change shows in every later read. */
    static Bundle metaData() {
        // Uses the package info Robolectric keeps internally, not a copy, so edits to its metaData
        // Bundle show in getApplicationInfo.
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
    }

    private static Host.Answers init(Host host) {
        // Init is called with empty parameters and waits for exactly one answer, so each init in
        // these tests is a single callback.
        Host.Answers answers = new Host.Answers("init", "init");
        BnQdSDK.getInstance().init(host.activity, new HashMap<String, Object>(), answers);
        answers.await(1);
        return answers;
    }

    @Test
    public void switchOffRefusesEveryFunction() throws Exception {
        Host host = new Host();
        // With BN_SWITCH_ALL false, init answers with the expected "msg" text.
        metaData().putBoolean("BN_SWITCH_ALL", false);
        assertEquals("所有功能已关闭", init(host).lastData().getString("msg"));
        // Network state and server time each answer 0. shake has no callback, so the vibrator
        // staying off is its only sign of refusal.
        Host.Answers answers = new Host.Answers("switch", "network, time");
        BnQdSDK.getInstance().sdkNetworkState(host.activity, answers);
        BnQdSDK.getInstance().sdkGetServiceTime(answers);
        BnQdSDK.getInstance().shake(300, "2");
        assertEquals(Arrays.asList(0, 0), answers.codes);
        assertFalse(shadowOf((Vibrator) host.activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        // Every init reads the switch again.
        metaData().remove("BN_SWITCH_ALL");
        init(host);
        BnQdSDK.getInstance().sdkNetworkState(host.activity, answers);
        assertEquals(1, answers.last());
    }

    @Test
    public void noAppIdRefusesInit() throws Exception {
        Host host = new Host();
        metaData().remove("BN_SMALL_APP_ID");
        // AppCreate runs after the removal, so the SDK starts from meta-data that has no
        // BN_SMALL_APP_ID.
        BnSdkManager.AppCreate(RuntimeEnvironment.getApplication());
        Host.Answers answers = init(host);
        assertEquals(0, answers.last());
        assertEquals("appId为空，无法初始化", answers.lastData().getString("msg"));
    }

    /**
     * Init needs permissions asked (granted or not), falls back on the init data a former launch
     * kept when the server fails, and runs once.
     */
    @Test
    public void initWaitsForPermissionsAndFallsBackOnItsCache() throws Exception {
        Host host = new Host();
        // Calling init before any permission request is refused.
        assertEquals("初始化失败，未申请权限", init(host).lastData().getString("msg"));

        List<String> asked = Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        Host.Answers permissions = new Host.Answers("permissions", "ask");
        BnQdSDK.getInstance().onRequestRunPermission(host.activity, asked, permissions);
        // Refusing every permission still answers the request: code 0 and both permissions under
        // "denied", in the order they were asked.
        host.answerPermissions(false);
        assertEquals(0, permissions.await(1));
        assertEquals(new JSONArray(asked).toString(), permissions.lastData().getJSONArray("denied").toString());

        BnSmallManager.getInstance().init(host.activity);
        // The kept data has time "100" and an update state of "1". The in-memory entity is cleared
        // afterwards, so init can only find the data through the kept copy.
        BnDataManager.saveInitData(new Gson().fromJson(
                "{\"wxshare_appid\":\"wx-kept\",\"time\":\"100\",\"update\":{\"state\":\"1\"}}", InitEntity.class));
        BnSmallManager.getInstance().setInitEntity(null);
        // With the stub server stopped the init request fails; the finally block restarts it so
        // the later calls in this test still reach a server.
        SdkServer.stop();
        Host.Answers answers;
        try {
            answers = init(host);
        } finally {
            SdkServer.start();
        }
        // Init reports 0 even though it goes on with the kept data.
        assertEquals(0, answers.last());
        InitEntity kept = BnSmallManager.getInstance().getInitEntity();
        assertEquals("wx-kept", kept.getWxshare_appid());
        // The kept time of "100" is replaced by the current Unix time, allowing 5 seconds of
        // drift.
        assertEquals(TimeUtil.unixTime(), Long.parseLong(kept.getTime()), 5);
        // No update dialog is shown, even though the kept data has an update state of "1".
        assertNull(ShadowDialog.getLatestDialog());
        // The kept data names no CSJ app id: that union is not started, its video, banner and splash answer 0.
        assertEquals(0, AdJobs.show(host, "init", "showAd 1001", AdJobs.params("1001")).await(1));
        assertEquals(0, AdJobs.show(host, "init", "showAd 2001", AdJobs.params("2001")).await(1));
        Host.Answers splash = AdJobs.show(host, "init", "showAd 3001", AdJobs.params("3001"));
        // The splash ad only answers once BnSplashActivity has been started from the intent the
        // SDK fired.
        Robolectric.buildActivity(BnSplashActivity.class, AdJobs.started(host, BnSplashActivity.class.getName())).setup();
        assertEquals(0, splash.await(1));

        // A second init is refused, while the server time, with the server running again, answers
        // 1.
        assertEquals("请勿重复初始化", init(host).lastData().getString("msg"));
        Host.Answers time = new Host.Answers("server time", "sdkGetServiceTime");
        BnQdSDK.getInstance().sdkGetServiceTime(time);
        assertEquals(1, time.await(1));
    }
}
