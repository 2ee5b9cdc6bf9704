package com.example.bngame;

import android.Manifest;

import com.jaltano.bnsmallsdk.sdk.BnQdSDK;

import java.util.Arrays;
import java.util.HashMap;

/** Start-up jobs (to be completed): permissions, then init. Leaves the SDK initialised. */
public class StartJobs {

    public static void start(Host host) throws Exception {
        Host.Answers permissions = new Host.Answers("permissions", "onRequestRunPermission");
        BnQdSDK.getInstance().onRequestRunPermission(host.activity,
                Arrays.asList(Manifest.permission.READ_PHONE_STATE), permissions);
        host.answerPermissions(true);
        permissions.await(1);
        Host.Answers init = new Host.Answers("init", "init");
        BnQdSDK.getInstance().init(host.activity, new HashMap<String, Object>(), init);
        init.await(1);
    }

    public static void finish(Host host) throws Exception {
    }
}
