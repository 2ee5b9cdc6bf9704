package com.jaltano.bnsmallsdk.ad;

import static org.junit.Assert.assertEquals;

import android.Manifest;

import com.example.bngame.AdJobs;
import com.example.bngame.Host;
import com.jaltano.bnsmallsdk.sdk.BnQdSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;

import stubserver.SdkServer;

/** Its own class: the SDK is initialised here with the server down and no init data kept. */
@RunWith(RobolectricTestRunner.class)
public class CsjAppIdTest {

    /** Without init data the CSJ union starts with the app id the game's init params give. */
    @Test
    public void csjTakesTheGamesAppIdWhenInitHasNoData() throws Exception {
        Host host = new Host();
        BnQdSDK.getInstance().onRequestRunPermission(host.activity,
                Collections.singletonList(Manifest.permission.READ_PHONE_STATE), new Host.Answers("permissions", "ask"));
        host.answerPermissions(true);
        HashMap<String, Object> params = new HashMap<>();
        params.put("adcsj_appid", "5001121");
        Host.Answers init = new Host.Answers("init", "init");
        SdkServer.stop();
        try {
            BnQdSDK.getInstance().init(host.activity, params, init);
            assertEquals(0, init.await(1));
        } finally {
            SdkServer.start();
        }
        AdJobs.awaitPlay(AdTest.show(host, AdJobs.params("1001")));
    }
}
